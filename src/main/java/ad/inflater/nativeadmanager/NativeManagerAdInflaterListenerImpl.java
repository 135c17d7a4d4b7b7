/*
 * Gives every native-manager callback an empty body, so a caller can subclass it and override only
 * the events it needs.
 */
package ad.inflater.nativeadmanager;

import ad.inflater.Channel;

public class NativeManagerAdInflaterListenerImpl implements NativeManagerAdInflaterListener {

    @Override
    public void onAdLoaded(GenericNativeManagerAd ad) {}

    @Override
    public void onAdFailedToLoad(GenericNativeManagerAd ad, Channel channel, String message, int errorCode) {}

    @Override
    public void onAdImpression(GenericNativeManagerAd ad) {

    }

    @Override
    public void onAdClicked(GenericNativeManagerAd ad) {

    }
}
