package com.brasavan.sdk.sub;

import android.content.Context;
import android.util.Log;

import com.brasavan.sdk.sub.util.IabHelper;

/**
 * Hook run on every successful purchase, before the screen's own OnPurchaseFinished.
 */
public class CustomIabHandler {

    /**
     * Called after a successful subscription purchase; only logs by default.
     *
     * @param context
     */
    public static void handle(Context context) {
        Log.i(IabHelper.TAG, "otherAppSubSuccessHandle");
    }
}
