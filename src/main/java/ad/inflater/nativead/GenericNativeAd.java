/*
 * Ties GenericAd's listener type to NativeAdInflaterListener, so each channel's native ad reports
 * through the same callbacks; the constructor only forwards its arguments.
 */
package ad.inflater.nativead;

import ad.inflater.GenericAd;
import ad.inflater.options.GenericOptions;

import android.content.Context;

public abstract class GenericNativeAd<G extends GenericOptions> extends GenericAd<G, NativeAdInflaterListener> {
    public GenericNativeAd(Context context, G options, NativeAdInflaterListener listener) {
        super(context, options, listener);
    }
}
