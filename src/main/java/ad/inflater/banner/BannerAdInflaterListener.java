/*
 * Banner ad callbacks, adding clicks and impressions to the inherited load-failure callback, each
 * receiving the banner ad.
 */
package ad.inflater.banner;

import ad.inflater.options.GenericAdInflaterListener;

public interface BannerAdInflaterListener extends GenericAdInflaterListener<GenericBannerAd> {
    void onAdClicked(GenericBannerAd ad);

    void onAdImpression(GenericBannerAd ad);
}
