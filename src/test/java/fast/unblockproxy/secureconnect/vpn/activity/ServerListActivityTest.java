/*
 * Tests ServerListActivity under Robolectric. openList launches MainActivity, waits for the server
 * fetch, taps the server-list entry and builds the list activity from the intent MainActivity
 * queued. checkRows compares each row's country name, area, flag and signal icon with its Server
 * and finds a row by IP. sent107 scans broadcasts for a handler_operation with operation 107. One
 * test has a subscriber pick a free server and connect; the other uses the auto header and then a
 * refresh.
 */
package fast.unblockproxy.secureconnect.vpn.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import app.vpn.controllers.VpnStub;
import app.vpn.model.Server;
import app.vpn.service.SimpleService;

import com.brasavan.sdk.sub.ui.IABActivity;
import com.brasavan.sdk.sub.util.PremiumConfig;

import fast.unblockproxy.secureconnect.vpn.R;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import vpn.core.fastezvpn.VpnHandlers;

/** Choosing a server on ServerListActivity against the stand-in's list. */
@RunWith(RobolectricTestRunner.class)
public class ServerListActivityTest {
    /**
     * These are the five signal icons a row may show; checkRows accepts any of them rather than
     * one particular level.
     */
    static final List<Integer> SIGNALS = Arrays.asList(R.drawable.img_signal01, R.drawable.img_signal02,
            R.drawable.img_signal03, R.drawable.img_signal04, R.drawable.img_signal05);
    StandInHost host;
    VpnStub stub;
    MainActivity main;

    @Before
    public void setUp() throws Exception {
        host = new StandInHost();
    }

    @After
    public void tearDown() {
        host.close();
    }

    ServerListActivity openList() {
        main = host.launch();
        stub = VpnStub.getVpnStub();
        host.until(() -> stub.vipServers.size() == 3);
        // Lets work posted by the load run on the paused looper before the tap.
        host.idle(100);
        main.layoutServerList.performClick();
        // Robolectric only records the start, so the activity is built by hand from that intent.
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(ServerListActivity.class.getName(), intent.getComponent().getClassName());
        ServerListActivity list = Robolectric.buildActivity(ServerListActivity.class, intent).setup().get();
        host.idle(100); // a frame lays out the pager, which adds the fragments
        return list;
    }

    /** Checks every row against the servers it lists and returns the position of the given IP. */
    int checkRows(ListView list, int servers, String ip) {
        ListAdapter adapter = list.getAdapter();
        // Position 0 is not a server, so the count is servers plus one and the loop starts at 1.
        assertEquals(1 + servers, adapter.getCount());
        int found = -1;
        for (int position = 1; position < adapter.getCount(); position++) {
            Server server = (Server) adapter.getItem(position);
            // A null convertView makes the adapter inflate a fresh row each time.
            View row = adapter.getView(position, null, list);
            // Locale.US keeps lowercasing free of locale rules such as the Turkish dotless i; the
            // code feeds both the display name and the flag_ resource name.
            String code = server.country().toLowerCase(Locale.US);
            assertEquals(new Locale("", code).getDisplayCountry(), ((TextView) row.findViewById(R.id.tv_country)).getText().toString());
            assertEquals(server.area(), ((TextView) row.findViewById(R.id.tv_area)).getText().toString());
            // getIdentifier returns 0 when no such drawable exists, so a missing flag fails this
            // comparison.
            assertEquals(main.getResources().getIdentifier("flag_" + code, "drawable", main.getPackageName()),
                    shadowOf(((ImageView) row.findViewById(R.id.img_country)).getDrawable()).getCreatedFromResId());
            assertTrue(SIGNALS.contains(shadowOf(((ImageView) row.findViewById(R.id.img_signal)).getDrawable()).getCreatedFromResId()));
            if (server.ip().equals(ip)) {
                found = position;
            }
        }
        // Stays -1 when no row has the IP, as with a null ip.
        return found;
    }

    boolean sent107() {
        for (Intent intent : shadowOf(host.app).getBroadcastIntents()) {
            // The default of -1 keeps intents without the extra from matching.
            if ("handler_operation".equals(intent.getAction()) && intent.getIntExtra("operation", -1) == 107) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void subscriberChoosesARowAndMainConnectsToIt() {
        // Subscribed, so MainActivity connects instead of opening the subscription page as in the
        // other test.
        PremiumConfig.get(host.app).setSubscribed(true);
        ServerListActivity list = openList();
        assertEquals("VIP servers", list.tabSelectView.firstTab.getText().toString());
        assertEquals("Free servers", list.tabSelectView.secondTab.getText().toString());
        // The VIP tab lists the three VIP servers; a null ip means no position is needed.
        checkRows(list.fastServerFragment.listView, 3, null);

        list.tabSelectView.secondTab.performClick();
        // Gives the pager time to settle on the second page.
        host.idle(500);
        assertEquals(1, list.viewPager.getCurrentItem());
        ListView normal = list.normalServerFragment.listView;
        int frankfurt = checkRows(normal, 7, "127.0.0.13");
        normal.performItemClick(normal.getAdapter().getView(frankfurt, null, normal), frankfurt, 0);

        // Choosing a row sets select mode with that server, broadcasts operation 107 and closes
        // the list.
        assertEquals(VpnStub.MODE_SELECT, stub.getSelectMode());
        assertEquals("127.0.0.13", stub.getVpnServer().server.ip());
        assertTrue(sent107());
        assertTrue(list.isFinishing());
        // Once the VPN permission is granted, the test waits for SimpleService to start and then
        // checks that the profile's host is the chosen IP.
        host.grantVpn(main);
        host.until(() -> host.started.contains(SimpleService.class.getName()));
        assertEquals("127.0.0.13", VpnHandlers.instance().getVpnProfile().host);
    }

    @Test
    public void autoHeaderPicksAutoModeAndRefreshFetchesAgain() {
        ServerListActivity list = openList();
        // Select mode is set first, so only the header tap can make it auto.
        stub.setSelectMode(VpnStub.MODE_SELECT);
        list.fastServerFragment.headerLayout.performClick();
        assertEquals(VpnStub.MODE_AUTO, stub.getSelectMode());
        assertTrue(stub.getVpnServer().server.isVip());
        assertTrue(sent107());
        host.idle(200);
        // not subscribed: MainActivity answers 107 with the subscription page
        assertEquals(IABActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        // A second list is built without an intent; clearing requests leaves only what the refresh
        // sends.
        ServerListActivity again = Robolectric.buildActivity(ServerListActivity.class).setup().get();
        host.idle(100);
        StandInHost.servers.requests.clear();
        again.normalServerFragment.frameLayout.findViewById(R.id.btn_refresh).performClick();
        // The spinner shows at once; the test waits for it to clear, then expects a server-list
        // fetch and seven rows again.
        assertTrue(again.swipeRefresh.isRefreshing());
        host.until(() -> !again.swipeRefresh.isRefreshing());
        assertTrue(StandInHost.servers.requests.toString(), StandInHost.servers.requests.contains("GET /v2/server/ 200"));
        assertEquals(1 + 7, again.normalServerFragment.listView.getAdapter().getCount());
    }
}
