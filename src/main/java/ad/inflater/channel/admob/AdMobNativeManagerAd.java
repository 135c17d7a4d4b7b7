/*
 * Loads a batch of Google Mobile Ads unified native ads for a manager that holds several ads. The
 * constructor fixes the requested count and builds one AdRequest, adding any configured test
 * devices. load() builds an AdLoader whose callbacks wrap each returned ad in an AdMobNativeAd,
 * append it to the inherited nativeAdList, and forward clicks, failures and impressions to the
 * listener. onAdLoaded is reported once the loader stops loading, not once per ad.
 */
package ad.inflater.channel.admob;

import ad.inflater.Channel;
import ad.inflater.nativeadmanager.GenericNativeManagerAd;
import ad.inflater.nativeadmanager.NativeManagerAdInflaterListener;

import android.content.Context;

import androidx.annotation.NonNull;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.formats.UnifiedNativeAd;

public class AdMobNativeManagerAd extends GenericNativeManagerAd<AdMobNativeAd> {

    public AdLoader adLoader;
    public AdRequest adRequest;

    public AdMobNativeManagerAd(@NonNull Context context, @NonNull AdMobNativeManagerOptions options,
                                @NonNull NativeManagerAdInflaterListener listener) {
        super(context, options, listener);
        // adNum is the number of ads requested by loadAds.
        adNum = options.getAdNum();

        AdRequest.Builder requestBuilder = new AdRequest.Builder();
        // A null or empty list gives a request with no test devices.
        if(options.getDeviceList() != null && !options.getDeviceList().isEmpty()) {
            for (String device : options.getDeviceList()) {
                try {
                    requestBuilder.addTestDevice(device);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        adRequest = requestBuilder.build();
    }

    @Override
    public void destroy() {
        super.destroy();
        adRequest = null;
        adLoader = null;
    }

    @Override
    public Channel getChannel() {
        return Channel.ADMOB;
    }

    @Override
    public void load() {
        // A second load() while a batch is still in flight is ignored; a loader that has finished
        // is replaced.
        if(adLoader != null && adLoader.isLoading()) return;
        try {
            adLoader = new AdLoader.Builder(getContext(), options.getAdUnitId()).withAdListener(new AdListener(){
                @Override
                public void onAdClicked() {
                    super.onAdClicked();
                    if(getListener() != null) {
                        getListener().onAdClicked(AdMobNativeManagerAd.this);
                    }
                }

                @Override
                public void onAdFailedToLoad(int errorCode) {
                    super.onAdFailedToLoad(errorCode);
                    if(getListener() != null) {
                        // This callback supplies only an error code, which is forwarded without
                        // message text.
                        getListener().onAdFailedToLoad(
                                AdMobNativeManagerAd.this, AdMobNativeManagerAd.this.channel, "", errorCode
                        );
                    }
                }

                @Override
                public void onAdImpression() {
                    super.onAdImpression();
                    if(getListener() != null) {
                        getListener().onAdImpression(AdMobNativeManagerAd.this);
                    }
                }

            }).forUnifiedNativeAd(new UnifiedNativeAd.OnUnifiedNativeAdLoadedListener() {
                @Override
                public void onUnifiedNativeAdLoaded(UnifiedNativeAd unifiedNativeAd) {
                    AdMobNativeAd nativeAd = new AdMobNativeAd(getContext(), unifiedNativeAd);
                    // Ads accumulate across callbacks; with adNum 3, the first two arrivals are
                    // only added while the loader still reports loading, and the arrival after
                    // which it stops triggers onAdLoaded.
                    nativeAdList.add(nativeAd);

                    if(!adLoader.isLoading()) {
                        if(getListener() != null) {
                            getListener().onAdLoaded(AdMobNativeManagerAd.this);
                        }
                    }
                }
            }).build();

            // Requests adNum ads in one call, using the request built in the constructor.
            adLoader.loadAds(adRequest, adNum);

        } catch (Exception e) {
           // Failures while building or starting the loader are printed, and no listener callback
           // fires.
           e.printStackTrace();
        }
    }
}
