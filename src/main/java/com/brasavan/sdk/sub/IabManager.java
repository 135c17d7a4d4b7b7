package com.brasavan.sdk.sub;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;

import com.brasavan.sdk.sub.util.BillingUtils;
import com.brasavan.sdk.sub.util.CertificationVerifier;
import com.brasavan.sdk.sub.util.IabBroadcastReceiver;
import com.brasavan.sdk.sub.util.IabHelper;
import com.brasavan.sdk.sub.util.IabResult;
import com.brasavan.sdk.sub.util.Inventory;
import com.brasavan.sdk.sub.util.PremiumConfig;
import com.brasavan.sdk.sub.util.Purchase;
import com.brasavan.sdk.sub.util.SkuDetails;

import java.util.ArrayList;
import java.util.List;

/**
 * Manage in-app subscription, accept premiumConfig and purchase
 */
public class IabManager implements IabBroadcastReceiver.IabBroadcastListener {

    // Stored subscription state
    private PremiumConfig premiumConfig;

    private IabHelper helper;
    private Context context;
    private IabManagerOptions options;
    private List<SkuDetails> subsSkuDetailsList;
    private List<SkuDetails> inappSkuDetailsList;

    // Set an debugBuild flag to control logcat debug out
    private boolean debugBuild = false;
    private boolean initialized;

    private IabListener iabListener;
    private IabBroadcastReceiver broadcastReceiver;
    private String oldSku;
    /**
     * Every constructor call overwrites this, so the latest IabManager wins. get() throws until
     * one exists.
     */
    private static IabManager instance;

    // Listener that's called when IAB setup finishes
    IabHelper.OnIabSetupFinishedListener setupFinishedListener = new IabHelper.OnIabSetupFinishedListener() {
        @Override
        public void onIabSetupFinished(IabResult result) {
            log("Setup finished.");

            // A failed setup leaves initialized false, so BaseIabActivity rebuilds the manager the
            // next time it opens.
            if (!result.isSuccess()) {
                // Oh noes, there was a problem.
                if (iabListener != null) {
                    iabListener.OnSetupFailed(result);
                }
                log("Problem setting up in-app billing: " + result);
                return;
            }

            // Have we been disposed of in the meantime? If so, quit.
            if (helper == null) {
                if (iabListener != null) {
                    iabListener.OnSetupFailed(result);
                }
                log("Helper is null");
                return;
            }

            // Set before the query starts, so isInitialized reports true even if the inventory
            // query below fails.
            initialized = true;

            // Listen to broadcasts about purchases. If another activity or app initiates
            // a purchase of the same SKU, we need to make sure that we respect that
            // purchase.
            broadcastReceiver =  new IabBroadcastReceiver(IabManager.this);
            IntentFilter broadcastFilter = new IntentFilter("com.android.vending.billing.PURCHASES_UPDATED");
            // Registered on the constructor's context; onDestroy unregisters it from that same
            // context.
            context.registerReceiver(broadcastReceiver, broadcastFilter);

            // IAB is fully set up. Now, let's get an inventory of stuff we own.
            log("Setup successful. Querying inventory.");
            // If another async operation is running, the query is skipped and no inventory
            // callback follows, but OnSetupFinished is still sent.
            try {
                helper.queryInventoryAsync(
                        true // Query Subscription Details
                        , null
                        , options.getDefSubsSkus()
                        , queryInventoryListener);
            } catch (IabHelper.IabAsyncInProgressException e) {
                log("Error querying inventory. Another async operation in progress.");
            }
            // The query has only been started at this point, not finished.
            if (iabListener != null) {
                iabListener.OnSetupFinished(result);
            }
        }
    };

    // Listener that's called when we finish query inventory
    IabHelper.QueryInventoryFinishedListener queryInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
        public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
            log("Query inventory finished.");

            // Have we been disposed of in the meantime? If so, quit.
            if (helper == null) {
                if (iabListener != null) {
                    iabListener.OnQueryInventoryFailed(result, inventory);
                }
                log("Helper is null");
                return;
            }

            // Is it a failure?
            if (result.isFailure()) {
                if (iabListener != null) {
                    iabListener.OnQueryInventoryFailed(result, inventory);
                }
                log("Failed to query inventory: " + result);
                return;
            }
            // Cached for screens opened later and read through the getters.
            subsSkuDetailsList = inventory.getAllSkuDetails("subs");
            inappSkuDetailsList = inventory.getAllSkuDetails("inapp");

            log("Query inventory was successful.");

            BillingUtils.isOwnedSubs(inventory, context);
            log("Initial inventory query finished; enabling main UI.");

            // Remembered so that a later purchase of a different SKU is launched as a replacement
            // for this one.
            oldSku = BillingUtils.getOwnedSubsSku(inventory);

            if (iabListener != null) {
                iabListener.OnQueryInventoryFinished(result, inventory);
            }
        }
    };

    // Callback for when a purchase is finished
    IabHelper.OnIabPurchaseFinishedListener purchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
        public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
            log("Purchase finished: " + result + ", purchase: " + purchase);

            // if we were disposed of in the meantime, quit.
            if (helper == null){
                if (iabListener != null) {
                    // -70 (disposed helper) and -69 (certificate check) are this class's own
                    // codes. Other failures pass the billing response code through.
                    iabListener.OnPurchaseFailed(-70,"Helper is null");
                }
                log("Helper is null");
                return;
            }
            log("result res: "+result.getResponse());
            log("result mess: "+result.getMessage());
            if (result.isFailure()) {
                log("Error purchasing: " + result);
                if (iabListener != null) {
                    iabListener.OnPurchaseFailed(result.getResponse(), result.getMessage());
                }
                return;
            }

            /*
             * The developer payload must match this device's Android ID
             */
            String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            // purchase() sends this device's Android ID as the payload. A purchase with any other
            // payload is reported as failed and is not stored as subscribed.
            if (!TextUtils.equals(purchase.getDeveloperPayload(), androidId)) {
                log("Error purchasing. Purchase authenticity verification failed");
                if (iabListener != null) {
                    iabListener.OnPurchaseFailed(result.getResponse(), "Purchase authenticity verification failed");
                }
                return;
            }

            // Runs only after the payload matches. Both checks must pass before the subscribed
            // flag is saved.
            CertificationVerifier verifier = new CertificationVerifier(context);
            if (!verifier.isCertVerfied()) {
                log("Error purchasing. Authenticity verification failed.");
                if (iabListener != null) {
                    iabListener.OnPurchaseFailed(-69, "Authenticity verification failed");
                }
                return;
            }

            // Persisted before the listener is notified, so isPremium() and startIfNotSubs already
            // see the subscription inside the callback.
            PremiumConfig.get(context).setSubscribed(true);
            log("Purchase successful.");

            if (iabListener != null) {
                iabListener.OnPurchaseFinished(result, purchase);
            }

        }
    };

    /**
     * The singleton is replaced immediately, before setup completes. initialized stays false until
     * the setup listener succeeds.
     */
    public IabManager(Context context, IabManagerOptions options) {
        this.context = context;
        this.options = options;
        instance = this;
        this.premiumConfig = PremiumConfig.get(context);

        // Create the helper, passing it our context and the public key to verify signatures with
        log("Creating IAB helper.");
        helper = new IabHelper(context, options.getPublicKey());
        // enable debug logging (for a production application, you should set this to false).
        helper.enableDebugLogging(true);

        // Start setup. This is asynchronous and the specified listener
        // will be called once setup completes.
        log("Starting setup.");
        helper.startSetup(setupFinishedListener);
    }

    /**
     * Get current instance
     * @return instance
     */
    public static IabManager get() {
        if (instance == null) {
            throw new NullPointerException("IabManager needs to initialize first!");
        }
        return instance;
    }

    /**
     * Re-create the singleton with the current instance's options
     * @param context context for the new instance
     */
    public static void initialize(Context context) {
        // get() throws when no instance exists, so this overload only rebuilds an existing manager
        // with its own options and never creates the first one.
        if (get() != null && get().options != null) {
            initialize(context, get().options);
        }
    }

    public static void initialize (Context context, IabManagerOptions options) {
        instance = new IabManager(context, options);
    }

    public static void start(Context context, String from) {
        start(context, from, "");
    }

    /**
     * Start the configured subscription activity
     * @param context
     */
    public static void start(Context context, String from, String event) {
        // Throws if no manager exists. The options must name the activity class through
        // withSubActivity.
        Intent startIntent = new Intent(context, get().options.getSubActivityClass());
        startIntent.putExtra("from", from);
        startIntent.putExtra("event", event);
        // Starting an activity from a non-Activity context requires FLAG_ACTIVITY_NEW_TASK.
        if(!(context instanceof Activity)){
            startIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(startIntent);

    }

    public static void startIfNotSubs(Context context, String from) {
        startIfNotSubs(context, from, "");
    }
    public static void startIfNotSubs(Context context, String from, String event) {
        // Reads only the stored flag and makes no inventory query.
        if (PremiumConfig.get(context).isSubscribed()) {
            return;
        }
        start(context, from, event);
    }

    public List<SkuDetails> getInappSkuDetailsList() {
        return inappSkuDetailsList;
    }

    public List<SkuDetails> getSubsSkuDetailsList () {
        return subsSkuDetailsList;
    }

    /**
     * The host activity forwards its onActivityResult here so that purchase results reach
     * purchaseFinishedListener.
     */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        return helper.handleActivityResult(requestCode, resultCode, data);
    }

    public boolean isInitialized() {
        return initialized;
    }

    public boolean isPremium() {
        return premiumConfig.isSubscribed();
    }

    /**
     * Afterwards helper is null, and any listener still pending sees that and reports failure
     * instead of acting.
     */
    public void onDestroy() {

        if (broadcastReceiver != null) {
            context.unregisterReceiver(broadcastReceiver);
        }

        log("Destroying helper.");
        if (helper != null) {
            helper.disposeWhenFinished();
            helper = null;
        }
    }

    /**
     * LAUNCH BUY FLOW
     * @param activity
     * @param sku sku to purchase
     * @param itemType item type of the sku
     * @param requestCode REQUEST_CODE
     * @throws IabHelper.IabAsyncInProgressException
     */
    public void purchase(Activity activity, String sku, String itemType, int requestCode) throws IabHelper.IabAsyncInProgressException {
        String payload;
        // The Android ID goes out as the developer payload and is compared again when the purchase
        // returns.
        String androidId = Settings.Secure.getString(activity.getContentResolver(), Settings.Secure.ANDROID_ID);
        payload = androidId;

        List<String> oldSkus = null;
        // The owned SKU is passed for replacement only when it differs from the one being bought.
        // With nothing owned, or the same SKU, null is passed.
        if (!TextUtils.isEmpty(oldSku) && !oldSku.equals(sku)) {
            // The user is updating the subscription, let's add the SKU to upgrade from to
            // the oldSkus
            oldSkus = new ArrayList<>();
            oldSkus.add(oldSku);
        }

        helper.launchPurchaseFlow(activity, sku, itemType, oldSkus, requestCode, purchaseFinishedListener, payload);
    }

    // Listener that's called when we used IabBroadcastReceiver
    @Override
    public void receivedBroadcast() {
        // Received a broadcast notification that the inventory of items has changed
        log("Received broadcast notification. Querying inventory.");
        try {
            helper.queryInventoryAsync(true,null, options.getDefSubsSkus(), queryInventoryListener);
        } catch (IabHelper.IabAsyncInProgressException e) {
            log("Error querying inventory. Another async operation in progress.");
        }
    }

    /**
     * Re-queries ownership without touching the cached lists, oldSku or the IabListener. A
     * failure, a disposed helper or an exception while starting the query ends with no callback.
     */
    public void restore(final IabHelper.QueryInventoryFinishedListener queryListener) {
        try {
            helper.queryInventoryAsync(true, null, options.getDefSubsSkus(), new IabHelper.QueryInventoryFinishedListener() {
                public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
                    // Have we been disposed of in the meantime? If so, quit.
                    if (helper == null){
                        log("Helper is null");
                        return;
                    }

                    // Is it a failure?
                    if (result.isFailure()) {
                        log("Failed to query inventory: " + result);
                        return;
                    }

                    log("Query inventory was successful.");

                    BillingUtils.isOwnedSubs(inventory, context);

                    log("Initial inventory query finished; enabling main UI.");

                    if (queryListener != null) {
                        queryListener.onQueryInventoryFinished(result, inventory);
                    }
                }
            });
        } catch (Exception ignore) {

        }
    }

    public void setIabListener(IabListener listener) {
        iabListener = listener;
    }


    /**
     * Enable or disable display logs in production
     * @param debugBuild
     */
    public void setDebugBuild(boolean debugBuild) {
        this.debugBuild = debugBuild;
    }

    private void log(String msg) {
        // Logs only after setDebugBuild(true). IabHelper's own debug logging is enabled in the
        // constructor regardless.
        if (debugBuild) {
            Log.d(IabHelper.TAG, msg);
        }
    }

}
