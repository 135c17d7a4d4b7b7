/*
 * Manages one Audience Network interstitial per load. load() releases any previous InterstitialAd,
 * creates a new one for the configured ad unit, and attaches a listener that forwards click, load,
 * error, dismiss and impression events before starting the request. show() displays the ad only
 * once the SDK reports it loaded. destroy() runs base cleanup and then releases the current
 * interstitial. Exceptions in load() and show() are printed and swallowed, so the listener gets no
 * failure event for them.
 */
package ad.inflater.channel.fan;

import ad.inflater.Channel;
import ad.inflater.interstitial.GenericInterstitialAd;
import ad.inflater.interstitial.InterstitialAdInflaterListener;

import android.content.Context;

import androidx.annotation.NonNull;

import com.facebook.ads.AbstractAdListener;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;

public class FANInterstitialAd extends GenericInterstitialAd<FANInterstitialOptions> {

    public InterstitialAd interstitialAd;

    public FANInterstitialAd(@NonNull Context context, @NonNull FANInterstitialOptions options, @NonNull InterstitialAdInflaterListener listener) {
        super(context, options, listener);
    }

    @Override
    public void destroy() {
        // Base cleanup runs before the SDK object is released, the reverse of the order in
        // FANBannerAd.
        super.destroy();
        if(interstitialAd != null) {
            interstitialAd.destroy();
        }
    }

    @Override
    public Channel getChannel() {
        return Channel.FAN;
    }

    public InterstitialAd getInterstitialAd() {
        return interstitialAd;
    }

    @Override
    public void load() {
        try {
            // A new InterstitialAd per load replaces the previous one, which is released first.
            if (interstitialAd != null) {
                interstitialAd.destroy();
            }
            interstitialAd = new InterstitialAd(getContext(), options.getAdUnitId());
            // Each callback runs the superclass method first, then forwards the event;
            // getListener() is checked every time because it may return null.
            interstitialAd.setAdListener(new AbstractAdListener() {
                @Override
                public void onAdClicked(Ad ad) {
                    super.onAdClicked(ad);
                    if(getListener() != null) {
                        getListener().onAdClicked(FANInterstitialAd.this);
                    }
                }

                @Override
                public void onAdLoaded(Ad ad) {
                    super.onAdLoaded(ad);
                    if(getListener() != null) {
                        getListener().onAdLoaded(FANInterstitialAd.this);
                    }
                }

                @Override
                public void onError(Ad ad, AdError adError) {
                    super.onError(ad, adError);
                    if(getListener() != null) {
                        // The message and code from AdError, plus this ad's channel, go to
                        // onAdFailedToLoad.
                        getListener().onAdFailedToLoad(
                                FANInterstitialAd.this, FANInterstitialAd.this.channel,
                                adError.getErrorMessage(), adError.getErrorCode()
                        );
                    }
                }

                @Override
                public void onInterstitialDismissed(Ad ad) {
                    super.onInterstitialDismissed(ad);
                    if(getListener() != null) {
                        // The interstitial object is kept after dismissal until the next load() or
                        // destroy().
                        getListener().onAdDismissed(FANInterstitialAd.this);
                    }
                }

                @Override
                public void onLoggingImpression(Ad ad) {
                    super.onLoggingImpression(ad);
                    if(getListener() != null) {
                        getListener().onAdImpression(FANInterstitialAd.this);
                    }
                }
            });
            interstitialAd.loadAd();
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void show() {
        try {
            // Calling show() before onAdLoaded, or after a failed load, does nothing.
            if(interstitialAd != null && interstitialAd.isAdLoaded()) {
                interstitialAd.show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
