/*
 * Checks what the main screen shows from VpnStub once StandInHost's server list is fetched: the
 * plan label and badge, the chosen server's name and flag, ping, elapsed time and where the header
 * leads. open waits for the three VIP servers. select searches the free and VIP lists together,
 * switches the stub to manual selection and pushes the server with the matching ip, failing if
 * none matches. The clock test runs updateTimeTask directly rather than waiting for the timer.
 */
package fast.unblockproxy.secureconnect.vpn.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ImageView;

import app.vpn.controllers.ConnStatus;
import app.vpn.controllers.VpnStub;
import app.vpn.model.VpnServer;
import app.vpn.pref.VpnPref;

import com.brasavan.sdk.sub.ui.IABActivity;
import com.brasavan.sdk.sub.util.PremiumConfig;

import fast.unblockproxy.secureconnect.vpn.R;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The main screen's status against the stand-in's server list. */
@RunWith(RobolectricTestRunner.class)
public class MainStatusTest {
    StandInHost host;
    VpnStub stub;

    @Before
    public void setUp() throws Exception {
        host = new StandInHost();
    }

    @After
    public void tearDown() {
        host.close();
    }

    MainActivity open() {
        MainActivity main = host.launch();
        stub = VpnStub.getVpnStub();
        host.until(() -> stub.vipServers.size() == 3);
        return main;
    }

    /**
     * Tells which drawable resource an ImageView was loaded from.
     */
    static int resId(ImageView view) {
        return shadowOf(view.getDrawable()).getCreatedFromResId();
    }

    void select(String ip) {
        List<VpnServer> all = new ArrayList<>(stub.servers);
        all.addAll(stub.vipServers);
        for (VpnServer server : all) {
            if (server.server.ip().equals(ip)) {
                stub.setSelectMode(VpnStub.MODE_SELECT);
                stub.updateSelectedServerInfo(server);
                // A short idle lets the main looper run whatever the update queued before the
                // caller asserts.
                host.idle(50);
                return;
            }
        }
        throw new AssertionError(ip + " not listed");
    }

    @Test
    public void subscriberSeesChosenServerFlagPingAndPremiumBadge() {
        PremiumConfig.get(host.app).setSubscribed(true);
        MainActivity main = open();
        assertEquals("Premium Plan", main.paymentStatusView.getText().toString());
        assertEquals(R.drawable.ic_premium, resId(main.accountImage));
        assertEquals(main.getString(R.string.label_auto), main.tvServer.getText().toString());
        assertEquals(R.drawable.icon_fast_servers, resId(main.ivServer));
        assertEquals("0", main.vpn_pingdelay.getText().toString());
        assertEquals("00:00:00", main.vpn_connect_time.getText().toString());

        select("127.0.0.22");
        // The subscriber sees the area name here. The free user in the next test sees only the
        // country.
        assertEquals("Frankfurt", main.tvServer.getText().toString());
        assertEquals(R.drawable.flag_de, resId(main.ivServer));

        main.layoutConnect.performClick();
        host.grantVpn(main);
        host.until(() -> stub.getCurrentConnectStatus() == ConnStatus.CONNECTED);
        host.idle(100);
        // Once connected, the ping is a measured positive value, and the screen shows that same
        // number.
        assertTrue(stub.getPing() > 0);
        assertEquals(String.valueOf(stub.getPing()), main.vpn_pingdelay.getText().toString());

        // The permission request is cleared so the check below sees only what the header tap
        // starts. For a subscriber it starts nothing.
        shadowOf(main).clearNextStartedActivities(); // the VPN permission request
        main.headerLayout.performClick();
        assertNull(shadowOf(main).getNextStartedActivity());

        // a state event while stopped starts the clock again; the screen's end stops it
        host.main.pause().stop();
        // The event goes through the stub while the activity is stopped, and 20 ms of main looper
        // time delivers it.
        stub.changeVpnStatus(ConnStatus.CONNECTED);
        host.idle(20);
        assertTrue(main.timerActive);
        host.main.destroy();
        host.main = null;
        assertNull(main.timer);
    }

    @Test
    public void freeUserSeesCountryNameWithoutAreaAndHeaderOpensSubscription() {
        MainActivity main = open();
        assertEquals("Free Plan", main.paymentStatusView.getText().toString());
        assertEquals(R.drawable.ic_free, resId(main.accountImage));

        select("127.0.0.16");
        assertEquals("Singapore", main.tvServer.getText().toString());
        assertEquals(R.drawable.flag_sg, resId(main.ivServer));

        main.headerLayout.performClick();
        assertEquals(IABActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void elapsedTimeFoldsDaysIntoHoursAndRestartsAfterAClockMovedBack() {
        MainActivity main = open();
        // 90061 s is 1 day, 1 h, 1 min and 1 s. The day folds into the hours, giving 25:01:01.
        VpnPref.setConnectedTime(main, System.currentTimeMillis() - 90061_000L);
        main.updateTimeTask.run();
        assertEquals("25:01:01", main.vpn_connect_time.getText().toString());

        long future = System.currentTimeMillis() + 60_000L;
        // A start 60 s in the future, as after the clock was moved back, makes the elapsed time
        // negative. The task then shows zero and stores a start earlier than that future time.
        VpnPref.setConnectedTime(main, future);
        main.updateTimeTask.run();
        assertEquals("00:00:00", main.vpn_connect_time.getText().toString());
        assertTrue(VpnPref.getConnectedTime(main) < future);
    }
}
