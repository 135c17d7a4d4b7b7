// Stand-in for com.google.android.gms.ads.AdLoader of Google Mobile Ads: loads unified native ads.
// A load is answered on the main looper: an empty ad unit id fails with ERROR_CODE_INVALID_REQUEST,
// any other gives the requested number of plain ads made from the ad unit id, one callback each;
// isLoading() turns false before the last one.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.google.android.gms.ads.formats.UnifiedNativeAd;

public class AdLoader {
    private final String adUnitId;
    private final AdListener adListener;
    private final UnifiedNativeAd.OnUnifiedNativeAdLoadedListener nativeAdListener;
    private boolean loading;

    private AdLoader(Builder builder) {
        this.adUnitId = builder.adUnitId;
        this.adListener = builder.adListener;
        this.nativeAdListener = builder.nativeAdListener;
    }

    public boolean isLoading() {
        return loading;
    }

    public void loadAd(AdRequest request) {
        loadAds(request, 1);
    }

    public void loadAds(AdRequest request, int maxNumberOfAds) {
        loading = true;
        new Handler(Looper.getMainLooper()).post(() -> {
            if (TextUtils.isEmpty(adUnitId)) {
                loading = false;
                if (adListener != null) {
                    adListener.onAdFailedToLoad(AdRequest.ERROR_CODE_INVALID_REQUEST);
                }
                return;
            }
            for (int i = 1; i <= maxNumberOfAds; i++) {
                loading = i < maxNumberOfAds;
                String name = maxNumberOfAds > 1 ? adUnitId + " #" + i : adUnitId;
                nativeAdListener.onUnifiedNativeAdLoaded(new UnifiedNativeAd(name, adListener));
            }
        });
    }

    public static class Builder {
        private final String adUnitId;
        private AdListener adListener;
        private UnifiedNativeAd.OnUnifiedNativeAdLoadedListener nativeAdListener;

        public Builder(Context context, String adUnitId) {
            this.adUnitId = adUnitId;
        }

        public Builder withAdListener(AdListener listener) {
            this.adListener = listener;
            return this;
        }

        public Builder forUnifiedNativeAd(UnifiedNativeAd.OnUnifiedNativeAdLoadedListener listener) {
            this.nativeAdListener = listener;
            return this;
        }

        public AdLoader build() {
            return new AdLoader(this);
        }
    }
}
