// Stand-in for com.google.android.gms.ads.InterstitialAd of Google Mobile Ads. A load is answered on
// the main looper (an empty ad unit id fails with ERROR_CODE_INVALID_REQUEST); show() opens
// AdActivity with the ad's text, which reports impression, click and closing.
package com.google.android.gms.ads;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

public class InterstitialAd {
    /**
     * The ad AdActivity shows.
     */
    static InterstitialAd showing;

    private final Context context;
    String adUnitId;
    AdListener adListener;
    private boolean loaded;

    public InterstitialAd(Context context) {
        this.context = context;
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public void loadAd(AdRequest request) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (adListener == null) {
                return;
            }
            if (TextUtils.isEmpty(adUnitId)) {
                adListener.onAdFailedToLoad(AdRequest.ERROR_CODE_INVALID_REQUEST);
            } else {
                loaded = true;
                adListener.onAdLoaded();
            }
        });
    }

    public boolean isLoaded() {
        return loaded;
    }

    /**
     * A loaded ad is shown once.
     */
    public void show() {
        if (!loaded) {
            return;
        }
        loaded = false;
        showing = this;
        Intent intent = new Intent(context, AdActivity.class);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
