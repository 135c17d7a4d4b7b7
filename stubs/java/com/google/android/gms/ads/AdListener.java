// Stand-in for com.google.android.gms.ads.AdListener of Google Mobile Ads (play-services-ads), which
// cannot do its work here: events of an ad, all empty by default.
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdClicked() {
    }

    public void onAdImpression() {
    }

    public void onAdClosed() {
    }
}
