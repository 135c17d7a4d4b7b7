/*
 * Adds click and impression callbacks to the generic load callbacks for native ads.
 */
package ad.inflater.nativead;

import ad.inflater.options.GenericAdInflaterListener;

public interface NativeAdInflaterListener extends GenericAdInflaterListener<GenericNativeAd> {
    void onAdClicked(GenericNativeAd ad);

    void onAdImpression(GenericNativeAd ad);
}
