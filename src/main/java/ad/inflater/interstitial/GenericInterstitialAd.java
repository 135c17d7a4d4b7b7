/*
 * Base for channel interstitial ads, fixing the listener type to InterstitialAdInflaterListener
 * and requiring subclasses to implement show().
 */
package ad.inflater.interstitial;

import ad.inflater.GenericAd;
import ad.inflater.options.GenericOptions;

import android.content.Context;

public abstract class GenericInterstitialAd<G extends GenericOptions> extends GenericAd<G, InterstitialAdInflaterListener> {

    public GenericInterstitialAd(Context context, G options, InterstitialAdInflaterListener listener) {
        super(context, options, listener);
    }

    public abstract void show();

}
