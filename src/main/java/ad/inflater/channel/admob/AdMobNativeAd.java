/*
 * Loads one AdMob unified native ad and reports its events to a NativeAdInflaterListener. load()
 * builds a request that adds each test device from the options, then an AdLoader whose ad listener
 * forwards clicks, failures and impressions, and whose unified-ad callback stores the ad before
 * reporting it loaded. The second constructor wraps an ad that is already loaded, so nativeAd can
 * be set without load(). destroy() releases the base object first and then the held ad.
 */
package ad.inflater.channel.admob;

import ad.inflater.Channel;
import ad.inflater.nativead.GenericNativeAd;
import ad.inflater.nativead.NativeAdInflaterListener;

import android.content.Context;

import androidx.annotation.NonNull;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.formats.UnifiedNativeAd;

/**
 * One AdMob unified native ad, loaded through an AdLoader and mapped by AdMobNativeAdMapper.
 */
public class AdMobNativeAd extends GenericNativeAd<AdMobNativeOptions> {

    /**
     * Null until load() delivers an ad or the wrapping constructor sets it; destroy() and
     * getNativeAd() both read it.
     */
    public UnifiedNativeAd nativeAd;

    public AdMobNativeAd(@NonNull Context context, @NonNull AdMobNativeOptions options, @NonNull NativeAdInflaterListener listener) {
        super(context, options, listener);
    }

    /**
     * Wraps an ad loaded elsewhere (AdMobNativeManagerAd). Options and listener start null.
     */
    public AdMobNativeAd(@NonNull Context context, @NonNull UnifiedNativeAd ad) {
        super(context, null, null);
        this.nativeAd = ad;
    }

    @Override
    public void destroy() {
        super.destroy();
        // Covers a destroy that comes before any ad has arrived.
        if (nativeAd != null) {
            nativeAd.destroy();
        }
    }

    @Override
    public Channel getChannel() {
        return Channel.ADMOB;
    }

    public Object getNativeAd() {
        return nativeAd;
    }

    @Override
    public void load() {
        try {
            AdRequest.Builder requestBuilder = new AdRequest.Builder();
            // A null device list means the request carries no test devices.
            if (options.getDeviceList() != null) {
                for (String device : options.getDeviceList()) {
                    requestBuilder.addTestDevice(device);
                }
            }
            AdLoader adLoader = new AdLoader.Builder(getContext(), options.getAdUnitId()).withAdListener(new AdListener() {
                @Override
                public void onAdClicked() {
                    // The listener is null for an ad built with the wrapping constructor, so each
                    // callback checks it first.
                    if (getListener() != null) {
                        getListener().onAdClicked(AdMobNativeAd.this);
                    }
                }

                @Override
                public void onAdFailedToLoad(int errorCode) {
                    if (getListener() != null) {
                        // Only the SDK's error code is passed on, with an empty message and the
                        // inherited channel.
                        getListener().onAdFailedToLoad(AdMobNativeAd.this, channel, "", errorCode);
                    }
                }

                @Override
                public void onAdImpression() {
                    if (getListener() != null) {
                        getListener().onAdImpression(AdMobNativeAd.this);
                    }
                }
            }).forUnifiedNativeAd(new UnifiedNativeAd.OnUnifiedNativeAdLoadedListener() {
                @Override
                public void onUnifiedNativeAdLoaded(UnifiedNativeAd unifiedNativeAd) {
                    // Stored before the listener hears, so getNativeAd() called inside onAdLoaded
                    // already returns the new ad.
                    nativeAd = unifiedNativeAd;
                    if (getListener() != null) {
                        getListener().onAdLoaded(AdMobNativeAd.this);
                    }
                }
            }).build();
            adLoader.loadAd(requestBuilder.build());
        } catch (Exception e) {
            // Any exception while building the request or the loader is only printed, and the
            // listener hears nothing.
            e.printStackTrace();
        }
    }
}
