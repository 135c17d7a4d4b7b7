/*
 * Process-wide store of two subscription flags in the private "premium" preferences file, built on
 * BaseSharedPrefs. get(Context) creates the single instance on first use, and getInstance() only
 * returns it once that has happened.
 */
package com.brasavan.sdk.sub.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

/**
 * PremiumConfig will cache the info of subscription.
 * Cache includes 2 columns,
 * column_1 : subscribe symbol
 * column_2 : if is fake account
 */

public class PremiumConfig extends BaseSharedPrefs {

    /**
     * Short preference keys for the subscribed flag and the fake-account flag; both read as false
     * when absent.
     */
    private static final String KEY_PREMIUM_SUBSCRIBED = "k_ps";
    private static final String KEY_PREMIUM_FAKE_ACCOUNT = "k_f_a";

    public Context context;

    /**
     * singleton instance
     */
    public static PremiumConfig instance;

    public PremiumConfig(Context activity) {
        Context temp = activity.getApplicationContext();
        // Keeps the application context when there is one, so the stored reference outlives any
        // single activity.
        context = temp != null ? temp : activity;
    }

    public static PremiumConfig get(Context activity) {
        // Double-checked creation: only the first caller's context is used, and later contexts are
        // ignored.
        if (instance == null) {
            synchronized (PremiumConfig.class) {
                if (instance == null) {
                    instance = new PremiumConfig(activity);
                }
            }
        }
        return instance;
    }

    @Override
    public SharedPreferences getSharedPref() {
        return context.getSharedPreferences("premium", Context.MODE_PRIVATE);
    }

    public boolean isFakeAccount() {
        return getBoolean(KEY_PREMIUM_FAKE_ACCOUNT, false);
    }

    public boolean isNotSubscribed() {
        return !isSubscribed();
    }

    public boolean isSubscribed() {
        boolean result = getBoolean(KEY_PREMIUM_SUBSCRIBED, false);
        Log.i("PremiumConfig", "isSubscribed: " + result);
        return result;
    }

    public void setFakeAccount(boolean fake) {
        putBoolean(KEY_PREMIUM_FAKE_ACCOUNT, fake);
    }

    public void setSubscribed(boolean subscribed) {
        putBoolean(KEY_PREMIUM_SUBSCRIBED, subscribed);
    }

    public static PremiumConfig getInstance() {
        if (instance == null) {
            // Throws if get(Context) has not run yet in this process.
            throw new NullPointerException("Create an instance first, plz!");
        } else {
            return instance;
        }
    }
}
