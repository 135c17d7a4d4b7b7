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

import com.brasavan.sdk.sub.util.PremiumConfig;
import com.facebook.ads.AudienceNetworkActivity;

import fast.unblockproxy.secureconnect.vpn.activity.MainActivity;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Job 1: launch, first-run agreement, splash ad, skip controls. */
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
        assertEquals(2, agreement.getSpans(0, agreement.length(), ClickableSpan.class).length);

        splash.continueButton.performClick();
        assertTrue(splash.getSharedPreferences("app_eula", Context.MODE_PRIVATE).getBoolean("user_accept_eula", false));
        assertEquals(View.VISIBLE, splash.loadingBar.getVisibility());
        idle(4900);
        assertNull(next(splash));
        idle(100);
        // the splash interstitial has loaded in the 5 s: it shows first, its dismissal leads on
        Intent ad = shadowOf(splash).getNextStartedActivity();
        assertEquals(AudienceNetworkActivity.class.getName(), ad.getComponent().getClassName());
        Robolectric.buildActivity(AudienceNetworkActivity.class, ad).setup().get().onBackPressed();
        assertEquals(MainActivity.class.getName(), next(splash));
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

        assertNull(splash.interstitialAdInflater);
        assertEquals(MainActivity.class.getName(), next(splash));
    }

    @Test
    public void skipControlsOpenMain() {
        SplashActivity splash = start();
        splash.skipButton.performClick();
        assertEquals(MainActivity.class.getName(), next(splash));
        splash.skipAdsText.performClick();
        assertEquals(MainActivity.class.getName(), next(splash));
        assertFalse(splash.getSharedPreferences("app_eula", Context.MODE_PRIVATE).getBoolean("user_accept_eula", false));
    }
}
