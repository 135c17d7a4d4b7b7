// Stand-in for com.facebook.ads.NativeAdBase of Facebook Audience Network (base of NativeAd and
// NativeBannerAd). A load is answered on the main looper: an empty placement id fails with
// NO_FILL_ERROR_CODE, any other gives a plain ad whose texts are made from the placement id, with
// no image. Registered views report clicks; the first registration reports the impression.
package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public abstract class NativeAdBase implements Ad {
    final String placementId;
    NativeAdListener listener;
    boolean impressionLogged;
    final List<View> registeredViews = new ArrayList<>();

    NativeAdBase(Context context, String placementId) {
        this.placementId = placementId;
    }

    public void setAdListener(NativeAdListener listener) {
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
                listener.onAdLoaded(this);
            }
        });
    }

    @Override
    public void destroy() {
        unregisterView();
        listener = null;
    }

    public String getAdvertiserName() {
        return placementId;
    }

    public String getAdBodyText() {
        return "Ad of " + placementId;
    }

    public String getAdCallToAction() {
        return "Open " + placementId;
    }

    public boolean hasCallToAction() {
        return !TextUtils.isEmpty(getAdCallToAction());
    }

    public void unregisterView() {
        for (View view : registeredViews) {
            view.setOnClickListener(null);
        }
        registeredViews.clear();
    }

    void register(List<View> clickableViews) {
        unregisterView();
        registeredViews.addAll(clickableViews);
        for (View view : clickableViews) {
            view.setOnClickListener(v -> {
                if (listener != null) {
                    listener.onAdClicked(this);
                }
            });
        }
        if (!impressionLogged) {
            impressionLogged = true;
            new Handler(Looper.getMainLooper()).post(() -> {
                if (listener != null) {
                    listener.onLoggingImpression(this);
                }
            });
        }
    }
}
