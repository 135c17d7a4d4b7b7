/*
 * Tests, under Robolectric, the server-list fetch that launching MainActivity starts against the
 * local servers in StandInHost.servers. Each test gets a fresh StandInHost in setUp, which resets
 * the app's singletons and clears the recorded requests. tearDown closes it, so services end
 * before the next test. One test follows the full path from the ISP lookup to pinged VIP servers;
 * the other follows a rejected token moving the app to the next API host.
 */
package fast.unblockproxy.secureconnect.vpn.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import app.vpn.controllers.VpnStub;
import app.vpn.model.VpnServer;
import app.vpn.pref.VpnPref;
import app.vpn.utils.APIUtils;
import app.vpn.utils.FileUtils;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The server list fetch that MainActivity's start sets off through AppService. */
@RunWith(RobolectricTestRunner.class)
public class ServerFetchTest {
    StandInHost host;

    @Before
    public void setUp() throws Exception {
        host = new StandInHost();
    }

    @After
    public void tearDown() {
        host.close();
    }

    @Test
    public void startRegistersFetchesSignedListCachesItEncryptedAndLoadsPingedServers() throws Exception {
        host.launch();
        VpnStub stub = VpnStub.getVpnStub();
        // until steps services and the main looper until three VIP servers are loaded, and fails
        // after 20 s; this marks the end of the fetch.
        host.until(() -> stub.vipServers.size() == 3);

        // Each entry is method, path and status, in the order sent: ISP lookup, device
        // registration, server list, purchase check.
        assertEquals(Arrays.asList("GET /json 200", "POST /v2/device/ 200", "GET /v2/server/ 200", "POST /vip/v1/purchase/ 200"),
                StandInHost.servers.requests);
        assertEquals("127.0.0.1", VpnPref.getIspInfo(host.app).getString("query"));
        assertTrue(VpnPref.getRegisterInfo(host.app).id() > 1000);
        String cached = new String(Files.readAllBytes(Paths.get(FileUtils.getPath(host.app, "cache_server"))));
        // The cache file is stored encrypted, so no 127.0.0.x address may appear in its raw bytes,
        // yet VpnPref reads back all seven servers.
        assertFalse(cached.contains("127.0.0."));
        assertEquals(7, VpnPref.getCachedServer(host.app).getServer().size());
        assertEquals(7, stub.servers.size());
        for (VpnServer server : stub.vipServers) {
            // A positive ping delay on every VIP server shows that each was actually pinged.
            assertTrue(server.server.ip() + " pinged", server.server.pingDelay() > 0);
        }
        assertTrue(VpnPref.getPingSuccessTime(host.app) > 0);
    }

    @Test
    public void wrongTokenGets401AndMovesToTheNextApiHost() throws Exception {
        // A stored registration with id 1 and token 2 makes the app skip registering, so the
        // server-list call is the only request, and the server rejects it.
        VpnPref.storeRegisterInfo(host.app, "{\"auth_id\":1,\"auth_token\":2}");
        host.launch();
        // hosts().get(1) is the second API host; the 401 must advance APIUtils from the first to
        // it.
        String next = StandInHost.servers.hosts().get(1);
        host.until(() -> next.equals(APIUtils.currentHost()));

        assertEquals(Arrays.asList("GET /v2/server/ 401"), StandInHost.servers.requests);
        // After the rejection nothing is loaded and nothing is cached.
        assertTrue(VpnStub.getVpnStub().servers.isEmpty());
        assertNull(VpnPref.getCachedServer(host.app));
    }
}
