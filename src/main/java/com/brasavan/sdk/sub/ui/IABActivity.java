/*
 * Shows the subscription paywall. start and startIfNotSubs launch it with "from" and "event"
 * extras. onCreate inflates the layout and wires the buy and close views, and
 * OnQueryInventoryFinished picks the first SKU and refreshes the price line. Tapping buy launches
 * a "subs" purchase through IabManager; a finished purchase shows a toast, opens IABThankyou and
 * closes this screen. Back or close exits directly only for premium users or the
 * "click_check_more" event. Otherwise it opens IABDialogActivity for request code 256, and an OK
 * result from that dialog finishes this activity too.
 */
package com.brasavan.sdk.sub.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.brasavan.sdk.sub.BaseIabActivity;
import com.brasavan.sdk.sub.IabManager;
import com.brasavan.sdk.sub.util.BillingUtils;
import com.brasavan.sdk.sub.util.IabHelper;
import com.brasavan.sdk.sub.util.IabResult;
import com.brasavan.sdk.sub.util.Inventory;
import com.brasavan.sdk.sub.util.PremiumConfig;
import com.brasavan.sdk.sub.util.Purchase;
import com.brasavan.sdk.sub.util.SkuDetails;

import java.util.List;

public class IABActivity extends BaseIabActivity implements View.OnClickListener {

    // Request code for purchase flow
    public static final int RC_REQUEST = 10001;

    public TextView buyButton;
    public TextView priceExplainView;


    /**
     * Filled from the inventory in OnQueryInventoryFinished and only logged in this class.
     */
    public String currentSubsSku;

    public static boolean startIfNotSubs(Context context, String from) {
        return startIfNotSubs(context, from, "");
    }

    /**
     * The return value reads the subscription flag again, so it is true when the user is not
     * subscribed, which is the case in which the paywall was started.
     */
    public static boolean startIfNotSubs(Context context, String from,String event) {
        if (!PremiumConfig.get(context).isSubscribed()) {
            start(context, from,event);
        }
        return !PremiumConfig.get(context).isSubscribed();
    }

    public static void start(Context context, String from) {
        start(context, from, "");
    }

    public static void start(Context context, String from, String event) {
        Intent intent = new Intent(context, IABActivity.class);
        intent.putExtra("from", from);
        intent.putExtra("event", event);
        // A context that is not an Activity, such as an application or service context, needs
        // FLAG_ACTIVITY_NEW_TASK to start an activity.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    public void OnSetupFinished(IabResult result) {

    }

    @Override
    public void OnPurchaseFinished(IabResult result, final Purchase purchase) {

        Log.d(IabHelper.TAG, "Purchase success = "+purchase.getSku());
        Toast.makeText(this,getStringById(this, "zimba_premium_sub_success"), Toast.LENGTH_SHORT).show();
        startActivity(new Intent(this, IABThankyou.class));
        // Finishing here keeps the paywall out of the back stack behind the thank-you screen.
        finish();


    }

    @Override
    public void OnQueryInventoryFinished(IabResult result, Inventory inventory) {
        // Uses the inherited SKU list, not the inventory; with no SKUs it returns early and leaves
        // selectedSkuDetails null, so the buy button shows the error toast.
        List<SkuDetails> skuDetailsList = this.skuDetailsList;
        if (skuDetailsList == null || skuDetailsList.size() <= 0) {
            return;
        }
        selectedSkuDetails = skuDetailsList.get(0);
        currentSubsSku = BillingUtils.getOwnedSubsSku(inventory);
        Log.d(IabHelper.TAG, "current subs sku=" + currentSubsSku);
        isPremium = BillingUtils.isOwnedSubs(inventory, this);
        Log.d(IabHelper.TAG, "User " + (isPremium ? "HAS" : "DOES NOT HAVE") + " subscription.");
        // A nonzero response skips only the price refresh, since the SKU and premium flag are
        // already set above.
        if (result.getResponse() != 0) {
            return;
        }
        updatePriceText();
    }

    public final void initViews() {
        buyButton = findViewById(this, "zimba_buy_btn");
        buyButton.setOnClickListener(this);

        priceExplainView = findViewById(this, "zimba_explain_price");

        View close = findViewById(this, "zimba_close_iv");
        close.setOnClickListener(this);
        // The close view starts fully transparent and fades in over 500 ms after a 5000 ms delay.
        close.setAlpha(0);
        close.setVisibility(View.VISIBLE);
        // The close button fades in after a delay
        close.animate().alpha(1f).setDuration(500).setStartDelay(5000);
        // Runs before any inventory result arrives, so it normally shows the placeholder price
        // until OnQueryInventoryFinished refreshes it.
        updatePriceText();
    }

    public final void updatePriceText() {
        // Price and period both default to the placeholder. Only the ISO 8601 periods P1M, P6M and
        // P1Y get a label, so a "P3M" SKU shows its real price with the placeholder period.
        String period = getStringById(this, "zimba_price_none");
        String price = getStringById(this, "zimba_price_none");
        if (selectedSkuDetails != null) {
            price = selectedSkuDetails.getPrice();
            if ("P1M".equals(selectedSkuDetails.getSubscriptionPeriod()))
                period = getStringById(this, "zimba_monthly");
            else if ("P6M".equals(selectedSkuDetails.getSubscriptionPeriod()))
                period = getStringById(this, "zimba_six_monthly");
            else if ("P1Y".equals(selectedSkuDetails.getSubscriptionPeriod()))
                period = getStringById(this, "zimba_yearly");
        }

        priceExplainView.setText(getStringById(this, "zimba_premium_explain_after_trial", price, period));
    }

    @Override
    public String IabSource() {
        return "activity";
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d(IabHelper.TAG, "onActivityResult(" + requestCode + "," + resultCode + "," + data);
        // When IabManager claims the result, the superclass never sees it.
        if (IabManager.get().handleActivityResult(requestCode, resultCode, data)) {
            Log.d(IabHelper.TAG, "onActivityResult handled by IABUtil.");
        } else {
            super.onActivityResult(requestCode, resultCode, data);
            // Code 256 is the request code used in onBackPressed, and the dialog's closeDialog
            // sets RESULT_OK, so dismissing the dialog also closes the paywall.
            if (resultCode == Activity.RESULT_OK && requestCode == 256) {
                finish();
            }
        }
    }

    @Override
    public void onBackPressed() {
        logEventClose();
        // The close event is logged on every back press, including presses that the debounce below
        // then ignores.
        if (isPremium || "click_check_more".equals(intentEvent)) {
            super.onBackPressed();
        } else {
            // A second press within 1000 ms opens nothing, so quick repeated back or close taps
            // cannot stack two dialogs.
            if (!ClickUtils.isJustClick())
                IABDialogActivity.start(IABActivity.this, 1, intentFrom, 256);
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(BaseIabActivity.getLayoutId(this, "zimba_iab_activity"));
        initViews();
    }

    @Override
    public void onStart() {
        super.onStart();

    }


    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if(id == BaseIabActivity.getId(this, "zimba_buy_btn")) {
            // Stays null until an inventory query has selected a SKU.
            if (selectedSkuDetails == null) {
                Toast.makeText(this,getStringById(this, "zimba_premium_error_reason"),
                        Toast.LENGTH_LONG).show();
            } else {
                logEventClickBuy();
                Log.d(IabHelper.TAG, "Launching purchase flow for subscription.");
                try {
                    IabManager.get().purchase(this, selectedSkuDetails.getSku(),
                            "subs", RC_REQUEST);
                } catch (IabHelper.IabAsyncInProgressException e) {
                    Log.e(IabHelper.TAG, "Error launching purchase flow. Another async operation in progress.");
                }
            }
        } else if(id == BaseIabActivity.getId(this, "zimba_close_iv")) {
            // Close goes through the back handler, so it follows the same premium and event rules.
            onBackPressed();
        }
    }

}
