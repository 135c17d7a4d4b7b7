/*
 * Follows MainActivity's home native ad through three loads on the same view. The first load, on
 * resume, maps a FAN ad into a NativeAdLayout with INFEED_3_NEW's border. A reload with an empty
 * FAN unit shows the shimmer placeholder and then maps an AdMob ad into a UnifiedNativeAdView. A
 * resume with both units empty hides the view. Options are edited in place through
 * nativeAdInflater.options between the steps, so each later load uses the changed unit ids.
 */
package ad.inflater.nativead;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import ad.inflater.Channel;

import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;

import app.vpn.controllers.VpnStub;
import app.vpn.pref.VpnPref;

import com.brasavan.sdk.sub.util.PremiumConfig;
import com.facebook.ads.NativeAdLayout;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;

import fast.unblockproxy.secureconnect.vpn.R;
import fast.unblockproxy.secureconnect.vpn.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * MainActivity's home native ad.
 */
@RunWith(RobolectricTestRunner.class)
public class NativeAdInflaterTest {

    @Test
    public void homeAdMapsByPriorityFallsBackAndHidesWhenAllChannelsFail() {
        // Resets the shared singletons so that MainActivity starts from fresh state whatever ran
        // before in the same run.
        VpnStub.vpnStub = null;
        VpnPref.instance = null;
        PremiumConfig.instance = null;
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        NativeAdInflaterView view = main.findViewById(R.id.layout_ad);

        // onResume loaded the ad (the controller idles the main looper) through the FAN mapper
        assertEquals(View.VISIBLE, view.getVisibility());
        // The title the test expects is the configured FAN unit id.
        assertEquals("YOUR_FAN_HOME_NATIVE_PLACEMENT_ID", view.getAdTitle().getText().toString());
        // The ad's container being a NativeAdLayout is how the test tells that the FAN mapper was
        // used.
        assertTrue(view.getChildAt(0) instanceof NativeAdLayout);
        // border options of INFEED_3_NEW
        assertEquals(5, view.getStrokeWidth());
        assertEquals(main.getResources().getColor(R.color.colorPrimaryDark), view.getStrokeColor());

        // no FAN ad: the view shimmers, then AdMob's ad comes through its own mapper
        main.nativeAdInflater.options.get(Channel.FAN).setAdUnitId("");
        main.nativeAdInflater.reload();
        int shimmer = main.getResources().getColor(R.color.ad_inflater_color_shimmer);
        // The shimmer colour is checked before idling: reload paints the placeholder at once, and
        // the ad arrives only when queued callbacks run.
        assertEquals(shimmer, ((ColorDrawable) view.getAdTitle().getBackground()).getColor());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("YOUR_ADMOB_HOME_NATIVE_UNIT_ID", view.getAdTitle().getText().toString());
        assertTrue(view.getChildAt(0) instanceof UnifiedNativeAdView);
        // getChannel reports the channel that finally loaded, not the first one tried.
        assertEquals(Channel.ADMOB, main.nativeAdInflater.getChannel());

        // no ad at all: the reload on resume hides the view
        main.nativeAdInflater.options.get(Channel.ADMOB).setAdUnitId("");
        // Pause then resume triggers the reload, and idling lets both channels fail before the
        // visibility check.
        controller.pause().resume();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, view.getVisibility());
    }
}
