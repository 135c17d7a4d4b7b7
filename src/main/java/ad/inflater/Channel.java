/*
 * Names the ad networks and, for each, the class names of its native, native options, ad mapper,
 * interstitial, interstitial options, native manager and native manager options types, read
 * through getters. GenericAdInflater keys its options map by these constants and tries them in the
 * order of its priority list. GenericAd records a constant from getChannel() and hands it back in
 * failure callbacks.
 */
package ad.inflater;

import ad.inflater.constant.Constant;

/**
 * Ad networks. getName() is the name used in priority strings such as "fan,admob"; the class names
 * are the ones the inflaters load by reflection.
 */
public enum Channel {
    /**
     * Declaration order is the default priority. GenericAdInflater and its Builder both start from
     * Channel.values(), so FAN is tried before ADMOB unless setAdPriority replaces the list.
     */
    FAN("fan", Constant.AD_INFLATER_CHANNEL_FAN_FAN_NATIVE_AD, Constant.AD_INFLATER_CHANNEL_FAN_FAN_NATIVE_OPTIONS,
            Constant.AD_INFLATER_CHANNEL_FAN_FAN_NATIVE_AD_MAPPER, Constant.AD_INFLATER_CHANNEL_FAN_FAN_INTERSTITIAL_AD,
            Constant.AD_INFLATER_CHANNEL_FAN_FAN_INTERSTITIAL_OPTIONS, Constant.AD_INFLATER_CHANNEL_FAN_FANNATIVE_MANAGER_AD,
            Constant.AD_INFLATER_CHANNEL_FAN_FANNATIVE_MANAGER_OPTIONS),
    ADMOB("admob", Constant.AD_INFLATER_CHANNEL_ADMOB_AD_MOB_NATIVE_AD, Constant.AD_INFLATER_CHANNEL_ADMOB_AD_MOB_NATIVE_OPTIONS,
            Constant.AD_INFLATER_CHANNEL_ADMOB_AD_MOB_NATIVE_AD_MAPPER, Constant.AD_INFLATER_CHANNEL_ADMOB_AD_MOB_INTERSTITIAL_AD,
            Constant.AD_INFLATER_CHANNEL_ADMOB_AD_MOB_INTERSTITIAL_OPTIONS, Constant.AD_INFLATER_CHANNEL_ADMOB_AD_MOB_NATIVE_MANAGER_AD,
            Constant.AD_INFLATER_CHANNEL_ADMOB_AD_MOB_NATIVE_MANAGER_OPTIONS);

    /**
     * setAdPriority matches this with equalsIgnoreCase against each trimmed token of the
     * comma-separated string. For example, "Admob , FAN" yields [ADMOB, FAN]. A token that matches
     * no name adds nothing.
     */
    public final String name;
    public final String nativeClassName;
    public final String nativeOptionsClassName;
    public final String adMapperClassName;
    public final String interstitialClassName;
    public final String interstitialOptionsClassName;
    public final String nativeManagerClassName;
    public final String nativeManagerOptionsClassName;

    /**
     * Every parameter is a String, so swapping two arguments in a constant above still compiles.
     * Keep each constant's arguments in the order of this parameter list.
     */
    Channel(String name, String nativeClassName, String nativeOptionsClassName, String adMapperClassName,
            String interstitialClassName, String interstitialOptionsClassName,
            String nativeManagerClassName, String nativeManagerOptionsClassName) {
        this.name = name;
        this.nativeClassName = nativeClassName;
        this.nativeOptionsClassName = nativeOptionsClassName;
        this.adMapperClassName = adMapperClassName;
        this.interstitialClassName = interstitialClassName;
        this.interstitialOptionsClassName = interstitialOptionsClassName;
        this.nativeManagerClassName = nativeManagerClassName;
        this.nativeManagerOptionsClassName = nativeManagerOptionsClassName;
    }

    public String getName() {
        return name;
    }

    public String getNativeClassName() {
        return nativeClassName;
    }

    public String getNativeOptionsClassName() {
        return nativeOptionsClassName;
    }

    public String getAdMapperClassName() {
        return adMapperClassName;
    }

    public String getInterstitialClassName() {
        return interstitialClassName;
    }

    public String getInterstitialOptionsClassName() {
        return interstitialOptionsClassName;
    }

    public String getNativeManagerClassName() {
        return nativeManagerClassName;
    }

    public String getNativeManagerOptionsClassName() {
        return nativeManagerOptionsClassName;
    }
}
