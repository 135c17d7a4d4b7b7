/*
 * Tests the subscription page IABActivity against BillingServiceStandIn, whose account has never
 * paid. setUp signs the app, resets PremiumConfig to unsubscribed and clears the static click
 * time, then registers the store, so every page starts from the same state. openPage launches the
 * page and polls the main looper until the price text built from the store's SKU details appears.
 * The tests then cover the buy flow, the back-press retention dialog and purchase verification,
 * with outcomes read from the IabHelper log.
 */
package com.brasavan.sdk.sub.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.Signature;
import android.os.Looper;

import com.android.vending.billing.BillingServiceStandIn;
import com.brasavan.sdk.sub.BaseIabActivity;
import com.brasavan.sdk.sub.util.IabHelper;
import com.brasavan.sdk.sub.util.PremiumConfig;

import fast.unblockproxy.secureconnect.vpn.R;
import fast.unblockproxy.secureconnect.vpn.activity.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;

import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.util.function.BooleanSupplier;

import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

/** The subscription page, opened by the connect tap, against the billing stand-in (unpaid). */
@RunWith(RobolectricTestRunner.class)
public class IABActivityTest {

    private Application app;
    private BillingServiceStandIn store;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        signApp(app);
        PremiumConfig.instance = null;
        PremiumConfig.get(app).setSubscribed(false);
        // ClickUtils keeps the last click time in a static field. It is cleared here, and again
        // before the dialog's close tap, so earlier clicks cannot interfere with later ones.
        ClickUtils.lastClickTime = 0;
        store = BillingServiceStandIn.register(app);
    }

    /** Opens the page and waits until the store's SKU details have reached it. */
    private IABActivity openPage(Intent intent) {
        IABActivity page = Robolectric.buildActivity(IABActivity.class, intent).setup().get();
        // The expected text is the after-trial explanation filled with the catalog price and the
        // monthly label. Matching it proves the SKU details arrived, not merely that the page
        // drew.
        String shown = BaseIabActivity.getStringById(page, "zimba_premium_explain_after_trial", "$4.99",
                BaseIabActivity.getStringById(page, "zimba_monthly"));
        awaitMain(() -> shown.equals(page.priceExplainView.getText().toString()));
        return page;
    }

    private IABActivity openPage() {
        return openPage(new Intent(app, IABActivity.class).putExtra("from", "main"));
    }

    @Test
    public void connectTapOpensPageWithCatalogPriceAndBuyEndsUnpaid() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.layout_connect).performClick();
        Intent opened = shadowOf(main).getNextStartedActivity();
        assertEquals(IABActivity.class.getName(), opened.getComponent().getClassName());
        IABActivity page = openPage(opened);

        // The store answers the purchase as cancelled by the user. The subscription flag stays
        // off, and the page neither navigates nor closes.
        page.buyButton.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(logged("User Canceled"));
        assertFalse(PremiumConfig.get(app).isSubscribed());
        assertNull(shadowOf(page).getNextStartedActivity());
        assertFalse(page.isFinishing());
    }

    @Test
    public void backOpensRetentionDialogAndItsCloseFinishesBoth() {
        IABActivity page = openPage();

        // Back does not close the page. It starts IABDialogActivity for a result, and only the
        // dialog's RESULT_OK, delivered by hand below, finishes the page.
        page.onBackPressed();
        ShadowActivity.IntentForResult started = shadowOf(page).getNextStartedActivityForResult();
        assertEquals(IABDialogActivity.class.getName(), started.intent.getComponent().getClassName());
        IABDialogActivity dialog = Robolectric.buildActivity(IABDialogActivity.class, started.intent).setup().get();
        ClickUtils.lastClickTime = 0;
        BaseIabActivity.findViewById(dialog, "zimba_dialog_close").performClick();
        assertTrue(dialog.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(dialog).getResultCode());

        shadowOf(page).receiveResult(started.intent, Activity.RESULT_OK, null);
        assertTrue(page.isFinishing());
    }

    @Test
    public void listedPurchaseFailsVerificationWithPlaceholderKey() throws Exception {
        // A listed subs purchase whose signature does not verify, so the page logs the failure and
        // records no subscription SKU.
        store.listPurchase("subs", "{\"productId\":\"YOUR_SUBS_SKU_MONTHLY\",\"autoRenewing\":true}", "c2lnbmF0dXJl");

        IABActivity page = openPage();
        assertTrue(logged("verification FAILED"));
        assertEquals("", page.currentSubsSku);
        assertFalse(PremiumConfig.get(app).isSubscribed());
    }

    /**
     * The host's part of installing the app: a signing certificate, which CertificationVerifier
     * reads on every inventory. Any public certificate serves; none is made here.
     */
    static void signApp(Application app) {
        // Takes the first accepted issuer from the JVM's default trust store, encodes it and
        // writes it as the package's only signature. Any security exception becomes a test
        // failure.
        try {
            TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            factory.init((KeyStore) null);
            byte[] cert = ((X509TrustManager) factory.getTrustManagers()[0]).getAcceptedIssuers()[0].getEncoded();
            shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures =
                    new Signature[]{new Signature(cert)};
        } catch (GeneralSecurityException e) {
            throw new AssertionError(e);
        }
    }

    private static boolean logged(String text) {
        // Searches only entries under the IabHelper tag, and matches on a substring of the
        // message.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(IabHelper.TAG)) {
            if (item.msg.contains(text)) {
                return true;
            }
        }
        return false;
    }

    /** The inventory query runs on a worker thread and answers through the main looper. */
    static void awaitMain(BooleanSupplier condition) {
        // Polls for up to 10 s. Between 10 ms sleeps it drains the main looper so that results
        // posted from the worker thread run. A condition still false at the deadline fails the
        // test.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
