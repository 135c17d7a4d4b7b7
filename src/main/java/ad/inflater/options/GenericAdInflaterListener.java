package ad.inflater.options;

import ad.inflater.Channel;
import ad.inflater.GenericAd;

/**
 * interface for listening to ad load events
 * @param <T> the ad type
 */
public interface GenericAdInflaterListener<T extends GenericAd> {
    void onAdLoaded(T ad);
    /**
     * Called with the failing channel, a reason text and a numeric code.
     */
    void onAdFailedToLoad(T ad, Channel ch, String reason , int code);
}
