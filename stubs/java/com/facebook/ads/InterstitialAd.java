// Stand-in for com.facebook.ads.InterstitialAd of Facebook Audience Network. A load is answered on
// the main looper (an empty placement id fails with NO_FILL_ERROR_CODE); show() opens
// AudienceNetworkActivity with the ad's text, which reports impression, click and dismissal.
package com.facebook.ads;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

public class InterstitialAd implements Ad {
    /**
     * The ad AudienceNetworkActivity shows.
     */
    static InterstitialAd showing;

    final Context context;
    final String placementId;
    AbstractAdListener listener;
    private boolean loaded;

    public InterstitialAd(Context context, String placementId) {
        this.context = context;
        this.placementId = placementId;
    }

    public void setAdListener(AbstractAdListener listener) {
        this.listener = listener;
    }

    @Override
    public void loadAd() {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (listener == null) {
                return;
            }
            if (TextUtils.isEmpty(placementId)) {
                listener.onError(this, new AdError(AdError.NO_FILL_ERROR_CODE, "No fill"));
            } else {
                loaded = true;
                listener.onAdLoaded(this);
            }
        });
    }

    public boolean isAdLoaded() {
        return loaded;
    }

    /**
     * A loaded ad is shown once; false when there is none.
     */
    public boolean show() {
        if (!loaded) {
            return false;
        }
        loaded = false;
        showing = this;
        Intent intent = new Intent(context, AudienceNetworkActivity.class);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
        return true;
    }

    @Override
    public void destroy() {
        loaded = false;
        listener = null;
    }
}
