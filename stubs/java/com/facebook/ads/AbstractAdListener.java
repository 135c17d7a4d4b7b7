// Stand-in for com.facebook.ads.AbstractAdListener of Facebook Audience Network: an AdListener with
// empty callbacks plus the interstitial's dismissal.
package com.facebook.ads;

public abstract class AbstractAdListener implements AdListener {
    @Override
    public void onError(Ad ad, AdError adError) {
    }

    @Override
    public void onAdLoaded(Ad ad) {
    }

    @Override
    public void onAdClicked(Ad ad) {
    }

    @Override
    public void onLoggingImpression(Ad ad) {
    }

    public void onInterstitialDismissed(Ad ad) {
    }
}
