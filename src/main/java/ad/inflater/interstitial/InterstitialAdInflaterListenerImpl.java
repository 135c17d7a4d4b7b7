/*
 * Empty implementation of every interstitial callback, including inherited load success and
 * failure, so a caller can extend it and override only the events it handles.
 */
package ad.inflater.interstitial;

import ad.inflater.Channel;

public class InterstitialAdInflaterListenerImpl implements InterstitialAdInflaterListener {
    @Override
    public void onAdClicked(GenericInterstitialAd ad) {

    }

    @Override
    public void onAdDismissed(GenericInterstitialAd ad) {

    }

    @Override
    public void onAdImpression(GenericInterstitialAd ad) {

    }

    @Override
    public void onAdFailedToLoad(GenericInterstitialAd ad, Channel channel, String errorMessage, int statusCode) {

    }

    @Override
    public void onAdLoaded(GenericInterstitialAd ad) {

    }
}
