/*
 * Option type for Audience Network banners; create() returns a fresh instance with chainable
 * setters from GenericOptions.
 */
package ad.inflater.channel.fan;

import ad.inflater.options.GenericOptions;

public class FANBannerOptions extends GenericOptions<FANBannerOptions> {

    public static FANBannerOptions create() {
        return new FANBannerOptions();
    }

}
