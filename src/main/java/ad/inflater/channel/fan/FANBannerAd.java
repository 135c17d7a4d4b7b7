/*
 * Wraps an Audience Network banner AdView 50 dp high. The constructor creates the view from the
 * options' ad unit id and installs a listener that relays click, load, error and impression events
 * to the inflater listener. Each relay checks the listener for null. load() starts a request on
 * that view, and destroy() releases the view before the base cleanup runs.
 */
package ad.inflater.channel.fan;

import ad.inflater.Channel;
import ad.inflater.banner.BannerAdInflaterListener;
import ad.inflater.banner.GenericBannerAd;

import android.content.Context;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;

public class FANBannerAd extends GenericBannerAd<FANBannerOptions> {

    public AdView adView;

    public FANBannerAd(Context context, FANBannerOptions options, BannerAdInflaterListener listener) {
        super(context, options, listener);
        // options is read through this.options after super(), so the base constructor must already
        // have stored it.
        adView = new AdView(getContext(), this.options.getAdUnitId(), AdSize.BANNER_HEIGHT_50);
        adView.setAdListener(new AdListener() {

            @Override
            public void onAdClicked(Ad ad) {
                if(FANBannerAd.this.listener != null) {
                    FANBannerAd.this.listener.onAdClicked(FANBannerAd.this);
                }
            }

            @Override
            public void onAdLoaded(Ad ad) {
                if(FANBannerAd.this.listener != null) {
                    FANBannerAd.this.listener.onAdLoaded(FANBannerAd.this);
                }
            }

            @Override
            public void onError(Ad ad, AdError adError) {
                if(FANBannerAd.this.listener != null){
                    // Passes the SDK error's message and code, together with this ad's channel.
                    FANBannerAd.this.listener.onAdFailedToLoad(
                            FANBannerAd.this, FANBannerAd.this.channel,
                            adError.getErrorMessage(), adError.getErrorCode()
                    );
                }
            }

            @Override
            public void onLoggingImpression(Ad ad) {
                if(FANBannerAd.this.listener != null) {
                    FANBannerAd.this.listener.onAdImpression(FANBannerAd.this);
                }
            }
        });
    }

    @Override
    public void destroy() {
        // The SDK view is released first, and base cleanup runs afterwards.
        if(adView != null) adView.destroy();
        super.destroy();
    }

    public AdView getAdView() {
        return adView;
    }

    @Override
    public Channel getChannel() {
        return Channel.FAN;
    }

    @Override
    public void load() {
       // Each call starts a new request on the same AdView created in the constructor.
       adView.loadAd();
    }

}
