/*
 * Checks that NativeManagerAdInflater requests several native ads at once and hands them out
 * wrapped as NativeAdInflater objects. For each Channel, load builds an inflater whose priority
 * string is only that channel's name and asks for three ads. The static loads counter, reset on
 * every call, counts listener callbacks. Each wrapped ad carries the channel and the placement
 * name. Mapped into an INFEED_3_NEW view, each shows a title built from the channel name, "-feed"
 * and its 1-based position.
 */
package ad.inflater.nativeadmanager;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import ad.inflater.Channel;
import ad.inflater.channel.admob.AdMobNativeManagerOptions;
import ad.inflater.channel.fan.FANNativeManagerOptions;
import ad.inflater.nativead.NativeAdInflater;
import ad.inflater.nativead.NativeAdInflaterView;
import ad.inflater.nativead.template.NativeTemplate;

import android.app.Activity;
import android.os.Looper;

import fast.unblockproxy.secureconnect.vpn.ad.NativeAdInflaterViewListenerImpl;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NativeManagerAdInflaterTest {

    /**
     * Static so the anonymous listener can increment it. load resets it, so it counts callbacks
     * for the latest inflater only.
     */
    static int loads;

    static NativeManagerAdInflater load(Activity activity, String priority) {
        loads = 0;
        NativeManagerAdInflater inflater = new NativeManagerAdInflater.Builder(activity)
                .setAdPlacementName("feed")
                .setFANOptions(FANNativeManagerOptions.create().setAdNum(3).setAdUnitId("fan-feed"))
                .setAdMobOptions(AdMobNativeManagerOptions.create().setAdNum(3).setAdUnitId("admob-feed"))
                .setAdPriority(priority)
                .setListener(new NativeManagerAdInflaterListenerImpl() {
                    @Override
                    public void onAdLoaded(GenericNativeManagerAd ad) {
                        loads++;
                    }
                })
                .build();
        inflater.load();
        shadowOf(Looper.getMainLooper()).idle();
        return inflater;
    }

    @Test
    public void severalAdsInOneRequestEachWrappedInANativeAdInflater() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        for (Channel channel : Channel.values()) {
            NativeManagerAdInflater inflater = load(activity, channel.getName());
            // one load callback for the whole batch
            assertEquals(1, loads);
            List<NativeAdInflater> ads = inflater.getNativeAdList();
            assertEquals(3, ads.size());
            for (int i = 0; i < 3; i++) {
                NativeAdInflater ad = ads.get(i);
                assertEquals(channel, ad.getChannel());
                assertEquals("feed", ad.getAdPlacementName());
                // each wrapped ad maps into a template through its channel's mapper
                NativeAdInflaterView view = new NativeAdInflaterView(activity);
                view.setTemplateStyle(NativeTemplate.INFEED_3_NEW, new NativeAdInflaterViewListenerImpl());
                // mapView is called directly with the wrapper's own ad object, without a load on
                // the wrapper.
                ad.mapView(ad.ad, view);
                // For the third ad, i is 2, so the expected title is the channel name followed by
                // "-feed #3".
                assertEquals(channel.getName() + "-feed #" + (i + 1), view.getAdTitle().getText().toString());
            }
        }
    }
}
