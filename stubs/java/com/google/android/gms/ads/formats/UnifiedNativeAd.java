// Stand-in for com.google.android.gms.ads.formats.UnifiedNativeAd of Google Mobile Ads: a plain
// native ad whose headline, body and call to action are made from its name, with no icon or media.
// Clicks and the impression that UnifiedNativeAdView reports go to the AdLoader's AdListener.
package com.google.android.gms.ads.formats;

import android.graphics.drawable.Drawable;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.MediaContent;

public class UnifiedNativeAd {
    public interface OnUnifiedNativeAdLoadedListener {
        void onUnifiedNativeAdLoaded(UnifiedNativeAd ad);
    }

    public abstract static class Image {
        public abstract Drawable getDrawable();
    }

    private final String name;
    private AdListener adListener;
    private boolean impressionRecorded;

    public UnifiedNativeAd(String name, AdListener adListener) {
        this.name = name;
        this.adListener = adListener;
    }

    public String getHeadline() {
        return name;
    }

    public String getBody() {
        return "Ad of " + name;
    }

    public String getCallToAction() {
        return "Open " + name;
    }

    public Image getIcon() {
        return null;
    }

    public MediaContent getMediaContent() {
        return null;
    }

    public void destroy() {
        adListener = null;
    }

    void click() {
        if (adListener != null) {
            adListener.onAdClicked();
        }
    }

    void recordImpression() {
        if (adListener != null && !impressionRecorded) {
            impressionRecorded = true;
            adListener.onAdImpression();
        }
    }
}
