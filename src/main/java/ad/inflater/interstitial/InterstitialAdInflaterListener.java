/*
 * Interstitial callbacks added to the inherited load ones: click, dismissal and impression, each
 * given the ad that raised it.
 */
package ad.inflater.interstitial;

import ad.inflater.options.GenericAdInflaterListener;

public interface InterstitialAdInflaterListener extends GenericAdInflaterListener<GenericInterstitialAd> {

    void onAdClicked(GenericInterstitialAd ad);

    void onAdDismissed(GenericInterstitialAd ad);

    void onAdImpression(GenericInterstitialAd ad);

}
