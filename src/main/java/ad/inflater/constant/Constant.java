/*
 * Shared string constants: two-letter type codes for each ad format, and fully qualified names of
 * channel ad, options and mapper classes, grouped by channel. Because they are strings, naming a
 * channel class here needs no compile-time dependency on it. InterstitialAdInflater uses
 * INTERSTITIAL both as its type and as the prefix of its logged event names.
 */
package ad.inflater.constant;

/**
 * Being static final strings, these are compile-time constants inlined into callers, so changing a
 * value requires recompiling the code that reads it.
 */
public class Constant {

    public static final String ADS = "ads";

    /**
     * Two-letter codes for banner, interstitial, native, native-manager and appwall; INTERSTITIAL
     * yields event prefixes such as "it_" or, with the channel shown, the channel name followed by
     * "_it_".
     */
    public static final String BANNER = "bn";
    public static final String INTERSTITIAL = "it";
    public static final String NATIVE = "nt";
    public static final String NATIVE_MANAGER = "nm";
    public static final String APPWALL = "aw";

    /*AdMob*/
    public static final String AD_INFLATER_CHANNEL_ADMOB_AD_MOB_CONFIGURATION = "ad.inflater.channel.admob.AdMobConfiguration";

    /**
     * Each value must spell the target's package and simple name exactly; the compiler does not
     * check it, so a typo or a renamed class only surfaces when the name is resolved at run time.
     */
    public static final String AD_INFLATER_CHANNEL_ADMOB_AD_MOB_NATIVE_AD = "ad.inflater.channel.admob.AdMobNativeAd";
    public static final String AD_INFLATER_CHANNEL_ADMOB_AD_MOB_NATIVE_OPTIONS = "ad.inflater.channel.admob.AdMobNativeOptions";
    public static final String AD_INFLATER_CHANNEL_ADMOB_AD_MOB_NATIVE_AD_MAPPER = "ad.inflater.channel.admob.AdMobNativeAdMapper";

    public static final String AD_INFLATER_CHANNEL_ADMOB_AD_MOB_BANNER_AD = "ad.inflater.channel.admob.AdMobBannerAd";
    public static final String AD_INFLATER_CHANNEL_ADMOB_AD_MOB_BANNER_OPTIONS = "ad.inflater.channel.admob.AdMobBannerOptions";

    public static final String AD_INFLATER_CHANNEL_ADMOB_AD_MOB_INTERSTITIAL_AD = "ad.inflater.channel.admob.AdMobInterstitialAd";
    public static final String AD_INFLATER_CHANNEL_ADMOB_AD_MOB_INTERSTITIAL_OPTIONS = "ad.inflater.channel.admob.AdMobInterstitialOptions";

    public static final String AD_INFLATER_CHANNEL_ADMOB_AD_MOB_NATIVE_MANAGER_AD = "ad.inflater.channel.admob.AdMobNativeManagerAd";
    public static final String AD_INFLATER_CHANNEL_ADMOB_AD_MOB_NATIVE_MANAGER_OPTIONS = "ad.inflater.channel.admob.AdMobNativeManagerOptions";

    /*MoPub*/
    public static final String AD_INFLATER_CHANNEL_MOPUB_MO_PUB_CONFIGURATION = "ad.inflater.channel.mopub.MoPubConfiguration";

    /**
     * MoPub defines native and interstitial entries but, unlike AdMob and FAN, no banner or
     * native-manager entries.
     */
    public static final String AD_INFLATER_CHANNEL_MOPUB_MO_PUB_NATIVE_AD = "ad.inflater.channel.mopub.MoPubNativeAd";
    public static final String AD_INFLATER_CHANNEL_MOPUB_MO_PUB_NATIVE_OPTIONS = "ad.inflater.channel.mopub.MoPubNativeOptions";
    public static final String AD_INFLATER_CHANNEL_MOPUB_MO_PUB_NATIVE_AD_MAPPER = "ad.inflater.channel.mopub.MoPubNativeAdMapper";

    public static final String AD_INFLATER_CHANNEL_MOPUB_MO_PUB_INTERSTITIAL_AD = "ad.inflater.channel.mopub.MoPubInterstitialAd";
    public static final String AD_INFLATER_CHANNEL_MOPUB_MO_PUB_INTERSTITIAL_OPTIONS = "ad.inflater.channel.mopub.MoPubInterstitialOptions";

    /*FAN*/
    public static final String AD_INFLATER_CHANNEL_FAN_FANCONFIGURATION = "ad.inflater.channel.fan.FANConfiguration";

    /**
     * FAN has the fullest set here; the native-options and native-manager names match
     * FANNativeOptions, FANNativeManagerAd and FANNativeManagerOptions in that package.
     */
    public static final String AD_INFLATER_CHANNEL_FAN_FAN_NATIVE_AD = "ad.inflater.channel.fan.FANNativeAd";
    public static final String AD_INFLATER_CHANNEL_FAN_FAN_NATIVE_OPTIONS = "ad.inflater.channel.fan.FANNativeOptions";
    public static final String AD_INFLATER_CHANNEL_FAN_FAN_NATIVE_AD_MAPPER = "ad.inflater.channel.fan.FANNativeAdMapper";

    public static final String AD_INFLATER_CHANNEL_FAN_FAN_BANNER_AD = "ad.inflater.channel.fan.FANBannerAd";
    public static final String AD_INFLATER_CHANNEL_FAN_FAN_BANNER_OPTIONS = "ad.inflater.channel.fan.FANBannerOptions";

    public static final String AD_INFLATER_CHANNEL_FAN_FAN_INTERSTITIAL_AD = "ad.inflater.channel.fan.FANInterstitialAd";
    public static final String AD_INFLATER_CHANNEL_FAN_FAN_INTERSTITIAL_OPTIONS = "ad.inflater.channel.fan.FANInterstitialOptions";

    public static final String AD_INFLATER_CHANNEL_FAN_FANNATIVE_MANAGER_AD = "ad.inflater.channel.fan.FANNativeManagerAd";
    public static final String AD_INFLATER_CHANNEL_FAN_FANNATIVE_MANAGER_OPTIONS = "ad.inflater.channel.fan.FANNativeManagerOptions";

    /*Unity*/
    public static final String AD_INFLATER_CHANNEL_UNITY_UNITY_INTERSTITIAL_AD = "ad.inflater.channel.unity.UnityInterstitialAd";
    /**
     * Unity has only interstitial entries.
     */
    public static final String AD_INFLATER_CHANNEL_UNITY_UNITY_INTERSTITIAL_OPTIONS = "ad.inflater.channel.unity.UnityInterstitialOptions";

    /*DFP*/
    public static final String AD_INFLATER_CHANNEL_DFP_DFP_NATIVE_AD = "ad.inflater.channel.dfp.DfpNativeAd";
    /**
     * DFP has native and interstitial entries, with a mapper for native, like the other channels
     * that list native ads.
     */
    public static final String AD_INFLATER_CHANNEL_DFP_DFP_NATIVE_OPTIONS = "ad.inflater.channel.dfp.DfpNativeOptions";
    public static final String AD_INFLATER_CHANNEL_DFP_DFP_NATIVE_AD_MAPPER = "ad.inflater.channel.dfp.DfpNativeAdMapper";

    public static final String AD_INFLATER_CHANNEL_DFP_DFP_INTERSTITIAL_AD = "ad.inflater.channel.dfp.DfpInterstitialAd";
    public static final String AD_INFLATER_CHANNEL_DFP_DFP_INTERSTITIAL_OPTIONS = "ad.inflater.channel.dfp.DfpInterstitialOptions";
}
