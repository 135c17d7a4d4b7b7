/*
 * Options for the AdMob native ad manager, built fluently: each setter returns this, so calls
 * chain after create(). deviceList defaults to an empty list, which AdMobNativeManagerAd reads to
 * add test devices, and both enable flags default to true.
 */
package ad.inflater.channel.admob;

import ad.inflater.options.GenericNativeManagerOptions;

import java.util.Collections;
import java.util.List;

public class AdMobNativeManagerOptions extends GenericNativeManagerOptions<AdMobNativeManagerOptions> {

    public boolean enabledAppInstall = true, enabledContent = true;
    /**
     * Collections.emptyList() is immutable, so replace it through setDeviceList rather than adding
     * to it.
     */
    public List<String> deviceList = Collections.emptyList();

    public static AdMobNativeManagerOptions create() {
        return new AdMobNativeManagerOptions();
    }

    public List<String> getDeviceList() {
        return deviceList;
    }

    public boolean isEnabledAppInstall() {
        return enabledAppInstall;
    }

    public boolean isEnabledContent() {
        return enabledContent;
    }

    public AdMobNativeManagerOptions setDeviceList(List<String> deviceList) {
        this.deviceList = deviceList;
        return this;
    }

    public AdMobNativeManagerOptions setEnabledAppInstall(boolean enabledAppInstall) {
        this.enabledAppInstall = enabledAppInstall;
        return this;
    }

    public AdMobNativeManagerOptions setEnabledContent(boolean enabledContent) {
        this.enabledContent = enabledContent;
        return this;
    }
}
