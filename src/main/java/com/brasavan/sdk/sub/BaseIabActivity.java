/*
 * Base activity for a subscription screen. On creation it reads the launch extras, makes sure the
 * shared IabManager exists, and installs itself as that manager's billing listener. Billing
 * results then update isPremium and skuDetailsList before reaching the subclass's abstract hooks.
 * It also preselects the first cached subscription SKU and logs open, checkout, purchase, failure
 * and close events to Firebase Analytics, each tagged with the subclass's IabSource(). Static
 * helpers resolve views, layouts, drawables and strings by resource name.
 */
package com.brasavan.sdk.sub;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.brasavan.sdk.sub.util.BillingUtils;
import com.brasavan.sdk.sub.util.IabBroadcastReceiver;
import com.brasavan.sdk.sub.util.IabHelper;
import com.brasavan.sdk.sub.util.IabResult;
import com.brasavan.sdk.sub.util.Inventory;
import com.brasavan.sdk.sub.util.PremiumConfig;
import com.brasavan.sdk.sub.util.Purchase;
import com.brasavan.sdk.sub.util.SkuDetails;

import java.util.List;

abstract public class BaseIabActivity extends Activity {

    /**
     * Looks the name up in this app's package. Android returns 0 when no resource of that type and
     * name exists, so every by-name helper below passes that 0 on.
     */
    public static int getResourceId(Context context, String type, String name) {
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }

    /**
     * The cast is unchecked, so asking for the wrong view type fails with ClassCastException at
     * the caller's assignment, not inside this method.
     */
    @SuppressWarnings("unchecked")
    public static <T extends View> T findViewById(Activity parent, String id) {
        if (parent == null) {
            throw new NullPointerException("Activity null!");
        }
        return (T) parent.findViewById(BaseIabActivity.getId(parent, id));
    }

    public static Drawable getDrawableById(Context context, int resId){
        return ContextCompat.getDrawable(context, resId);
    }

    public static Drawable getDrawableById(Context context, String id){
        return BaseIabActivity.getDrawableById(context, BaseIabActivity.getDrawableId(context, id) );
    }

    public static int getDrawableId(Context context, String id) {
        return BaseIabActivity.getResourceId(context, "drawable", id);
    }

    public static int getId(Context context, String id) {
        return 	BaseIabActivity.getResourceId(context, "id", id);
    }

    public static int getLayoutId(Context context, String id) {
        return BaseIabActivity.getResourceId(context, "layout", id);
    }

    /**
     * The format arguments fill the string's placeholders as in String.format. An unknown name
     * gives id 0, and getString then throws Resources.NotFoundException.
     */
    public static String getStringById(Context context, String id, Object... format) {
        return context.getResources().getString(BaseIabActivity.getStringId(context, id), format);
    }

    public static String getStringById(Context context, String id) {
        return context.getResources().getString(BaseIabActivity.getStringId(context, id) );
    }

    public static int getStringId(Context context, String id) {
        return BaseIabActivity.getResourceId(context, "string", id);
    }

    @SuppressWarnings("unchecked")
    public static <T extends View> T findViewById(Context context, View parent, String id) {
        if (context == null) {
            throw new NullPointerException("Context null!");
        }
        if (parent == null) {
            throw new NullPointerException("View null!");
        }

        return (T) parent.findViewById(BaseIabActivity.getId(context, id));
    }

    /**
     * Sent as the source parameter in every analytics event below, so each subclass's screen can
     * be told apart.
     */
    abstract protected String IabSource();

    /**
     * Set true on a finished purchase and recomputed from each inventory query; reported in the
     * close event.
     */
    protected boolean isPremium = false;

    protected boolean mAutoRenewEnabled = false;

    /**
     * First copied from the manager's cache in onCreate, then replaced with the "subs" details on
     * every inventory query that reaches the listener.
     */
    protected List<SkuDetails> skuDetailsList;

    /**
     * Defaults to the first list entry in onCreate, and a later inventory query does not change
     * it. While it is null, the checkout and failure events carry no item fields.
     */
    protected SkuDetails selectedSkuDetails;

    private int intentType;
    /**
     * Filled from the "from" and "event" extras that IabManager.start puts on the intent, and
     * tagged onto the open, checkout, close and failure events; null when the activity was started
     * without them.
     */
    protected String intentFrom;
    protected String intentEvent;

    // The broadcast receiver that gets notified when purchases are updated.
    private IabBroadcastReceiver mBroadcastReceiver;

    private FirebaseAnalytics mFirebaseAnalytics;

    // Callback for when purchase finished
    abstract protected void OnPurchaseFinished(IabResult result, Purchase purchase);

    // Callback for query iap finished
    abstract protected void OnQueryInventoryFinished(IabResult result, Inventory inventory);

    // Callback for query iap setup finished
    abstract protected void OnSetupFinished(IabResult result);

    /**
     * IabManager only reports a finished purchase after the result succeeded, the developer
     * payload matched the Android ID and the certificate check passed.
     */
    protected void logEventPurchase(Purchase purchase) {
        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.ITEM_ID, purchase.getSku());
        bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, purchase.getItemType());
        bundle.putString(FirebaseAnalytics.Param.SOURCE, IabSource());
        bundle.putString("auto_renewming", String.valueOf(purchase.isAutoRenewing()));
        mFirebaseAnalytics.logEvent("ecommerce_purchase", bundle);
    }

    /**
     * Logged as "checkout"; the source and intent tags are sent even when no SKU is selected.
     */
    protected void logEventClickBuy() {
        Bundle bundle = new Bundle();
        if (selectedSkuDetails != null) {
            bundle.putString(FirebaseAnalytics.Param.ITEM_ID, selectedSkuDetails.getSku());
            bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, selectedSkuDetails.getTitle());
            bundle.putString(FirebaseAnalytics.Param.PRICE, selectedSkuDetails.getPrice());
            bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, selectedSkuDetails.getItemType());
            bundle.putString("trial_period", selectedSkuDetails.getFreeTrialPeriod());
        }
        bundle.putString(FirebaseAnalytics.Param.SOURCE, IabSource());
        bundle.putString("intent_from", intentFrom);
        bundle.putString("intent_event", intentEvent);
        mFirebaseAnalytics.logEvent("checkout", bundle);
    }

    protected void logEventOpen() {
        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.SOURCE, IabSource());
        bundle.putString("intent_from", intentFrom);
        bundle.putString("intent_event", intentEvent);
        mFirebaseAnalytics.logEvent("iab_open", bundle);
    }

    protected void logEventClose() {
        Bundle bundle = new Bundle();
        bundle.putString("premium", String.valueOf(isPremium));
        bundle.putString(FirebaseAnalytics.Param.SOURCE, IabSource());
        bundle.putString("intent_from", intentFrom);
        bundle.putString("intent_event", intentEvent);
        mFirebaseAnalytics.logEvent("iab_close", bundle);
    }

    /**
     * code is either the billing response code or one of two values IabManager uses: -70 when its
     * helper was already disposed, and -69 when the certificate check failed.
     */
    protected void logEventPurchaseFailed(int code, String message) {
        Bundle bundle = new Bundle();
        if (selectedSkuDetails != null) {
            bundle.putString(FirebaseAnalytics.Param.ITEM_ID, selectedSkuDetails.getSku());
            bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, selectedSkuDetails.getTitle());
            bundle.putString(FirebaseAnalytics.Param.PRICE, selectedSkuDetails.getPrice());
            bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, selectedSkuDetails.getItemType());
            bundle.putString("trial_period", selectedSkuDetails.getFreeTrialPeriod());
        }
        bundle.putString(FirebaseAnalytics.Param.SOURCE, IabSource());
        bundle.putString("intent_from", intentFrom);
        bundle.putString("intent_event", intentEvent);
        bundle.putString("result_code", String.valueOf(code));
        bundle.putString("result_message", message);
        mFirebaseAnalytics.logEvent("purchase_failed", bundle);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Every log method reads these fields and mFirebaseAnalytics, so they must be set before
        // logEventOpen runs below.
        intentType = getIntent().getIntExtra("type", 0);
        intentFrom = getIntent().getStringExtra("from");
        intentEvent = getIntent().getStringExtra("event");
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
        // IabManager.get() throws if no manager was ever created, so the app must call
        // IabManager.initialize(context, options) before this activity opens. If setup has not
        // finished, the one-argument initialize builds a new manager with the old options and
        // starts billing setup again.
        if (IabManager.get() == null || !IabManager.get().isInitialized()) {
            IabManager.initialize(this);
        }
        // The manager keeps a single listener, so the activity that set it last receives every
        // billing callback.
        IabManager.get().setIabListener(new IabListener() {
            @Override
            public void OnPurchaseFinished(IabResult result, Purchase purchase) {
                Log.d(IabHelper.TAG, "subscription purchased.");
                // State and the stored subscription flag are updated before the subclass hook
                // runs, so the hook already sees isPremium as true; the analytics event is logged
                // last.
                isPremium = true;
                PremiumConfig.get(BaseIabActivity.this).setSubscribed(isPremium);
                CustomIabHandler.handle(BaseIabActivity.this);

                BaseIabActivity.this.OnPurchaseFinished(result, purchase);
                logEventPurchase(purchase);
            }

            @Override
            public void OnPurchaseFailed(int code, String message) {
                logEventPurchaseFailed(code, message);
            }

            @Override
            public void OnSetupFinished(IabResult result) {
                BaseIabActivity.this.OnSetupFinished(result);
            }

            // Setup and inventory-query failures stop here, and subclasses get no hook for them.
            @Override
            public void OnSetupFailed(IabResult result) {

            }

            @Override
            public void OnQueryInventoryFinished(IabResult result, Inventory inventory) {
                // Ownership comes from BillingUtils checking the queried inventory. The fields are
                // updated before the subclass hook so that it reads fresh values.
                isPremium = BillingUtils.isOwnedSubs(inventory, BaseIabActivity.this);
                skuDetailsList = inventory.getAllSkuDetails("subs");
                BaseIabActivity.this.OnQueryInventoryFinished(result, inventory);
            }

            @Override
            public void OnQueryInventoryFailed(IabResult result, Inventory inventory) {

            }
        });
        logEventOpen();
        // The cache stays null until the manager's first successful inventory query, so the
        // selection may remain null here.
        skuDetailsList = IabManager.get().getSubsSkuDetailsList();
        if (skuDetailsList != null && skuDetailsList.size() > 0) {
            selectedSkuDetails = skuDetailsList.get(0);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
