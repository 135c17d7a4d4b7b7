/*
 * Loads a batch of native ads through the SDK's NativeAdsManager and exposes them as FANNativeAd
 * wrappers. load() builds the manager from the ad unit id and adNum. On success it wraps each
 * unique ad into nativeAdList and notifies the listener, and on error it forwards the SDK's
 * message and code. destroy() detaches the callback and drops the manager.
 */
package ad.inflater.channel.fan;

import ad.inflater.Channel;
import ad.inflater.nativeadmanager.GenericNativeManagerAd;
import ad.inflater.nativeadmanager.NativeManagerAdInflaterListener;

import android.content.Context;

import androidx.annotation.NonNull;

import com.facebook.ads.AdError;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdsManager;

public class FANNativeManagerAd extends GenericNativeManagerAd<FANNativeAd> {

    public NativeAdsManager adsManager;

    public FANNativeManagerAd(@NonNull Context context, @NonNull FANNativeManagerOptions options, @NonNull NativeManagerAdInflaterListener listener) {
        super(context, options, listener);
        // Copied once here, so changing the options after construction does not change how many
        // ads load() requests.
        this.adNum = options.getAdNum();
    }

    @Override
    public void destroy() {
        super.destroy();
        if (adsManager != null) {
            adsManager.setListener(null);
        }
        adsManager = null;
    }

    @Override
    public Channel getChannel() {
        return Channel.FAN;
    }

    @Override
    public void load() {
        adsManager = new NativeAdsManager(getContext(), options.getAdUnitId(), adNum);
        adsManager.setListener(new NativeAdsManager.Listener() {
            @Override
            public void onAdError(AdError adError) {
                if (getListener() != null) {
                    getListener().onAdFailedToLoad(FANNativeManagerAd.this, channel, adError.getErrorMessage(), adError.getErrorCode());
                }
            }

            @Override
            public void onAdsLoaded() {
                // Pulls as many ads as getUniqueNativeAdCount reports: with 3 unique ads,
                // nextNativeAd is called 3 times and 3 wrappers are appended.
                for (int i = 0; i < adsManager.getUniqueNativeAdCount(); i++) {
                    NativeAd nativeAd = adsManager.nextNativeAd();
                    FANNativeAd fanNativeAd = new FANNativeAd(getContext(), nativeAd);
                    nativeAdList.add(fanNativeAd);
                }
                if (getListener() != null) {
                    getListener().onAdLoaded(FANNativeManagerAd.this);
                }
            }
        });

        adsManager.loadAds();
    }

}
