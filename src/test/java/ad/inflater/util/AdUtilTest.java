/*
 * Covers DrawableUtil's colour darkening and pressed-state selector, and AdDestroyer's teardown of
 * several inflaters. darkenColor scales each RGB channel by the factor, caps it at 255 and keeps
 * the alpha. makeSelector pairs a darkened pressed state with the plain colour at a shared corner
 * radius. The destroyer test loads a real interstitial and passes it along with a null and three
 * recording inflaters, the second of which throws, to show where destruction stops.
 */
package ad.inflater.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import ad.inflater.GenericAd;
import ad.inflater.GenericAdInflater;
import ad.inflater.channel.admob.AdMobInterstitialOptions;
import ad.inflater.interstitial.InterstitialAdInflater;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AdUtilTest {

    @Test
    public void selectorDrawsThePressedStateDarker() {
        // 0.8 times 200, 100 and 50 gives 160, 80 and 40; the alpha of 128 is unchanged.
        assertEquals(Color.argb(128, 160, 80, 40), DrawableUtil.darkenColor(Color.argb(128, 200, 100, 50), 0.8f));
        // 1.5 times 200 is 300, which is capped to 255; 100 and 50 become 150 and 75, and the
        // alpha stays 255.
        assertEquals(Color.argb(255, 255, 150, 75), DrawableUtil.darkenColor(Color.argb(255, 200, 100, 50), 1.5f));

        int color = Color.rgb(100, 150, 200);
        StateListDrawable selector = DrawableUtil.makeSelector(color, 12f);
        selector.setState(new int[]{android.R.attr.state_pressed});
        GradientDrawable pressed = (GradientDrawable) selector.getCurrent();
        // The pressed colour is the base darkened by 0.8: 100, 150 and 200 become 80, 120 and 160.
        assertEquals(Color.rgb(80, 120, 160), pressed.getColor().getDefaultColor());
        assertEquals(12f, pressed.getCornerRadius(), 0f);
        // A state without pressed selects the item that holds the unmodified colour.
        selector.setState(new int[]{android.R.attr.state_enabled});
        assertEquals(color, ((GradientDrawable) selector.getCurrent()).getColor().getDefaultColor());
    }

    @Test
    public void destroyerDestroysEachInflaterUntilOneThrows() {
        InterstitialAdInflater loaded = new InterstitialAdInflater.Builder(RuntimeEnvironment.getApplication())
                .setAdMobOptions(AdMobInterstitialOptions.create().setAdUnitId("admob-it"))
                .setAdPriority("admob")
                .build();
        loaded.load();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(loaded.isAdLoaded());

        List<String> destroyed = new ArrayList<>();
        // The null entry is accepted. "a" and "b" are destroyed, "b" throws, and "c" is never
        // reached. The exception does not escape destroy, and the loaded inflater ahead of them
        // has its ad cleared.
        AdDestroyer.destroy(loaded, null, recording("a", false, destroyed), recording("b", true, destroyed),
                recording("c", false, destroyed));
        assertNull(loaded.ad);
        assertFalse(loaded.isAdLoaded());
        assertEquals("[a, b]", destroyed.toString());
    }

    /**
     * Builds an inflater that records its name on destroy and throws there when fails is set.
     * createAd returns null because this inflater is never loaded.
     */
    static GenericAdInflater recording(String name, boolean fails, List<String> destroyed) {
        return new GenericAdInflater(RuntimeEnvironment.getApplication()) {
            @Override
            public String getType() {
                return name;
            }

            @Override
            public String getEventPrefix(boolean showChannel) {
                return name;
            }

            @Override
            public GenericAd createAd() {
                return null;
            }

            @Override
            public void destroy() {
                destroyed.add(name);
                if (fails) {
                    throw new IllegalStateException(name);
                }
            }
        };
    }
}
