/*
 * Base AdMob options that add a test device list; the type parameter A lets inherited setters
 * return the subclass for chaining.
 */
package ad.inflater.channel.admob;

import ad.inflater.options.GenericOptions;

import java.util.ArrayList;
import java.util.List;

public class AdMobOptions<A extends AdMobOptions> extends GenericOptions<A> {

    public List<String> deviceList = new ArrayList<>();

    public List<String> getDeviceList() {
        return deviceList;
    }

    public A setDeviceList(List<String> deviceList) {
        this.deviceList = deviceList;
        // Unchecked cast, which holds only when A is the concrete subclass, as in
        // AdMobNativeOptions.
        return (A) this;
    }
}
