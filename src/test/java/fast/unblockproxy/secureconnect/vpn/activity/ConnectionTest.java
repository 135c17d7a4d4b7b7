/*
 * Runs MainActivity on StandInHost and follows a connect from the tap to the VpnStub status, the
 * SimpleService engine and the notification. StandInHost.servers records each request and can be
 * told which addresses answer. open waits until the stub lists three VIP servers, so every test
 * starts from a fetched list. The tests cover the subscription gate, a probed connect, failover,
 * failure after every server stays silent, the disconnect dialog, and the notification's texts and
 * removal.
 */
package fast.unblockproxy.secureconnect.vpn.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import app.vpn.controllers.ConnStatus;
import app.vpn.controllers.VpnStub;
import app.vpn.service.SimpleService;
import app.vpn.views.dialog.DisconnectDialog;

import com.brasavan.sdk.sub.ui.IABActivity;
import com.brasavan.sdk.sub.util.PremiumConfig;

import fast.unblockproxy.secureconnect.vpn.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import vpn.core.fastezvpn.VpnHandlers;

/** Connect behind the subscription, disconnect, and the status notification. */
@RunWith(RobolectricTestRunner.class)
public class ConnectionTest {
    StandInHost host;
    VpnStub stub;

    @Before
    public void setUp() throws Exception {
        host = new StandInHost();
    }

    @After
    public void tearDown() throws Exception {
        host.close();
        // StandInHost.servers is static, so VIP answering is switched back on for the next test.
        host.vipAnswering(true);
    }

    MainActivity open() {
        MainActivity main = host.launch();
        stub = VpnStub.getVpnStub();
        host.until(() -> stub.vipServers.size() == 3);
        return main;
    }

    ConnStatus status() {
        return stub.getCurrentConnectStatus();
    }

    String vpnIp() {
        // Null until the stub has a server chosen.
        return stub.getVpnServer() == null ? null : stub.getVpnServer().server.ip();
    }

    @Test
    public void notSubscribedConnectTapOpensSubscriptionPageOnly() {
        MainActivity main = open();
        main.findViewById(R.id.layout_connect).performClick();
        host.idle(1000);

        assertEquals(IABActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertFalse(host.started.contains(SimpleService.class.getName()));
        assertEquals(ConnStatus.IDLE, status());
    }

    @Test
    public void subscribedConnectReachesConnectedThroughServiceAndProbe() throws Exception {
        PremiumConfig.get(host.app).setSubscribed(true);
        host.vipAnswering(false); // no VIP ping at fetch time, so the connect is probed
        MainActivity main = open();
        // Answering is turned back on after the fetch, so the probe against the chosen server
        // succeeds.
        host.vipAnswering(true);
        main.findViewById(R.id.layout_connect).performClick();
        host.grantVpn(main);
        host.until(() -> status() == ConnStatus.CONNECTED);

        assertTrue(SimpleService.isConnected());
        assertTrue(StandInHost.servers.requests.stream().anyMatch(r -> r.matches("GET 127\\.0\\.0\\.2\\d:81/hello.txt 200")));
        assertEquals(main.getString(R.string.op_connected), ShadowToast.getTextOfLatestToast());
        host.until(() -> VpnHandlers.instance().getStat()[1] > 0); // the engine's session is answered
        // The clock text changes only after real time passes on the timer thread and the resulting
        // update is drained from the main looper.
        Thread.sleep(1100); // the timer runs on its own thread
        host.idle(1100);
        assertNotEquals("00:00:00", main.vpn_connect_time.getText().toString());
    }

    @Test
    public void failoverTriesTheNextServerWhenTheFirstDoesNotAnswer() throws Exception {
        PremiumConfig.get(host.app).setSubscribed(true);
        host.vipAnswering(false);
        MainActivity main = open();
        main.findViewById(R.id.layout_connect).performClick();
        host.grantVpn(main);
        // With no server answering, the stub sits in CONNECTING on its first choice and then moves
        // to another address. Only that second address is made to answer.
        host.until(() -> status() == ConnStatus.CONNECTING);
        String first = vpnIp();
        host.until(() -> !first.equals(vpnIp()));
        String next = vpnIp();
        StandInHost.servers.setAnswering(next, true);
        host.until(() -> status() == ConnStatus.CONNECTED);

        assertEquals(next, vpnIp());
        // The engine's profile moves to the new address too, not just the stub's choice.
        assertEquals(next, VpnHandlers.instance().getVpnProfile().host);
        assertTrue(StandInHost.servers.requests.contains("GET " + next + ":81/hello.txt 200"));
    }

    @Test
    public void noServerAnsweringEndsInFail() throws Exception {
        PremiumConfig.get(host.app).setSubscribed(true);
        host.vipAnswering(false);
        MainActivity main = open();
        main.findViewById(R.id.layout_connect).performClick();
        host.grantVpn(main);
        host.until(() -> status() == ConnStatus.FAIL);

        // All three listed servers end up tried before FAIL, and the engine is then stopped.
        assertEquals(3, stub.triedServers.size());
        host.until(() -> !SimpleService.isConnected());
    }

    /**
     * Subscribes and connects, then waits until the stub reports CONNECTED and the engine is
     * running. This is the starting point for the disconnect and notification tests.
     */
    MainActivity connected() {
        PremiumConfig.get(host.app).setSubscribed(true);
        MainActivity main = open();
        main.findViewById(R.id.layout_connect).performClick();
        host.grantVpn(main);
        host.until(() -> status() == ConnStatus.CONNECTED && SimpleService.isConnected());
        return main;
    }

    DisconnectDialog disconnectDialog(MainActivity main) {
        main.findViewById(R.id.layout_connect).performClick();
        // A tap while connected shows the disconnect dialog instead of connecting. Waiting on
        // isShowing covers the time the dialog takes to appear.
        host.until(() -> main.disconnectDialog != null && main.disconnectDialog.isShowing());
        return main.disconnectDialog;
    }

    @Test
    public void disconnectDialogResetsTheConnectionAndStopsTheService() {
        MainActivity main = connected();
        DisconnectDialog dialog = disconnectDialog(main);
        dialog.findViewById(R.id.disconnect_btn).performClick();
        host.until(() -> !SimpleService.isConnected());
        host.idle(500);

        assertEquals(ConnStatus.DISCONNECT, status());
        assertFalse(dialog.isShowing());
        assertEquals("00:00:00", main.vpn_connect_time.getText().toString());
    }

    Notification notification() {
        NotificationManager manager = (NotificationManager) host.app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The status notification uses id -1, and null means it is not showing.
        return shadowOf(manager).getNotification(-1);
    }

    String title() {
        Notification n = notification();
        return n == null ? null : String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TITLE));
    }

    @Test
    public void notificationShowsConnectedWithSpeedThenTapToConnectUntilSwiped() throws Exception {
        MainActivity main = connected();
        host.until(() -> main.getString(R.string.op_connected).equals(title()));
        String text = String.valueOf(notification().extras.getCharSequence(Notification.EXTRA_TEXT));
        // While connected, the text begins with the download label and also carries the upload
        // label.
        assertTrue(text, text.startsWith(main.getString(R.string.label_down)) && text.contains(main.getString(R.string.label_up)));

        disconnectDialog(main).findViewById(R.id.disconnect_btn).performClick();
        host.until(() -> main.getString(R.string.op_tap_connect).equals(title()));

        // Sending the delete intent is what a swipe does. After removal, 2.5 s more pass without
        // the notification being posted again.
        notification().deleteIntent.send();
        host.until(() -> notification() == null);
        host.idle(2500);
        assertNull(notification());
    }
}
