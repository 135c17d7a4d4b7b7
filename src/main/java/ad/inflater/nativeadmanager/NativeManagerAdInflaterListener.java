/*
 * Callbacks for a native-manager ad, adding impression and click events to the generic load and
 * failure events.
 */
package ad.inflater.nativeadmanager;

import ad.inflater.options.GenericAdInflaterListener;

public interface NativeManagerAdInflaterListener extends GenericAdInflaterListener<GenericNativeManagerAd> {
    void onAdImpression(GenericNativeManagerAd ad);
    void onAdClicked(GenericNativeManagerAd ad);
}
