/*
 * Runs SplashActivity through the first-run agreement, the 5 s wait, the splash interstitial and
 * the skip controls, and runs the base splash with no options. Acceptance is stored under
 * user_accept_eula in the app_eula preferences, and that decides whether a later launch shows the
 * agreement. PremiumConfig is reset before each test so subscription state does not carry over.
 * Time moves only when the paused main looper is idled, which lets a test place a step just before
 * or just after the 5 s mark.
 */
package fast.unblockproxy.secureconnect.vpn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;

import com.brasavan.sdk.sub.util.PremiumConfig;
import com.brasavan.splashad.BaseSplashAdActivity;
import com.brasavan.splashad.SplashOptions;
import com.facebook.ads.AudienceNetworkActivity;

import fast.unblockproxy.secureconnect.vpn.activity.MainActivity;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Launch, first-run agreement, splash ad, skip controls. */
@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    @Before
    public void setUp() {
        PremiumConfig.instance = null;
    }

    static SplashActivity start() {
        return Robolectric.buildActivity(SplashActivity.class).setup().get();
    }

    static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /**
     * Each call consumes one started intent and returns its class name, or null when none is left.
     * A second null therefore proves something opened only once.
     */
    static String next(Activity activity) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        return intent == null ? null : intent.getComponent().getClassName();
    }

    @Test
    public void firstStartAgreesThenShowsTheSplashAdThenMainAndSecondStartSkipsTheAgreement() {
        SplashActivity splash = start();
        assertEquals(View.VISIBLE, splash.agreeText.getVisibility());
        assertEquals(View.VISIBLE, splash.continueButton.getVisibility());
        Spanned agreement = (Spanned) splash.agreeText.getText();
        assertTrue(agreement.toString(), agreement.toString().contains("Terms of Use") && agreement.toString().contains("Privacy Policy"));
        // One clickable span for each of the two linked documents.
        assertEquals(2, agreement.getSpans(0, agreement.length(), ClickableSpan.class).length);

        splash.continueButton.performClick();
        assertTrue(splash.getSharedPreferences("app_eula", Context.MODE_PRIVATE).getBoolean("user_accept_eula", false));
        assertEquals(View.VISIBLE, splash.loadingBar.getVisibility());
        // At 4.9 s nothing has opened yet. The next 100 ms crosses the 5 s mark.
        idle(4900);
        assertNull(next(splash));
        idle(100);
        // the splash interstitial has loaded in the 5 s: it shows first, its dismissal leads on
        Intent ad = shadowOf(splash).getNextStartedActivity();
        assertEquals(AudienceNetworkActivity.class.getName(), ad.getComponent().getClassName());
        Activity shown = Robolectric.buildActivity(AudienceNetworkActivity.class, ad).setup().get();
        // a click on the ad, then its dismissal: main opens once
        ((ViewGroup) ((ViewGroup) shown.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(0).performClick();
        shown.onBackPressed();
        assertEquals(MainActivity.class.getName(), next(splash));
        assertNull(next(splash));
        assertTrue(splash.isFinishing());

        SplashActivity second = start();
        assertEquals(View.GONE, second.agreeText.getVisibility());
        assertEquals(View.GONE, second.continueButton.getVisibility());
        assertEquals(View.VISIBLE, second.loadingBar.getVisibility());
    }

    @Test
    public void subscriberGetsNoSplashAd() {
        PremiumConfig.get(RuntimeEnvironment.getApplication()).setSubscribed(true);
        SplashActivity splash = start();
        splash.continueButton.performClick();
        idle(5000);

        // For a subscriber no interstitial inflater is ever created, yet main still opens when the
        // wait ends.
        assertNull(splash.interstitialAdInflater);
        assertEquals(MainActivity.class.getName(), next(splash));
    }

    @Test
    public void skipControlsOpenMainOnceAndTheWaitThatFollowsShowsNothing() {
        SplashActivity splash = start();
        splash.skipButton.performClick();
        assertEquals(MainActivity.class.getName(), next(splash));
        // A second skip on the same splash starts nothing. Skipping leaves the agreement
        // unaccepted.
        splash.skipAdsText.performClick();
        assertNull(next(splash));
        SplashActivity other = start();
        other.skipAdsText.performClick();
        assertEquals(MainActivity.class.getName(), next(other));
        assertFalse(splash.getSharedPreferences("app_eula", Context.MODE_PRIVATE).getBoolean("user_accept_eula", false));

        // skipped during the 5 s wait after Continue
        splash = start();
        splash.continueButton.performClick();
        idle(1000);
        splash.skipButton.performClick();
        assertEquals(MainActivity.class.getName(), next(splash));
        // The rest of the wait after a skip must not open main a second time.
        idle(4000);
        assertNull(next(splash));
    }

    /** A splash whose subclass gives no options. */
    public static class NoOptionsSplash extends BaseSplashAdActivity {
        @Override
        public SplashOptions initSplashOptions() {
            // Null options take the base class down the path where no ad is set up.
            return null;
        }
    }

    @Test
    public void splashWithoutOptionsClosesAfterTheWait() {
        // Marks the agreement accepted first, as for a returning user.
        RuntimeEnvironment.getApplication().getSharedPreferences("app_eula", Context.MODE_PRIVATE).edit().putBoolean("user_accept_eula", true).commit();
        BaseSplashAdActivity splash = Robolectric.buildActivity(NoOptionsSplash.class).setup().get();
        idle(5000);
        assertTrue(splash.isFinishing());
    }
}
