/*
 * Option set for single AdMob native ads; create() returns a fresh instance whose setters chain
 * with this type.
 */
package ad.inflater.channel.admob;

public class AdMobNativeOptions extends AdMobOptions<AdMobNativeOptions> {

    public static AdMobNativeOptions create() {
        return new AdMobNativeOptions();
    }
}
