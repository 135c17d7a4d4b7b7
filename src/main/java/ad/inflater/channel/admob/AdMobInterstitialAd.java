/*
 * Loads and shows an AdMob interstitial with the SDK's InterstitialAd and AdListener. SDK events
 * are forwarded to the InterstitialAdInflaterListener held by GenericAd. Load and close map to
 * onAdLoaded and onAdDismissed, failure passes the SDK error code, and clicks and impressions pass
 * straight through.
 */
package ad.inflater.channel.admob;

import ad.inflater.Channel;
import ad.inflater.interstitial.GenericInterstitialAd;
import ad.inflater.interstitial.InterstitialAdInflaterListener;

import android.content.Context;

import androidx.annotation.NonNull;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

/**
 * AdMob interstitial. Each load creates a fresh SDK object; show acts only once it has loaded.
 */
public class AdMobInterstitialAd extends GenericInterstitialAd<AdMobInterstitialOptions> {

    /**
     * Null until the first load, so show() does nothing before then. Each load replaces it with a
     * new SDK object.
     */
    public InterstitialAd interstitialAd;

    public AdMobInterstitialAd(@NonNull Context context, @NonNull AdMobInterstitialOptions options, @NonNull InterstitialAdInflaterListener listener) {
        super(context, options, listener);
    }

    @Override
    public Channel getChannel() {
        return Channel.ADMOB;
    }

    @Override
    public void load() {
        try {
            AdRequest.Builder requestBuilder = new AdRequest.Builder();
            // A null device list is allowed. Each listed entry is registered as a test device on
            // this request.
            if (options.getDeviceList() != null) {
                for (String device : options.getDeviceList()) {
                    requestBuilder.addTestDevice(device);
                }
            }
            interstitialAd = new InterstitialAd(getContext());
            interstitialAd.setAdUnitId(options.getAdUnitId());
            // Each callback reads getListener() when the event arrives rather than capturing it
            // here. A listener set later is used, and after destroy() sets it to null the events
            // are dropped.
            interstitialAd.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                    if (getListener() != null) {
                        getListener().onAdLoaded(AdMobInterstitialAd.this);
                    }
                }

                @Override
                public void onAdFailedToLoad(int errorCode) {
                    if (getListener() != null) {
                        // channel is ADMOB, stored by the GenericAd constructor from getChannel().
                        // The message is empty, and errorCode is the SDK's own code.
                        getListener().onAdFailedToLoad(AdMobInterstitialAd.this, channel, "", errorCode);
                    }
                }

                @Override
                public void onAdClicked() {
                    if (getListener() != null) {
                        getListener().onAdClicked(AdMobInterstitialAd.this);
                    }
                }

                @Override
                public void onAdImpression() {
                    if (getListener() != null) {
                        getListener().onAdImpression(AdMobInterstitialAd.this);
                    }
                }

                // The SDK's close event is reported as onAdDismissed.
                @Override
                public void onAdClosed() {
                    if (getListener() != null) {
                        getListener().onAdDismissed(AdMobInterstitialAd.this);
                    }
                }
            });
            interstitialAd.loadAd(requestBuilder.build());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void show() {
        // If the ad has not loaded yet, or load never ran, this returns without showing anything
        // or notifying the listener.
        if (interstitialAd != null && interstitialAd.isLoaded()) {
            interstitialAd.show();
        }
    }
}
