package ad.inflater.channel.admob;

/**
 * Options for an AdMob interstitial. create() is the entry point for a setter chain.
 */
public class AdMobInterstitialOptions extends AdMobOptions<AdMobInterstitialOptions> {

    public static AdMobInterstitialOptions create() {
        return new AdMobInterstitialOptions();
    }
}
