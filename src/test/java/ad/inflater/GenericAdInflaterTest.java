/*
 * Checks how InterstitialAdInflater tries its channels in the order the priority string gives,
 * skipping disabled options and falling back past a failing channel, and what it reports when it
 * is disabled or runs out of channels. The load helper builds an inflater, starts a load and idles
 * the main looper so that queued callbacks run before any assertion. Every listener callback
 * appends to the shared events list, and each test method checks that list as a whole.
 */
package ad.inflater;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import ad.inflater.channel.admob.AdMobInterstitialAd;
import ad.inflater.channel.admob.AdMobInterstitialOptions;
import ad.inflater.channel.fan.FANInterstitialOptions;
import ad.inflater.interstitial.GenericInterstitialAd;
import ad.inflater.interstitial.InterstitialAdInflater;
import ad.inflater.interstitial.InterstitialAdInflaterListenerImpl;

import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class GenericAdInflaterTest {

    /**
     * Events pile up across every load call in one test method, so an assertion lists the
     * callbacks of all inflaters built in that method, in the order they happened.
     */
    final List<String> events = new ArrayList<>();

    InterstitialAdInflater load(boolean enabled, String priority, String fanUnit, boolean fanEnabled, String adMobUnit) {
        InterstitialAdInflater.Builder builder = new InterstitialAdInflater.Builder(RuntimeEnvironment.getApplication());
        // A null adMobUnit leaves the AdMob options unset. An empty FAN unit is different: it is
        // still set, and that channel's load then fails.
        if (adMobUnit != null) {
            builder.setAdMobOptions(AdMobInterstitialOptions.create().setAdUnitId(adMobUnit));
        }
        InterstitialAdInflater inflater = builder.setEnabled(enabled)
                .setFANOptions(FANInterstitialOptions.create().setEnabled(fanEnabled).setAdUnitId(fanUnit))
                .setAdPriority(priority)
                .setListener(new InterstitialAdInflaterListenerImpl() {
                    @Override
                    public void onAdLoaded(GenericInterstitialAd ad) {
                        events.add("loaded " + ad.getChannel());
                    }

                    @Override
                    public void onAdFailedToLoad(GenericInterstitialAd ad, Channel channel, String message, int code) {
                        events.add("failed " + channel + " " + code);
                    }
                })
                .build();
        inflater.load();
        // Callbacks are posted to the main looper, so without idling it the events list and
        // isAdLoaded would not yet reflect the load.
        shadowOf(Looper.getMainLooper()).idle();
        return inflater;
    }

    @Test
    public void channelsAreTriedInPriorityOrderSkippingDisabledOptions() {
        // With "admob,fan" AdMob comes first and loads, so FAN is never tried; this adds the first
        // "loaded ADMOB" event.
        assertTrue(load(true, "admob,fan", "fan-it", true, "admob-it").ad instanceof AdMobInterstitialAd);
        // FAN comes first here, but its options are disabled, so the inflater skips it and loads
        // AdMob, which adds the second "loaded ADMOB" event.
        InterstitialAdInflater inflater = load(true, "fan,admob", "fan-it", false, "admob-it");
        assertEquals(Channel.ADMOB, inflater.getChannel());
        assertTrue(inflater.isAdLoaded());
        assertEquals("[loaded ADMOB, loaded ADMOB]", events.toString());
    }

    @Test
    public void failedChannelFallsBackToTheNextWithoutTellingTheListener() {
        // The empty FAN unit makes FAN fail, yet events holds only the AdMob success, so the
        // failure of a channel that has a successor reaches no callback.
        InterstitialAdInflater inflater = load(true, "fan,admob", "", true, "admob-it");
        assertEquals(Channel.ADMOB, inflater.getChannel());
        assertEquals("[loaded ADMOB]", events.toString());
    }

    @Test
    public void disabledInflaterAndNoChannelLeftReportTheirCodesAndTheLastChannelTried() {
        InterstitialAdInflater disabled = load(false, "fan,admob", "fan-it", true, "admob-it");
        assertNull(disabled.ad);
        // Enabled, with FAN empty and no AdMob options, FAN fails and no channel remains, so the
        // failure names FAN as the last channel tried, with code 100002. The disabled inflater
        // above reported a null channel with code 100001.
        load(true, "fan,admob", "", true, null);
        assertEquals("[failed null 100001, failed FAN 100002]", events.toString());
        assertFalse(disabled.isAdLoaded());
    }
}
