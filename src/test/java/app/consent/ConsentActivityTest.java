/*
 * Tests ConsentActivity, which shows the policy or EULA URL in a WebView under a toolbar title.
 * setUp rebinds the Consent singleton to the current application with the options it already held.
 * The tests open pages from the MainActivity drawer and from the clickable spans in
 * SplashActivity's agreement text, and check that the agreement text stays empty while Consent is
 * uninitialized. They also follow the retry flow: a load error shows a retry layout, a retry with
 * no network loads about:blank and keeps that layout, and a connectivity broadcast with a
 * connected network hides the layout and reloads the URL.
 */
package app.consent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.brasavan.sdk.sub.util.PremiumConfig;

import fast.unblockproxy.secureconnect.vpn.R;
import fast.unblockproxy.secureconnect.vpn.SplashActivity;
import fast.unblockproxy.secureconnect.vpn.activity.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

/** The policy and EULA pages from the drawer and the agreement links; retry after a load error. */
@RunWith(RobolectricTestRunner.class)
public class ConsentActivityTest {
    /**
     * Set in setUp before every test method.
     */
    Application app;
    /**
     * These options are taken from the previous Consent instance and reused for every rebinding,
     * including the restore in the uninitialized-text test.
     */
    ConsentOptions options;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Consent outlives the application of an earlier test method: bind it to this one, with
        // the options MyApplication gave it
        options = Consent.instance().getConsentOptions();
        Consent.sInstance = null;
        Consent.initialize(app, options);
        // PremiumConfig is reset as well, so the activities built below start from fresh premium
        // state.
        PremiumConfig.instance = null;
    }

    /** The started intent opens ConsentActivity on the given page, which loads its URL under its title. */
    void assertOpensPage(Intent intent, String type, String url, String title) {
        assertEquals(ConsentActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(type, intent.getStringExtra(ConsentOptions.TYPE));
        assertEquals(url, intent.getStringExtra(ConsentOptions.URL));
        // Setting up the activity from the intent takes it through its creation and resume, after
        // which the title must be set and the URL loaded.
        ConsentActivity page = Robolectric.buildActivity(ConsentActivity.class, intent).setup().get();
        assertEquals(title, page.toolbarTitle.getText().toString());
        assertEquals(url, shadowOf(page.webView).getLastLoadedUrl());
        // The page must remain open after setup rather than finishing itself.
        assertFalse(page.isFinishing());
    }

    @Test
    public void drawerItemsAndAgreementLinksOpenTheirPages() {
        // Both URLs must be non-empty, so that the URL checks below compare real addresses rather
        // than two empty values.
        assertFalse(TextUtils.isEmpty(options.getPpUrl()) || TextUtils.isEmpty(options.getEulaUrl()));
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.navigationView.getMenu().performIdentifierAction(R.id.nav_item_policy, 0);
        // The started intent is read from the application's shadow, and each drawer action must
        // have queued one.
        assertOpensPage(shadowOf(app).getNextStartedActivity(), Type.POLICY, options.getPpUrl(), "Privacy Policy");
        main.navigationView.getMenu().performIdentifierAction(R.id.nav_item_eula, 0);
        assertOpensPage(shadowOf(app).getNextStartedActivity(), Type.EULA, options.getEulaUrl(), "Terms of Use");

        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Spanned agreement = (Spanned) splash.agreeText.getText();
        // Each clickable span in the agreement is clicked in turn, and the text it covers decides
        // which page is expected.
        for (ClickableSpan link : agreement.getSpans(0, agreement.length(), ClickableSpan.class)) {
            String word = agreement.subSequence(agreement.getSpanStart(link), agreement.getSpanEnd(link)).toString();
            link.onClick(splash.agreeText);
            Intent intent = shadowOf(app).getNextStartedActivity();
            if (word.equals("Privacy Policy")) {
                assertOpensPage(intent, Type.POLICY, options.getPpUrl(), word);
            } else {
                assertOpensPage(intent, Type.EULA, options.getEulaUrl(), "Terms of Use");
            }
        }
    }

    @Test
    public void agreementTextIsLeftAsItIsBeforeConsentIsInitialized() {
        // Consent is cleared so that setConsentAgreementTextView runs with no instance. The
        // finally block rebinds it so that a failure here cannot leave later tests without
        // Consent.
        Consent.sInstance = null;
        TextView text = new TextView(app);
        try {
            ConsentUtil.setConsentAgreementTextView(app, text);
        } finally {
            Consent.sInstance = null;
            Consent.initialize(app, options);
        }
        // Without a Consent instance the view keeps its empty default text.
        assertEquals("", text.getText().toString());
    }

    @Test
    public void loadErrorShowsRetryWhichReloadsOnceANetworkIsUp() {
        // getConsentIntent builds the EULA page intent directly, without going through the drawer.
        ConsentActivity page = Robolectric.buildActivity(ConsentActivity.class, options.getConsentIntent(app, Type.EULA)).setup().get();
        WebView web = page.webView;
        // The host-lookup error is passed through the page's own WebViewClient, so the page's
        // error handling is what shows the retry layout and hides the WebView.
        shadowOf(web).getWebViewClient().onReceivedError(web, WebViewClient.ERROR_HOST_LOOKUP, "host not found", options.getEulaUrl());
        assertEquals(View.VISIBLE, page.retryLayout.getVisibility());
        assertEquals(View.GONE, web.getVisibility());

        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network info means no connection, so the retry cannot reload the real
        // page.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        page.retryView.performClick();
        assertEquals(View.VISIBLE, page.retryLayout.getVisibility());
        // With no network, the retry loads about:blank instead of the EULA URL and leaves the
        // retry layout visible.
        assertEquals("about:blank", shadowOf(web).getLastLoadedUrl());
        // the blank page finishes behind the retry layout
        shadowOf(web).getWebViewClient().onPageFinished(web, "about:blank");
        assertEquals(View.GONE, web.getVisibility());

        // A connected Wi-Fi network becomes the active one, so the next connectivity check finds a
        // network.
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        // The connectivity broadcast is handled once the main looper idles, which hides the retry
        // layout and loads the EULA URL again.
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, page.retryLayout.getVisibility());
        assertEquals(options.getEulaUrl(), shadowOf(web).getLastLoadedUrl());
    }
}
