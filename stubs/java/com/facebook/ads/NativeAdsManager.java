// Stand-in for com.facebook.ads.NativeAdsManager of Facebook Audience Network: loads several native
// ads at once. Answered on the main looper: an empty placement id fails with NO_FILL_ERROR_CODE,
// any other gives the requested number of plain ads, numbered after the placement id.
package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

public class NativeAdsManager {
    public interface Listener {
        void onAdsLoaded();

        void onAdError(AdError adError);
    }

    private final Context context;
    private final String placementId;
    private final int numAdsRequested;
    private final List<NativeAd> ads = new ArrayList<>();
    private int next;
    private Listener listener;

    public NativeAdsManager(Context context, String placementId, int numAdsRequested) {
        this.context = context;
        this.placementId = placementId;
        this.numAdsRequested = numAdsRequested;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public void loadAds() {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (listener == null) {
                return;
            }
            if (TextUtils.isEmpty(placementId)) {
                listener.onAdError(new AdError(AdError.NO_FILL_ERROR_CODE, "No fill"));
                return;
            }
            ads.clear();
            next = 0;
            for (int i = 1; i <= numAdsRequested; i++) {
                ads.add(new NativeAd(context, placementId + " #" + i));
            }
            listener.onAdsLoaded();
        });
    }

    public int getUniqueNativeAdCount() {
        return ads.size();
    }

    /**
     * The loaded ads in turn, starting again after the last.
     */
    public NativeAd nextNativeAd() {
        if (ads.isEmpty()) {
            return null;
        }
        return ads.get(next++ % ads.size());
    }
}
