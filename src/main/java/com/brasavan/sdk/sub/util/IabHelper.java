/*
 * Drives Google Play's in-app billing v3 service over a bound AIDL connection. startSetup binds
 * the service and, once subscriptions are confirmed as supported, sets setupDone, which
 * queryInventoryAsync and launchPurchaseFlow require. Those two share one async slot, taken by
 * flagStartAsync and freed by flagEndAsync. An inventory query frees it on the main thread when it
 * is done; a purchase flow holds it until handleActivityResult or an early failure. Purchases
 * count only when their signature verifies against the app's public key, and disposeWhenFinished
 * holds back the unbinding until the running operation frees the slot.
 */
package com.brasavan.sdk.sub.util;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.android.vending.billing.IInAppBillingService;

import org.json.JSONException;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.List;

/**
 * Talks to Google Play's in-app billing service (API v3): setup, inventory query, purchase flow.
 * Only one async operation (inventory query or purchase flow) runs at a time.
 */
public class IabHelper {

    /**
     * Log tag used for every message from this class.
     */
    public static final String TAG = "IabHelper";

    // Billing response codes
    public static final int BILLING_RESPONSE_RESULT_OK = 0;
    /**
     * Also reported by this helper when the service cannot be bound or gives no binder.
     */
    public static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;

    // This helper's own codes
    public static final int IABHELPER_REMOTE_EXCEPTION = -1001;
    public static final int IABHELPER_BAD_RESPONSE = -1002;
    public static final int IABHELPER_VERIFICATION_FAILED = -1003;
    public static final int IABHELPER_SEND_INTENT_FAILED = -1004;
    public static final int IABHELPER_USER_CANCELLED = -1005;
    public static final int IABHELPER_UNKNOWN_PURCHASE_RESPONSE = -1006;
    /**
     * -1007 has no constant here, but HELPER_DESC still keeps a text at its index, so -1008 maps
     * to index 7.
     */
    public static final int IABHELPER_UNKNOWN_ERROR = -1008;
    public static final int IABHELPER_SUBSCRIPTIONS_NOT_AVAILABLE = -1009;

    /**
     * Indexed directly by billing response code, from 0 for OK to 8 for item not owned.
     */
    private static final String[] RESPONSE_DESC = {"OK", "User Canceled", "Service Unavailable",
            "Billing Unavailable", "Item Unavailable", "Developer Error", "Error", "Item Already Owned",
            "Item Not Owned"};
    /**
     * Indexed by -1001 - code, so -1001 is index 0 and -1009 is index 8; the order must follow the
     * helper codes above.
     */
    private static final String[] HELPER_DESC = {"Remote exception during initialization",
            "Bad response received", "Purchase signature verification failed", "Send intent failed",
            "User cancelled", "Unknown purchase response", "Missing token", "Unknown error",
            "Subscriptions not available"};

    /**
     * Sent with every service call except the replace-SKUs buy intent.
     */
    private static final int API_VERSION = 3;
    // getBuyIntentToReplaceSkus came with API 5
    private static final int API_VERSION_REPLACE = 5;
    /**
     * getSkuDetails is sent at most this many SKUs per call; querySkuDetails splits longer lists.
     */
    private static final int SKU_DETAILS_CHUNK = 20;

    /**
     * Set to null by dispose, which onServiceConnected then checks.
     */
    private Context context;
    private final String signatureBase64;
    private boolean debugLog = false;
    private boolean setupDone = false;
    /**
     * Set by disposeWhenFinished while an operation runs; flagEndAsync reads it when the slot is
     * freed.
     */
    private boolean disposeAfterAsync = false;
    private boolean bound = false;
    /**
     * asyncInProgress and asyncOperation change only under this object's lock, in flagStartAsync
     * and flagEndAsync.
     */
    private boolean asyncInProgress = false;
    private String asyncOperation = "";
    /**
     * Null until the connection delivers a binder, and null again after a disconnect or dispose.
     */
    private IInAppBillingService service;
    private ServiceConnection serviceConnection;
    /**
     * Carries results from the inventory worker thread back to the main thread.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * These three are kept by launchPurchaseFlow for handleActivityResult: the request code to
     * match, the item type for the Purchase, and the listener to tell once.
     */
    private int purchaseRequestCode;
    private String purchaseItemType;
    private OnIabPurchaseFinishedListener purchaseListener;

    /**
     * Thrown by flagStartAsync when another operation already holds the async slot.
     */
    public static class IabAsyncInProgressException extends Exception {
        public IabAsyncInProgressException(String message) {
            super(message);
        }
    }

    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    public interface QueryInventoryFinishedListener {
        void onQueryInventoryFinished(IabResult result, Inventory inventory);
    }

    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(IabResult result, Purchase purchase);
    }

    /**
     * @param base64PublicKey the app's Base64 X.509 RSA key from the Play console; purchases whose
     *                        signature it does not verify are rejected
     */
    public IabHelper(Context ctx, String base64PublicKey) {
        // Keeps the application context when there is one, so the binding does not hold on to the
        // caller's activity.
        context = ctx.getApplicationContext() != null ? ctx.getApplicationContext() : ctx;
        signatureBase64 = base64PublicKey;
    }

    public void enableDebugLogging(boolean enable) {
        debugLog = enable;
    }

    /**
     * Binds the billing service and checks that it supports subscriptions; the listener hears the
     * outcome on the main thread.
     */
    public void startSetup(final OnIabSetupFinishedListener listener) {
        serviceConnection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder binder) {
                // dispose may have run before the connection arrived; in that case nothing is
                // reported.
                if (context == null) {
                    return;
                }
                // asInterface wraps the raw binder in the AIDL proxy that the calls below use.
                service = binder == null ? null : IInAppBillingService.Stub.asInterface(binder);
                if (service == null) {
                    listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE,
                            "Billing service unavailable on device."));
                    return;
                }
                try {
                    // Only subscription support is checked; a non-OK answer fails setup with that
                    // code's text in the message.
                    int response = service.isBillingSupported(API_VERSION, context.getPackageName(), "subs");
                    if (response != BILLING_RESPONSE_RESULT_OK) {
                        listener.onIabSetupFinished(new IabResult(IABHELPER_SUBSCRIPTIONS_NOT_AVAILABLE,
                                "Subscriptions not supported: " + getResponseDesc(response)));
                        return;
                    }
                } catch (RemoteException e) {
                    listener.onIabSetupFinished(new IabResult(IABHELPER_REMOTE_EXCEPTION,
                            "RemoteException while setting up in-app billing."));
                    return;
                }
                // Set only on this path, so after any failure above, the later operations throw
                // IllegalStateException from checkSetupDone.
                setupDone = true;
                logDebug("Setup successful.");
                listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Setup successful."));
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                logDebug("Billing service disconnected.");
                // Only the reference is dropped; the binding itself remains active.
                service = null;
            }
        };
        Intent serviceIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
        serviceIntent.setPackage("com.android.vending");
        // bindService only reports whether binding could start; the service arrives later through
        // onServiceConnected.
        bound = context.bindService(serviceIntent, serviceConnection, Context.BIND_AUTO_CREATE);
        if (!bound) {
            listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE,
                    "Billing service unavailable on device."));
        }
    }

    /**
     * Disposes now, or once the running async operation ends.
     */
    public void disposeWhenFinished() {
        // The check and the flag share the lock with flagEndAsync, so an operation that ends in
        // between cannot miss the request.
        synchronized (this) {
            if (asyncInProgress) {
                disposeAfterAsync = true;
                return;
            }
        }
        dispose();
    }

    private void dispose() {
        setupDone = false;
        // Unbinds only when bindService succeeded and context is still set; a second dispose finds
        // bound false and skips it.
        if (bound && context != null) {
            context.unbindService(serviceConnection);
        }
        bound = false;
        // Clearing context makes a late onServiceConnected return without reporting anything.
        context = null;
        service = null;
        serviceConnection = null;
        purchaseListener = null;
    }

    /**
     * Owned purchases of both types, with the SKU details of itemSkus ("inapp") and subsSkus
     * ("subs") when querySkuDetails; runs on a worker thread, the listener hears on the main thread.
     */
    public void queryInventoryAsync(final boolean querySkuDetails, final List<String> itemSkus,
                                    final List<String> subsSkus, final QueryInventoryFinishedListener listener)
            throws IabAsyncInProgressException {
        // checkSetupDone throws before the slot is taken; flagStartAsync then throws
        // IabAsyncInProgressException when another operation holds it.
        checkSetupDone("queryInventory");
        flagStartAsync("refresh inventory");
        new Thread(new Runnable() {
            public void run() {
                Inventory inventory = new Inventory();
                IabResult result;
                try {
                    // The four steps run in order and stop at the first non-OK code, which becomes
                    // the result; for example, a failed subs purchase query skips both SKU detail
                    // queries.
                    int response = queryPurchases(inventory, "inapp");
                    if (response == BILLING_RESPONSE_RESULT_OK) {
                        response = queryPurchases(inventory, "subs");
                    }
                    if (response == BILLING_RESPONSE_RESULT_OK && querySkuDetails) {
                        response = querySkuDetails(inventory, "inapp", itemSkus);
                    }
                    if (response == BILLING_RESPONSE_RESULT_OK && querySkuDetails) {
                        response = querySkuDetails(inventory, "subs", subsSkus);
                    }
                    result = new IabResult(response, response == BILLING_RESPONSE_RESULT_OK
                            ? "Inventory refresh successful." : "Error refreshing inventory.");
                } catch (RemoteException e) {
                    result = new IabResult(IABHELPER_REMOTE_EXCEPTION, "Remote exception while refreshing inventory.");
                } catch (JSONException e) {
                    result = new IabResult(IABHELPER_BAD_RESPONSE, "Error parsing JSON response while refreshing inventory.");
                } catch (RuntimeException e) {
                    result = new IabResult(IABHELPER_UNKNOWN_ERROR, "Error refreshing inventory: " + e);
                }
                final IabResult finalResult = result;
                final Inventory finalInventory = inventory;
                // The slot is freed on the main thread just before the listener runs, so the
                // listener may start the next operation; a held-back dispose also happens there
                // first.
                mainHandler.post(new Runnable() {
                    public void run() {
                        flagEndAsync();
                        listener.onQueryInventoryFinished(finalResult, finalInventory);
                    }
                });
            }
        }).start();
    }

    /**
     * Starts the Play buy screen for sku (or the replace-SKUs screen when oldSkus is given) for a
     * result; the result comes back through handleActivityResult.
     */
    public void launchPurchaseFlow(Activity act, String sku, String itemType, List<String> oldSkus,
                                   int requestCode, OnIabPurchaseFinishedListener listener, String extraData)
            throws IabAsyncInProgressException {
        checkSetupDone("launchPurchaseFlow");
        flagStartAsync("launchPurchaseFlow");
        try {
            Bundle buyIntentBundle;
            // A null or empty oldSkus buys sku outright; otherwise the replace call, which needs
            // API 5, trades the listed SKUs for sku.
            if (oldSkus == null || oldSkus.isEmpty()) {
                buyIntentBundle = service.getBuyIntent(API_VERSION, context.getPackageName(), sku, itemType, extraData);
            } else {
                buyIntentBundle = service.getBuyIntentToReplaceSkus(API_VERSION_REPLACE, context.getPackageName(),
                        oldSkus, sku, itemType, extraData);
            }
            int response = getResponseCode(buyIntentBundle);
            if (response != BILLING_RESPONSE_RESULT_OK) {
                logDebug("Unable to buy item, error response: " + getResponseDesc(response));
                // Each early failure frees the slot before telling the listener.
                flagEndAsync();
                listener.onIabPurchaseFinished(new IabResult(response, "Unable to buy item"), null);
                return;
            }
            PendingIntent pendingIntent = buyIntentBundle.getParcelable("BUY_INTENT");
            // Stored before the buy screen starts, since its result can reach handleActivityResult
            // only afterwards.
            purchaseRequestCode = requestCode;
            purchaseListener = listener;
            purchaseItemType = itemType;
            // On success the slot stays taken until handleActivityResult sees this requestCode.
            act.startIntentSenderForResult(pendingIntent.getIntentSender(), requestCode, new Intent(), 0, 0, 0);
        } catch (IntentSender.SendIntentException e) {
            flagEndAsync();
            listener.onIabPurchaseFinished(new IabResult(IABHELPER_SEND_INTENT_FAILED, "Failed to send intent."), null);
        } catch (RemoteException e) {
            flagEndAsync();
            listener.onIabPurchaseFinished(new IabResult(IABHELPER_REMOTE_EXCEPTION,
                    "Remote exception while starting purchase flow"), null);
        }
    }

    /**
     * Returns false when requestCode is not the purchase flow's; otherwise reads the purchase,
     * verifies its signature against the public key and tells the purchase listener.
     */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        // A different code, or no pending purchase, returns false so the caller handles the
        // result; the slot is left as it is.
        if (requestCode != purchaseRequestCode || purchaseListener == null) {
            return false;
        }
        OnIabPurchaseFinishedListener listener = purchaseListener;
        // The listener is cleared first, so a repeated result for the same code returns false.
        purchaseListener = null;
        flagEndAsync();

        if (data == null) {
            listener.onIabPurchaseFinished(new IabResult(IABHELPER_BAD_RESPONSE, "Null data in IAB result"), null);
            return true;
        }
        // A missing RESPONSE_CODE extra reads as OK, as in getResponseCode.
        int response = getResponseCode(data.getExtras());
        String purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");
        String dataSignature = data.getStringExtra("INAPP_DATA_SIGNATURE");

        // RESULT_OK with an OK code is a purchase; RESULT_OK with any other code reports that
        // code; RESULT_CANCELED is a user cancel; any other result code counts as unknown.
        if (resultCode == Activity.RESULT_OK && response == BILLING_RESPONSE_RESULT_OK) {
            if (purchaseData == null || dataSignature == null) {
                listener.onIabPurchaseFinished(new IabResult(IABHELPER_UNKNOWN_ERROR,
                        "IAB returned null purchaseData or dataSignature"), null);
                return true;
            }
            Purchase purchase;
            try {
                // Parsed before verification, so malformed JSON is reported as a bad response
                // whatever its signature.
                purchase = new Purchase(purchaseItemType, purchaseData, dataSignature);
            } catch (JSONException e) {
                listener.onIabPurchaseFinished(new IabResult(IABHELPER_BAD_RESPONSE, "Failed to parse purchase data."), null);
                return true;
            }
            // A purchase that fails verification is still passed to the listener, with the failure
            // code, so the caller can see its SKU.
            if (!verifyPurchase(purchaseData, dataSignature)) {
                listener.onIabPurchaseFinished(new IabResult(IABHELPER_VERIFICATION_FAILED,
                        "Signature verification failed for sku " + purchase.getSku()), purchase);
                return true;
            }
            listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Success"), purchase);
        } else if (resultCode == Activity.RESULT_OK) {
            listener.onIabPurchaseFinished(new IabResult(response, "Problem purchasing item."), null);
        } else if (resultCode == Activity.RESULT_CANCELED) {
            listener.onIabPurchaseFinished(new IabResult(IABHELPER_USER_CANCELLED, "User canceled."), null);
        } else {
            listener.onIabPurchaseFinished(new IabResult(IABHELPER_UNKNOWN_PURCHASE_RESPONSE,
                    "Unknown purchase response."), null);
        }
        return true;
    }

    /**
     * Text of a billing response code (0..8) or of one of this helper's codes (-1001..-1009).
     */
    public static String getResponseDesc(int code) {
        // For example 7 gives "7:Item Already Owned"; -1005 gives index 4 and "-1005:User
        // cancelled"; 12 fits neither table and gives "12:Unknown".
        if (code >= 0 && code < RESPONSE_DESC.length) {
            return code + ":" + RESPONSE_DESC[code];
        }
        int helperIndex = -1001 - code;
        if (helperIndex >= 0 && helperIndex < HELPER_DESC.length) {
            return code + ":" + HELPER_DESC[helperIndex];
        }
        return code + ":Unknown";
    }

    private int queryPurchases(Inventory inventory, String itemType) throws RemoteException, JSONException {
        String continueToken = null;
        // Pages through owned items: each call passes the previous continuation token, and the
        // loop ends when none comes back.
        do {
            Bundle owned = service.getPurchases(API_VERSION, context.getPackageName(), itemType, continueToken);
            int response = getResponseCode(owned);
            if (response != BILLING_RESPONSE_RESULT_OK) {
                return response;
            }
            ArrayList<String> dataList = owned.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
            ArrayList<String> signatureList = owned.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");
            // Data and signatures pair by index, so a missing list or lists of different lengths
            // count as a bad response.
            if (dataList == null || signatureList == null || dataList.size() != signatureList.size()) {
                return IABHELPER_BAD_RESPONSE;
            }
            for (int i = 0; i < dataList.size(); i++) {
                // Each item is verified on its own; one failure drops only that item.
                if (verifyPurchase(dataList.get(i), signatureList.get(i))) {
                    inventory.addPurchase(new Purchase(itemType, dataList.get(i), signatureList.get(i)));
                } else {
                    // An unverified purchase does not count as owned.
                    Log.w(TAG, "Purchase signature verification FAILED, not adding item: " + dataList.get(i));
                }
            }
            continueToken = owned.getString("INAPP_CONTINUATION_TOKEN");
        } while (!TextUtils.isEmpty(continueToken));
        return BILLING_RESPONSE_RESULT_OK;
    }

    private int querySkuDetails(Inventory inventory, String itemType, List<String> skus)
            throws RemoteException, JSONException {
        // A null list asks for nothing and counts as success; an empty list makes no call either.
        if (skus == null) {
            return BILLING_RESPONSE_RESULT_OK;
        }
        // For example, 45 SKUs go out in three calls of 20, 20 and 5 (start 0, 20 and 40).
        for (int start = 0; start < skus.size(); start += SKU_DETAILS_CHUNK) {
            Bundle query = new Bundle();
            query.putStringArrayList("ITEM_ID_LIST",
                    new ArrayList<>(skus.subList(start, Math.min(skus.size(), start + SKU_DETAILS_CHUNK))));
            Bundle details = service.getSkuDetails(API_VERSION, context.getPackageName(), itemType, query);
            int response = getResponseCode(details);
            if (response != BILLING_RESPONSE_RESULT_OK) {
                return response;
            }
            ArrayList<String> list = details.getStringArrayList("DETAILS_LIST");
            if (list == null) {
                return IABHELPER_BAD_RESPONSE;
            }
            for (String json : list) {
                inventory.addSkuDetails(new SkuDetails(itemType, json));
            }
        }
        return BILLING_RESPONSE_RESULT_OK;
    }

    /**
     * SHA1withRSA over the purchase data with the app's public key. A key that does not decode
     * (an empty key or a placeholder) verifies nothing.
     */
    private boolean verifyPurchase(String signedData, String signature) {
        // Any empty input fails before the key is decoded.
        if (TextUtils.isEmpty(signatureBase64) || TextUtils.isEmpty(signedData) || TextUtils.isEmpty(signature)) {
            return false;
        }
        try {
            // The key is decoded from Base64 and rebuilt on every call.
            PublicKey key = KeyFactory.getInstance("RSA")
                    .generatePublic(new X509EncodedKeySpec(Base64.decode(signatureBase64, Base64.DEFAULT)));
            Signature verifier = Signature.getInstance("SHA1withRSA");
            verifier.initVerify(key);
            verifier.update(signedData.getBytes("UTF-8"));
            return verifier.verify(Base64.decode(signature, Base64.DEFAULT));
        } catch (Exception e) {
            Log.w(TAG, "Purchase signature not verified: " + e);
            return false;
        }
    }

    private static int getResponseCode(Bundle bundle) {
        // A null bundle is treated the same as a missing code.
        Object code = bundle == null ? null : bundle.get("RESPONSE_CODE");
        if (code == null) {
            // The service leaves the code out when it is OK.
            return BILLING_RESPONSE_RESULT_OK;
        }
        // Any boxed number is accepted; for example, a Long 0 gives OK.
        if (code instanceof Number) {
            return ((Number) code).intValue();
        }
        Log.e(TAG, "Unexpected type for RESPONSE_CODE: " + code.getClass().getName());
        return IABHELPER_BAD_RESPONSE;
    }

    private void checkSetupDone(String operation) {
        if (!setupDone) {
            throw new IllegalStateException("IAB helper is not set up. Can't perform operation: " + operation);
        }
    }

    /**
     * Synchronized so two threads cannot both find the slot free and take it.
     */
    private synchronized void flagStartAsync(String operation) throws IabAsyncInProgressException {
        if (asyncInProgress) {
            throw new IabAsyncInProgressException("Can't start async operation (" + operation
                    + ") because another async operation (" + asyncOperation + ") is in progress.");
        }
        asyncOperation = operation;
        asyncInProgress = true;
        logDebug("Starting async operation: " + operation);
    }

    /**
     * Frees the slot under the lock, then, if disposeWhenFinished asked during the operation,
     * disposes outside it.
     */
    private void flagEndAsync() {
        boolean dispose;
        synchronized (this) {
            asyncInProgress = false;
            asyncOperation = "";
            dispose = disposeAfterAsync;
        }
        if (dispose) {
            dispose();
        }
    }

    private void logDebug(String msg) {
        // Debug messages are written only after enableDebugLogging(true).
        if (debugLog) {
            Log.d(TAG, msg);
        }
    }
}
