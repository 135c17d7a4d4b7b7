/*
 * Exercises the two interstitials shown from app screens: MainActivity's server-list button and
 * SplashActivity's startup ad. Each test clears the shared singletons, builds the activity with
 * Robolectric and idles the main looper so that ad loads complete. showAndClose takes the next
 * started intent, checks that it targets AudienceNetworkActivity, builds that activity, clicks its
 * first child if asked and then clicks its second child. After the ad closes, the next started
 * intent shows where the app navigated.
 */
package ad.inflater.interstitial;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;

import app.vpn.controllers.VpnStub;
import app.vpn.pref.VpnPref;

import com.brasavan.sdk.sub.util.PremiumConfig;
import com.facebook.ads.AudienceNetworkActivity;

import fast.unblockproxy.secureconnect.vpn.R;
import fast.unblockproxy.secureconnect.vpn.SplashActivity;
import fast.unblockproxy.secureconnect.vpn.activity.MainActivity;
import fast.unblockproxy.secureconnect.vpn.activity.ServerListActivity;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * The select_country and splash interstitials.
 */
@RunWith(RobolectricTestRunner.class)
public class InterstitialAdInflaterTest {

    @Before
    public void resetSingletons() {
        // Static singletons survive between test methods in the same run; clearing them makes each
        // test start from fresh VpnStub, VpnPref and PremiumConfig state.
        VpnStub.vpnStub = null;
        VpnPref.instance = null;
        PremiumConfig.instance = null;
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static String next(Activity activity) {
        // getNextStartedActivity removes the intent from the shadow's queue, so each call consumes
        // one started activity.
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }

    /**
     * Opens the ad screen the stand-in was asked for; clicks its text when asked, then closes it.
     */
    static void showAndClose(Activity from, boolean click) {
        // Taking this intent also removes it, so the later next() call sees only what was started
        // after the ad.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(AudienceNetworkActivity.class.getName(), intent.getComponent().getClassName());
        // The content root holds one view group. In it, child 0 is the clickable text and child 1
        // closes the screen.
        ViewGroup content = (ViewGroup) ((ViewGroup) Robolectric.buildActivity(AudienceNetworkActivity.class, intent)
                .setup().get().findViewById(android.R.id.content)).getChildAt(0);
        if (click) {
            content.getChildAt(0).performClick();
        }
        content.getChildAt(1).performClick();
    }

    @Test
    public void selectCountryAdShowsAndItsDismissalOpensTheServerList() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        List<String> events = new ArrayList<>();
        main.interstitialAdInflater.setListener(new InterstitialAdInflaterListenerImpl() {
            @Override
            public void onAdLoaded(GenericInterstitialAd ad) {
                events.add("loaded");
            }

            @Override
            public void onAdClicked(GenericInterstitialAd ad) {
                events.add("clicked");
            }

            @Override
            public void onAdDismissed(GenericInterstitialAd ad) {
                events.add("dismissed");
            }
        });

        // not loaded yet: the list opens at once and the ad loads
        main.findViewById(R.id.layout_server_list).performClick();
        // The first tap, made before any ad has loaded, opens ServerListActivity directly and
        // starts the load; idling then completes it.
        assertEquals(ServerListActivity.class.getName(), next(main));
        idle();
        assertTrue(main.interstitialAdInflater.isAdLoaded());

        main.findViewById(R.id.layout_server_list).performClick();
        // Pause and resume bracket the ad screen as if it covered MainActivity, and the
        // server-list intent is checked only after the resume.
        controller.pause();
        showAndClose(main, true);
        controller.resume();
        assertEquals(ServerListActivity.class.getName(), next(main));
        // The events list shows one load, a click on the ad text, then its dismissal, in that
        // order.
        assertEquals(Arrays.asList("loaded", "clicked", "dismissed"), events);
    }

    @Test
    public void splashAdShowsWhenLoadedAndItsDismissalOpensMain() {
        // The EULA acceptance is stored before SplashActivity is built, so the splash runs the
        // accepted-agreement path.
        RuntimeEnvironment.getApplication().getSharedPreferences("app_eula", 0).edit()
                .putBoolean("user_accept_eula", true).commit();
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Idling five seconds of main-looper time lets the splash's delayed work and the ad load
        // run before the ad screen is expected.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        showAndClose(splash, false);
        // With no click on the ad, its dismissal alone leads on to MainActivity.
        assertEquals(MainActivity.class.getName(), next(splash));
    }
}
