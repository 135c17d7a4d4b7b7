package ad.inflater.banner;

import ad.inflater.GenericAd;
import ad.inflater.options.GenericOptions;

import android.content.Context;

/**
 * Base of the banner ads of every channel; their events go to a BannerAdInflaterListener.
 */
public abstract class GenericBannerAd<G extends GenericOptions> extends GenericAd<G, BannerAdInflaterListener> {

    public GenericBannerAd(Context context, G options, BannerAdInflaterListener listener) {
        super(context, options, listener);
    }
}
