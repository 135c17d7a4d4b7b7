/*
 * Loads one Audience Network native ad, choosing at load time between a full NativeAd with media
 * and a NativeBannerAd, based on the options' media view flag. The class is its own SDK listener
 * and forwards click, load, error and impression events to the inflater listener. A second
 * constructor wraps an existing NativeAd with null options and listener and only attaches itself
 * as that ad's listener. getNativeAd() returns whichever variant is set, and destroy() releases
 * both.
 */
package ad.inflater.channel.fan;

import ad.inflater.Channel;
import ad.inflater.nativead.GenericNativeAd;
import ad.inflater.nativead.NativeAdInflaterListener;

import android.content.Context;

import androidx.annotation.NonNull;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdListener;
import com.facebook.ads.NativeBannerAd;

public class FANNativeAd extends GenericNativeAd<FANNativeOptions> implements NativeAdListener {

    public NativeAd nativeAd;
    public NativeBannerAd nativeBannerAd;

    public FANNativeAd(@NonNull Context context, @NonNull FANNativeOptions options, @NonNull NativeAdInflaterListener listener) {
        super(context, options, listener);
    }

    public FANNativeAd(@NonNull Context context, @NonNull NativeAd ad){
        super(context, null, null);
        this.nativeAd = ad;
        nativeAd.setAdListener(this);
    }

    @Override
    public void destroy() {
        super.destroy();
        if(nativeAd != null) {
            nativeAd.destroy();
        }
        if(nativeBannerAd != null) {
            nativeBannerAd.destroy();
        }
    }

    @Override
    public Channel getChannel() {
        return Channel.FAN;
    }

    public Object getNativeAd() {
        // Prefers nativeAd; returns nativeBannerAd when nativeAd is null, and null when neither
        // has been created.
        return nativeAd == null ? nativeBannerAd : nativeAd;
    }

    @Override
    public void load() {

        try {
            // true builds a NativeAd with media; false builds a NativeBannerAd.
            if(options.isHasMediaView()) {
                nativeAd = new NativeAd(getContext(), options.getAdUnitId());
                nativeAd.setAdListener(this);
                nativeAd.loadAd();
            } else {
                nativeBannerAd = new NativeBannerAd(getContext(), options.getAdUnitId());
                nativeBannerAd.setAdListener(this);
                nativeBannerAd.loadAd();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onAdClicked(Ad ad) {
        if(getListener() != null) {
            getListener().onAdClicked(FANNativeAd.this);
        }
    }

    @Override
    public void onAdLoaded(Ad ad) {
        // Clears any view registration left from an earlier binding before the listener is told
        // the ad is ready.
        if(nativeAd != null) nativeAd.unregisterView();
        if(nativeBannerAd != null) nativeBannerAd.unregisterView();
        if(getListener() != null) {
            getListener().onAdLoaded(FANNativeAd.this);
        }
    }

    @Override
    public void onError(Ad ad, AdError adError) {
        if(getListener() != null) {
            // The SDK error's message and code are forwarded with this ad's channel.
            getListener().onAdFailedToLoad(
                    FANNativeAd.this, FANNativeAd.this.channel, adError.getErrorMessage(), adError.getErrorCode()
            );
        }
    }

    @Override
    public void onLoggingImpression(Ad ad) {
        if(getListener() != null) {
            getListener().onAdImpression(FANNativeAd.this);
        }
    }

    @Override
    public void onMediaDownloaded(Ad ad) {

    }
}
