/*
 * Holds the settings a splash activity reads: the main activity class, the preferred ad type, and
 * unbuilt native and interstitial ad builders. They are set through chained setters that return
 * this. A null builder means that kind of ad is never loaded.
 */
package com.brasavan.splashad;

import ad.inflater.interstitial.InterstitialAdInflater;
import ad.inflater.nativead.NativeAdInflater;

public class SplashOptions {
    public enum Type {
        INTERSTITIAL("it"),
        NATIVE("nt"),
        REWARDED("rw");

        /**
         * Short code per type, returned by value(); BaseSplashAdActivity acts only on INTERSTITIAL
         * and NATIVE.
         */
        public String code;

        Type(String code) {
            this.code = code;
        }

        public String value() {
            return code;
        }
    }

    /**
     * Target of the launch intent; while null, the splash only closes.
     */
    public Class mainClass;
    public Type splashType;
    public NativeAdInflater.Builder nativeAdOptions;
    public InterstitialAdInflater.Builder interstitialAdOptions;

    public static SplashOptions create(){
        return new SplashOptions();
    }

    public InterstitialAdInflater.Builder getInterstitialAdOptions() {
        return interstitialAdOptions;
    }

    public Class getMainClass() {
        return mainClass;
    }

    public NativeAdInflater.Builder getNativeAdOptions() {
        return nativeAdOptions;
    }

    public Type getType() {
        return splashType;
    }

    public SplashOptions setInterstitialAdOptions(InterstitialAdInflater.Builder interstitialAdOptions) {
        this.interstitialAdOptions = interstitialAdOptions;
        return this;
    }

    public SplashOptions setMainClass(Class mainClass) {
        this.mainClass = mainClass;
        return this;
    }

    public SplashOptions setNativeAdOptions(NativeAdInflater.Builder nativeAdOptions) {
        this.nativeAdOptions = nativeAdOptions;
        return this;
    }

    public SplashOptions setSplashType(Type splashType) {
        this.splashType = splashType;
        return this;
    }
}
