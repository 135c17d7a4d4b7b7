/*
 * Option type for Audience Network interstitials; create() returns a fresh instance.
 */
package ad.inflater.channel.fan;

import ad.inflater.options.GenericOptions;

public final class FANInterstitialOptions extends GenericOptions {

    public static FANInterstitialOptions create() {
        return new FANInterstitialOptions();
    }
}
