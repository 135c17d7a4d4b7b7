/*
 * Final options type for the fan channel's native ads, made through create().
 */
package ad.inflater.channel.fan;

import ad.inflater.options.GenericOptions;

public final class FANNativeOptions extends GenericOptions {

    public static FANNativeOptions create() {
        return new FANNativeOptions();
    }

}
