/*
 * Leaves all four native ad callbacks empty, so a caller can subclass it and override only the
 * ones it needs.
 */
package ad.inflater.nativead;

import ad.inflater.Channel;

public class NativeAdInflaterListenerImpl implements NativeAdInflaterListener {
    @Override
    public void onAdClicked(GenericNativeAd ad) {
    }

    @Override
    public void onAdFailedToLoad(GenericNativeAd ad, Channel channel, String message, int code) {
    }

    @Override
    public void onAdImpression(GenericNativeAd ad) {
    }

    @Override
    public void onAdLoaded(GenericNativeAd ad) {
    }
}
