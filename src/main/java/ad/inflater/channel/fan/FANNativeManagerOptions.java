/*
 * Options for FANNativeManagerAd, made through create(); getAdNum and getAdUnitId come from the
 * generic base.
 */
package ad.inflater.channel.fan;

import ad.inflater.options.GenericNativeManagerOptions;

public class FANNativeManagerOptions extends GenericNativeManagerOptions<FANNativeManagerOptions> {

    public static FANNativeManagerOptions create() {
        return new FANNativeManagerOptions();
    }

}
