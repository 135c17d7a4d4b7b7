/*
 * Builds the options that BaseSplashAdActivity reads: an interstitial-type splash that leads on to
 * MainActivity. For non-subscribers it also supplies native and interstitial ad settings, using
 * the splash ad unit ids from Constant and the AdMob test devices from AdUtil. willSkipAd decides
 * this here and is also exposed to the base class.
 */
package fast.unblockproxy.secureconnect.vpn;

import ad.inflater.channel.admob.AdMobInterstitialOptions;
import ad.inflater.channel.admob.AdMobNativeOptions;
import ad.inflater.channel.fan.FANInterstitialOptions;
import ad.inflater.channel.fan.FANNativeOptions;
import ad.inflater.interstitial.InterstitialAdInflater;
import ad.inflater.nativead.NativeAdInflater;

import com.brasavan.sdk.sub.util.PremiumConfig;
import com.brasavan.splashad.BaseSplashAdActivity;
import com.brasavan.splashad.SplashOptions;

import fast.unblockproxy.secureconnect.vpn.activity.MainActivity;
import fast.unblockproxy.secureconnect.vpn.ad.AdUtil;
import fast.unblockproxy.secureconnect.vpn.ad.Constant;

/**
 * Launcher: the agreement on a first start, then the splash ad or MainActivity. Subscribers get
 * no splash ad.
 */
public class SplashActivity extends BaseSplashAdActivity {

    @Override
    public SplashOptions initSplashOptions() {
        SplashOptions options = SplashOptions.create()
                .setSplashType(SplashOptions.Type.INTERSTITIAL)
                .setMainClass(MainActivity.class);
        // For a subscriber the options carry no ad settings at all, only the splash type and the
        // main screen.
        if (willSkipAd()) {
            return options;
        }
        // Both inflaters are enabled with the same priority string, listing FAN before AdMob, and
        // each AdMob request also carries the test device list.
        return options
                .setNativeAdOptions(new NativeAdInflater.Builder(this)
                        .setEnabled(true)
                        .setAdMobOptions(AdMobNativeOptions.create()
                                .setEnabled(true)
                                .setAdUnitId(Constant.ADMOB_NT_SPLASH)
                                .setDeviceList(AdUtil.testDeviceList()))
                        .setFANOptions(FANNativeOptions.create()
                                .setEnabled(true)
                                .setAdUnitId(Constant.FAN_NT_SPLASH))
                        .setAdPriority("fan,admob"))
                .setInterstitialAdOptions(new InterstitialAdInflater.Builder(this)
                        .setEnabled(true)
                        .setAdMobOptions(AdMobInterstitialOptions.create()
                                .setEnabled(true)
                                .setAdUnitId(Constant.ADMOB_IT_SPLASH)
                                .setDeviceList(AdUtil.testDeviceList()))
                        .setFANOptions(FANInterstitialOptions.create()
                                .setEnabled(true)
                                .setAdUnitId(Constant.FAN_IT_SPLASH))
                        .setAdPriority("fan,admob"));
    }

    @Override
    public boolean willSkipAd() {
        // Reads the subscription state from PremiumConfig on every call instead of caching it.
        return PremiumConfig.get(this).isSubscribed();
    }
}
