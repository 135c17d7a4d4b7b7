/*
 * Drives VpnStatusView through the static state in VpnStub and SimpleService and checks the
 * connect button's label and background, the ping text and the elapsed-time clock. Each case sets
 * SimpleService.connected and VpnStub.connStatus and then calls handleStatus. setUp clears the
 * VpnPref and VpnStub singletons so each view starts fresh, and tearDown stops the view's timer.
 */
package app.vpn.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import app.vpn.controllers.ConnStatus;
import app.vpn.controllers.VpnStub;
import app.vpn.model.Server;
import app.vpn.model.VpnServer;
import app.vpn.pref.VpnPref;
import app.vpn.service.SimpleService;

import fast.unblockproxy.secureconnect.vpn.R;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class VpnStatusViewTest {
    Application app = RuntimeEnvironment.getApplication();
    VpnStatusView view;

    @Before
    public void setUp() {
        VpnPref.instance = null;
        VpnStub.vpnStub = null;
        view = new VpnStatusView(app);
    }

    @After
    public void tearDown() {
        view.cancelTimer();
        SimpleService.connected = false;
    }

    /**
     * Sets both inputs, then asserts. The status and engine flag head each failure message, so a
     * failing row of the table below can be told apart.
     */
    void show(ConnStatus status, boolean engineRunning, int label, int background) {
        SimpleService.connected = engineRunning;
        VpnStub.connStatus = status;
        view.handleStatus();
        assertEquals(status + " " + engineRunning, app.getString(label), view.connectButton.getText().toString());
        assertEquals(status + " " + engineRunning, background, shadowOf(view.connectButton.getBackground()).getCreatedFromResId());
    }

    @Test
    public void buttonLabelAndBackgroundFollowTheStatus() {
        show(ConnStatus.IDLE, false, R.string.op_connect, R.drawable.btn_connect);
        // With the engine stopped, CONNECTED looks like IDLE. With the engine running, even IDLE
        // shows Connected. ERROR alone offers Retry.
        show(ConnStatus.CONNECTED, false, R.string.op_connect, R.drawable.btn_connect);
        show(ConnStatus.DISCONNECT, false, R.string.op_connect, R.drawable.btn_connect);
        show(ConnStatus.ERROR, false, R.string.op_retry, R.drawable.btn_connect_connected);
        show(ConnStatus.IDLE, true, R.string.op_connected, R.drawable.btn_connect_connected);

        // a connect that is not done within 30 s fails
        show(ConnStatus.CONNECTING, true, R.string.op_connecting, R.drawable.btn_connect_connecting);
        // With the engine flag cleared, advancing the paused main looper by 30 s lets the connect
        // timeout fire and move the stub to FAIL.
        SimpleService.connected = false;
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        assertEquals(ConnStatus.FAIL, view.vpnStub.getCurrentConnectStatus());
        show(ConnStatus.FAIL, false, R.string.op_retry, R.drawable.btn_connect_connected);
    }

    @Test
    public void connectedShowsThePingAndTheElapsedTime() throws Exception {
        Server s = new Server();
        s.ip = "127.0.0.1";
        s.pingDelay = 42;
        view.vpnStub.vpnServer = new VpnServer();
        view.vpnStub.vpnServer.server = s;
        // The start is 25 h 61 s back, which is 90061 s, so the clock should read 25:01:01 with no
        // day field.
        VpnPref.setConnectedTime(app, System.currentTimeMillis() - (25 * 3600 + 61) * 1000L);
        show(ConnStatus.CONNECTED, true, R.string.op_connected, R.drawable.btn_connect_connected);
        assertEquals("42", view.pingText.getText().toString());

        // the timer ticks each second
        long end = System.currentTimeMillis() + 5000;
        // The timer needs real time to pass, so the loop sleeps and drains the main looper until
        // the text reaches 25:01. It fails after 5 s.
        while (!view.connectTimeText.getText().toString().startsWith("25:01:")) {
            assertTrue(System.currentTimeMillis() < end);
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }

        show(ConnStatus.DISCONNECT, false, R.string.op_connect, R.drawable.btn_connect);
        assertEquals("00:00:00", view.connectTimeText.getText().toString());
        assertEquals("0", view.pingText.getText().toString());
    }
}
