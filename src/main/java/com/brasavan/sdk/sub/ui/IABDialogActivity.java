/*
 * Shows a retention dialog opened from the paywall. It shows the first SKU's price with an extra
 * explanation and lets the user subscribe or close. A purchase goes through IabManager with
 * RC_REQUEST, and onActivityResult routes results back to it. A finished purchase shows a toast,
 * closes the dialog and opens IABThankyou. closeDialog sets RESULT_OK, which the paywall checks
 * for request code 256 so that it finishes too. System back is ignored, so the user leaves through
 * the close view, which fades in after five seconds, or through a purchase.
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
import com.brasavan.sdk.sub.util.Purchase;
import com.brasavan.sdk.sub.util.SkuDetails;

public class IABDialogActivity extends BaseIabActivity implements View.OnClickListener {

  public static final int RC_REQUEST = 10001;

  public TextView quitExplainView;
  public TextView quitBuyButton;

  /**
   * From an Activity no flags are added; any other context gets NEW_TASK and CLEAR_TOP.
   */
  public static void start(Context context, int type, String from) {
    Intent intent = new Intent(context, IABDialogActivity.class);
    intent.putExtra("type", type);
    intent.putExtra("from", from);
    if (!(context instanceof Activity)) {
      intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
    }
    context.startActivity(intent);
  }

  public static void start(Context context, int type, String from, int requestCode) {
    Intent intent = new Intent(context, IABDialogActivity.class);
    intent.putExtra("type", type);
    intent.putExtra("from", from);
    // Only an Activity can receive a result. Started from any other context, no caller gets the
    // RESULT_OK that closeDialog sets.
    if (context instanceof Activity) {
      Activity activity = (Activity) context;
      activity.startActivityForResult(intent, requestCode);
    } else {
      intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
      context.startActivity(intent);
    }

  }


  @Override
  public void OnSetupFinished(IabResult result) {

  }

  @Override
  public void OnPurchaseFinished(IabResult result, Purchase purchase) {
    Toast.makeText(this, getStringById(this, "zimba_premium_sub_success"), Toast.LENGTH_SHORT).show();
    // closeDialog runs before IABThankyou starts, which logs the close and sets RESULT_OK so the
    // calling paywall finishes as well.
    closeDialog();
    startActivity(new Intent(this, IABThankyou.class));
  }

  @Override
  public void OnQueryInventoryFinished(IabResult result, Inventory inventory) {
    // The premium flag is updated even when the response fails. Only a successful response selects
    // a SKU, and updatePriceText is not called here, so the text keeps what initViews set.
    isPremium = BillingUtils.isOwnedSubs(inventory, this);
    Log.d(IabHelper.TAG, "User " + (isPremium ? "HAS" : "DOES NOT HAVE") + " subscription.");
    if (result.getResponse() != 0) {
      return;
    }
    if (!skuDetailsList.isEmpty()) {
      selectedSkuDetails = skuDetailsList.get(0);
    }
  }

  public final void closeDialog() {
    logEventClose();
    // RESULT_OK is the value the paywall's onActivityResult checks for request code 256 before
    // finishing itself.
    setResult(RESULT_OK);
    finish();
  }


  public final void initViews() {

    View close = findViewById(this, "zimba_dialog_close");
    close.setOnClickListener(this);
    close.setAlpha(0);
    close.setVisibility(View.VISIBLE);
    // The close button fades in after a delay
    close.animate().alpha(1f).setDuration(500).setStartDelay(5000);
    quitBuyButton = findViewById(this, "zimba_quit_buy_btn");
    quitBuyButton.setOnClickListener(this);

    quitExplainView = findViewById(this, "zimba_quit_explain");

    // Taps on the dialog body reach onClick, whose branch for this view is empty.
    View dialog = findViewById(this, "zimba_dialog");
    dialog.setOnClickListener(this);
    updatePriceText();
  }

  public final void updatePriceText() {
    String period = getStringById(this, "zimba_price_none");
    String price = getStringById(this, "zimba_price_none");
    SkuDetails selectedSkuDetails = this.selectedSkuDetails;
    if (selectedSkuDetails != null) {
      price = selectedSkuDetails.getPrice();
      if ("P1M".equals(selectedSkuDetails.getSubscriptionPeriod()))
        period = getStringById(this, "zimba_monthly");
      else if ("P6M".equals(selectedSkuDetails.getSubscriptionPeriod()))
        period = getStringById(this, "zimba_six_monthly");
      else if ("P1Y".equals(selectedSkuDetails.getSubscriptionPeriod()))
        period = getStringById(this, "zimba_yearly");
    }

    // The trial price sentence and the general premium explanation are joined with ". ".
    quitExplainView.setText(getStringById(this, "zimba_premium_explain_after_trial", price, period)
      + ". " + getStringById(this, "zimba_premium_explain"));
  }

  @Override
  public String IabSource() {
    return "dialog";
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    Log.d(IabHelper.TAG, "onActivityResult(" + requestCode + "," + resultCode + "," + data);
    if (IabManager.get().handleActivityResult(requestCode, resultCode, data)) {

      Log.d(IabHelper.TAG, "onActivityResult handled by IABUtil.");
    } else {
      super.onActivityResult(requestCode, resultCode, data);
    }
  }

  /**
   * The body is empty and super is not called, so the system back button leaves the dialog open.
   */
  @Override
  public void onBackPressed() {

  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    setContentView(BaseIabActivity.getLayoutId(this, "zimba_iab_dialog"));

    initViews();

  }

  @Override
  public void onClick(View v) {
    int id = v.getId();
    if (id == BaseIabActivity.getId(this, "zimba_quit_buy_btn")) {
      if (selectedSkuDetails == null) {
        Toast.makeText(this, getStringById(this, "zimba_premium_error_reason"),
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
    } else if (id == BaseIabActivity.getId(this, "zimba_dialog_close"))  {
      // The debounce shares the static timestamp with the paywall's back handling, so a close tap
      // within 1000 ms of the last accepted tap anywhere is ignored.
      if (!ClickUtils.isJustClick())
        closeDialog();
    } else if (id == BaseIabActivity.getId(this, "zimba_dialog"))  {
    }
  }

  @Override
  public void onPause() {
    super.onPause();
    // The fade animation applies only when the dialog is actually finishing, not when it is merely
    // paused by another screen.
    if (isFinishing()) {
      overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }
  }
}
