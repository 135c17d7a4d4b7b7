/*
 * Forwards broadcasts to an IabBroadcastListener so an activity can react when purchases change.
 */
package com.brasavan.sdk.sub.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receiver for activity to listen on subscription event.
 */
public class IabBroadcastReceiver extends BroadcastReceiver {

    public final IabBroadcastListener listener;
    public static final String ACTION = "com.android.vending.billing.PURCHASES_UPDATED";

    public IabBroadcastReceiver(IabBroadcastListener listener) {
        this.listener = listener;
    }

    /**
     * The intent and its action are not inspected, so every broadcast this receiver is registered
     * for triggers the callback; a null listener turns it into a no-op.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        if (listener != null) {
            listener.receivedBroadcast();
        }
    }

    /**
     * Callback for when the broadcast is received.
     */
    public interface IabBroadcastListener {

        void receivedBroadcast();
    }

}
