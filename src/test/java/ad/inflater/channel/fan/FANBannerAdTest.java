/*
 * Runs FANBannerAd through load, impression, click and failure against one recording listener. A
 * load with an ad unit shows an ad view sized to 50 dp, and clicking that view records a click. A
 * second banner with no unit id fails, and the final assertion checks the order of all callbacks
 * from both banners.
 */
package ad.inflater.channel.fan;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import ad.inflater.Channel;
import ad.inflater.banner.BannerAdInflaterListener;
import ad.inflater.banner.GenericBannerAd;

import android.app.Activity;
import android.os.Looper;
import android.view.View;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FANBannerAdTest {

    final List<String> events = new ArrayList<>();

    /**
     * One listener serves both banners, so events keeps the callbacks of the whole test in arrival
     * order.
     */
    final BannerAdInflaterListener listener = new BannerAdInflaterListener() {
        @Override
        public void onAdLoaded(GenericBannerAd ad) {
            events.add("loaded");
        }

        @Override
        public void onAdFailedToLoad(GenericBannerAd ad, Channel channel, String reason, int code) {
            events.add("failed " + channel + " " + code);
        }

        @Override
        public void onAdClicked(GenericBannerAd ad) {
            events.add("clicked");
        }

        @Override
        public void onAdImpression(GenericBannerAd ad) {
            events.add("impression");
        }
    };

    @Test
    public void bannerReportsLoadImpressionClickAndFailure() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FANBannerAd banner = new FANBannerAd(activity, FANBannerOptions.create().setAdUnitId("fan-banner"), listener);
        banner.load();
        shadowOf(Looper.getMainLooper()).idle();
        // The banner's container holds the loaded ad view as its first child.
        View shown = banner.getAdView().getChildAt(0);
        // The expected height is 50 dp scaled by display density and rounded; at density 1.5 that
        // is 75 pixels.
        assertEquals(Math.round(50 * activity.getResources().getDisplayMetrics().density), shown.getLayoutParams().height);
        shown.performClick();

        // Options with no ad unit id make this load fail, which is reported as channel FAN with
        // code 1001.
        new FANBannerAd(activity, FANBannerOptions.create(), listener).load();
        shadowOf(Looper.getMainLooper()).idle();
        // The impression is already recorded before performClick, and the second banner's failure
        // comes last.
        assertEquals(Arrays.asList("loaded", "impression", "clicked", "failed FAN 1001"), events);
    }
}
