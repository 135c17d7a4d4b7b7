/*
 * Drives the VpnStub singleton from the outside. Tests cover failover choice in auto and select
 * mode, and building a profile for a remembered server that may no longer be listed. They also
 * cover the connection checker's failure report and a full start, stop and disconnect of
 * SimpleService. The VpnStub and VpnPref singletons and SimpleService's connection state are
 * static, so setUp clears them before each test and tearDown disconnects afterwards. The last test
 * binds a loopback UDP socket to check that the engine really sends to the chosen server.
 */
package app.vpn.controllers;

import static app.vpn.controllers.VpnHelperTest.response;
import static app.vpn.controllers.VpnHelperTest.server;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import app.vpn.model.Server;
import app.vpn.model.VpnProfile;
import app.vpn.model.VpnServer;
import app.vpn.pref.VpnPref;
import app.vpn.service.SimpleService;
import app.vpn.tasks.ServerCheckerTask;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowVpnService;

import vpn.core.fastezvpn.VpnHandlers;

@RunWith(RobolectricTestRunner.class)
public class VpnStubTest {
    Application app = RuntimeEnvironment.getApplication();
    VpnStub stub;
    ServiceController<SimpleService> service;

    @Before
    public void setUp() {
        // Clearing both singletons makes VpnStub.instance build a new stub with fresh preferences,
        // so no server list or mode leaks from an earlier test.
        VpnPref.instance = null;
        VpnStub.vpnStub = null;
        stub = VpnStub.instance(app);
        // the user has granted the VPN
        ShadowVpnService.setPrepareResult(null);
        // what the application started on its own
        while (shadowOf(app).getNextStartedService() != null) {
        }
    }

    @After
    public void tearDown() {
        // Disconnecting happens off the calling thread, so the teardown waits until the static
        // connected flag drops before the next test runs.
        if (SimpleService.isConnected()) {
            VpnHandlers.instance().disconnect();
            until(() -> !SimpleService.isConnected());
        }
    }

    /**
     * Wraps a bare Server in a VpnServer for the stub's lists.
     */
    static VpnServer wrap(Server s) {
        VpnServer v = new VpnServer();
        v.server = s;
        return v;
    }

    /**
     * Polls for up to 15 seconds. Each turn runs the queued main-looper tasks so posted callbacks
     * fire, then sleeps 10 ms so worker threads can progress. The last idle runs whatever the
     * final state change posted.
     */
    static void until(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 15000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void autoModeFailsOverToTheNextUntriedServerOfTheTier() {
        // No mode is set, so the stub is in auto mode. Failover is to any untried server of the
        // same tier: b for the normal tier, v for the VIP tier.
        VpnServer a = wrap(server("127.0.0.1", "us", "", false, true, 10));
        VpnServer b = wrap(server("127.0.0.2", "de", "", false, true, 20));
        VpnServer v = wrap(server("127.0.0.3", "jp", "", true, true, 20));
        stub.setServerLists(Arrays.asList(a, b), Arrays.asList(v));
        stub.vpnServer = a;
        stub.triedServers.put("127.0.0.1", a);
        assertSame(b, stub.findAvailableServer(false));
        assertSame(v, stub.findAvailableServer(true));
        stub.triedServers.put("127.0.0.2", b);
        // Once both normal servers are tried, none is left, and the result is null.
        assertNull(stub.findAvailableServer(false));
    }

    @Test
    public void selectModeFailsOverOnlyWithinTheCountryAndArea() {
        // Select mode keeps the user's country and area, so after ny fails only ny2 qualifies; de
        // and the LA server are never offered.
        VpnServer de = wrap(server("127.0.0.1", "de", "", false, true, 10));
        VpnServer la = wrap(server("127.0.0.2", "us", "LA", false, true, 10));
        VpnServer ny = wrap(server("127.0.0.3", "us", "NY", false, true, 10));
        VpnServer ny2 = wrap(server("127.0.0.4", "us", "NY", false, true, 10));
        stub.setServerLists(Arrays.asList(de, la, ny, ny2), null);
        stub.setSelectMode(VpnStub.MODE_SELECT);
        stub.vpnServer = ny;
        stub.triedServers.put("127.0.0.3", ny);
        assertSame(ny2, stub.findAvailableServer(false));
        stub.triedServers.put("127.0.0.4", ny2);
        // With both NY servers tried, null comes back even though an untried US server in LA
        // exists.
        assertNull(stub.findAvailableServer(false));
        // without an area any server of the country will do
        stub.vpnServer = wrap(server("127.0.0.9", "us", "", false, true, 10));
        assertSame(la, stub.findAvailableServer(false));
    }

    @Test
    public void selectModeKeepsAListedServerAndReplacesOneThatIsGone() {
        // The listed server is slower (50) than another in its area (8), which tests that a listed
        // choice is not swapped for speed.
        Server listed = server("127.0.0.1", "us", "NY", false, true, 50);
        Server fasterInNy = server("127.0.0.4", "us", "NY", false, true, 8);
        Server sameArea = server("127.0.0.2", "de", "Berlin", false, true, 10);
        Server best = server("127.0.0.3", "jp", "", false, true, 5);
        stub.loadServers(response(Arrays.asList(listed, fasterInNy, sameArea, best), null));
        stub.setSelectMode(VpnStub.MODE_SELECT);

        // still listed: kept, though a faster one shares its area
        stub.vpnServer = wrap(listed);
        // prepareProfile returns the profile for the server it settles on, so its host is that
        // server's IP.
        assertEquals("127.0.0.1", stub.prepareProfile(stub.getRegisterResponse()).host);
        // gone: the fastest of its country and area, else the best of the tier
        stub.vpnServer = wrap(server("127.0.0.9", "de", "Berlin", false, true, 10));
        assertEquals("127.0.0.2", stub.prepareProfile(stub.getRegisterResponse()).host);
        // No listed server is French, so the fallback is the fastest of the tier, Japan at 5, and
        // the stub's current server becomes it.
        stub.vpnServer = wrap(server("127.0.0.9", "fr", "", false, true, 10));
        assertEquals("127.0.0.3", stub.prepareProfile(stub.getRegisterResponse()).host);
        assertSame(best, stub.getVpnServer().server);
    }

    @Test
    public void checkerReportsFailureWhenEveryProbeFailsThoughTwoServersShareAnIp() {
        // nothing answers on port 81 of this address
        Server first = server("127.0.0.5", "us", "", false, true, 10);
        stub.loadServers(response(Arrays.asList(first, server("127.0.0.5", "de", "", false, true, 20)), null));
        stub.vpnServer = wrap(first);
        ServerCheckerTask checker = new ServerCheckerTask();
        checker.loadPingUrls();
        // Two servers share one IP yet give two ping entries, one per server.
        assertEquals(2, checker.pingUrls.length());
        List<String> heard = new ArrayList<>();
        checker.setNetWorkStatusListener(new ServerCheckerTask.NetWorkStatusListener() {
            @Override
            public void onConnected() {
                heard.add("connected");
            }

            @Override
            public void onFailed(String message, int errCode, String details) {
                heard.add(message);
            }
        });
        // The check runs in the background. The wait ends at the first callback, and exactly one
        // report, conn_fail, must arrive with no connected.
        checker.checkAll();
        until(() -> !heard.isEmpty());
        assertEquals(Arrays.asList("conn_fail"), heard);
    }

    @Test
    public void restartStopAndDisconnectDriveTheEngine() throws Exception {
        // A loopback socket on an ephemeral port receives whatever the engine sends. Its port
        // becomes the tier's only UDP port, so the profile points at it.
        try (DatagramSocket vpnServer = new DatagramSocket(0, InetAddress.getByName("127.0.0.1"))) {
            Server s = server("127.0.0.1", "us", "", false, true, 10);
            stub.loadServers(response(Arrays.asList(s), null));
            stub.getServerListResponse().config.udp = Arrays.asList(vpnServer.getLocalPort());
            stub.vpnServer = wrap(s);

            // restartVPN prepares the profile, stores it in the VpnHandlers singleton and starts
            // SimpleService by intent.
            stub.restartVPN();
            Intent start = shadowOf(app).getNextStartedService();
            assertEquals(SimpleService.class.getName(), start.getComponent().getClassName());
            VpnProfile profile = VpnHandlers.instance().getVpnProfile();
            assertEquals("127.0.0.1", profile.host);
            assertEquals("key-127.0.0.1", profile.key);
            assertArrayEquals(new int[]{vpnServer.getLocalPort()}, profile.udpPorts);
            assertEquals(Arrays.asList("1.1.1.1"), profile.dnsServers);
            // Robolectric only records the start intent, so the service is built from that intent
            // and run through create and start command with start id 1.
            service = Robolectric.buildService(SimpleService.class, start).create().startCommand(0, 1);
            assertTrue(SimpleService.isConnected());
            // the engine holds its session: it sends the key to the server
            byte[] buf = new byte[64];
            DatagramPacket packet = new DatagramPacket(buf, buf.length);
            vpnServer.setSoTimeout(5000);
            // Blocks for up to 5 seconds; the first datagram must carry the server key as text.
            vpnServer.receive(packet);
            assertEquals("key-127.0.0.1", new String(buf, 0, packet.getLength(), "UTF-8"));

            // while the service is alive a restart does nothing
            stub.restartVPN();
            assertNull(shadowOf(app).getNextStartedService());

            // Seeding the connected time with 1234 shows that the stop resets it to -1.
            VpnPref.setConnectedTime(app, 1234);
            // With the service alive, the FAIL status appears only after the service has stopped
            // itself, so the test waits for it.
            stub.stopWithStatus(ConnStatus.FAIL);
            until(() -> stub.getCurrentConnectStatus() == ConnStatus.FAIL);
            assertFalse(SimpleService.isConnected());
            assertTrue(shadowOf(service.get()).isStoppedBySelf());
            assertEquals(-1, VpnPref.getConnectedTime(app));

            // not alive: the status changes at once
            stub.stopWithStatus(ConnStatus.IDLE);
            assertEquals(ConnStatus.IDLE, stub.getCurrentConnectStatus());

            VpnPref.setConnectedTime(app, 1234);
            stub.restartVPN();
            // This start uses id 2, as the service is built anew for the second connection.
            Robolectric.buildService(SimpleService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 2);
            assertTrue(SimpleService.isConnected());
            // disconnect sets DISCONNECT at once, but the connected time is cleared later, once
            // the service goes down.
            stub.disconnect();
            assertEquals(ConnStatus.DISCONNECT, stub.getCurrentConnectStatus());
            until(() -> VpnPref.getConnectedTime(app) == -1);
            assertFalse(SimpleService.isConnected());
        }
    }
}
