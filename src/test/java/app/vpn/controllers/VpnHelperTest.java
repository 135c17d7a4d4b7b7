/*
 * Tests the static helpers of VpnHelper: the weighted score, random picking of running servers,
 * lookup of one server by country, area and tier, ranked lists of each tier, and port and ping
 * lists read from the right tier's config. The static builders server, config and response make
 * fixtures that VpnStubTest also imports. In a response the normal tier carries UDP ports 5000 and
 * 5001 and the VIP tier port 6000.
 */
package app.vpn.controllers;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import app.vpn.model.ConfigBean;
import app.vpn.model.Ping;
import app.vpn.model.Server;
import app.vpn.model.VpnServer;
import app.vpn.model.response.PaymentResponse;
import app.vpn.model.response.ServerListResponse;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class VpnHelperTest {

    /**
     * The key is derived from the IP so tests can check which server a key came from. Both ping
     * fields get the same value, so ordering by either gives the same order; -1 marks a server
     * that was never pinged.
     */
    static Server server(String ip, String country, String area, boolean vip, boolean running, int ping) {
        Server s = new Server();
        s.ip = ip;
        s.country = country;
        s.area = area;
        s.is_vip = vip;
        s.is_running = running;
        s.obs_key = "key-" + ip;
        s.pingDelay = ping;
        s.randomPing = ping;
        return s;
    }

    static ConfigBean config(Integer... udp) {
        ConfigBean c = new ConfigBean();
        c.dns_server = Arrays.asList("1.1.1.1");
        c.tun_mtu = 1400;
        c.udp = Arrays.asList(udp);
        c.tcp = Arrays.asList(443);
        return c;
    }

    /**
     * Passing null for vip leaves r.vip null, which the tests use to mean the response has no VIP
     * tier.
     */
    static ServerListResponse response(List<Server> normal, List<Server> vip) {
        ServerListResponse r = new ServerListResponse();
        r.config = config(5000, 5001);
        r.server = normal;
        if (vip != null) {
            r.vip = new PaymentResponse();
            r.vip.config = config(6000);
            r.vip.server = vip;
        }
        return r;
    }

    @Test
    public void weightedScoreRisesWithLoadAndTimeSinceTheLastSuccess() {
        // weight 50 at 900 s: factor 1.75, 1.75 * 1.75 * 100
        assertEquals(306.25f, VpnHelper.computeWeightedScore(100, 50, 900), 0.01f);
        // the interval is clamped to 0..1800 s: factor 1.5 and 2
        assertEquals(225f, VpnHelper.computeWeightedScore(100, 50, -60), 0.01f);
        assertEquals(400f, VpnHelper.computeWeightedScore(100, 50, 99999), 0.01f);
        // A negative base score stays negative.
        assertTrue(VpnHelper.computeWeightedScore(-1, 10, 0) < 0);
    }

    @Test
    public void pickRunningServersPrefersRunningOnesAndNeverRepeats() {
        // A null or empty list yields null, not an empty list.
        assertNull(VpnHelper.pickRunningServers(null, 3));
        assertNull(VpnHelper.pickRunningServers(new ArrayList<>(), 3));
        List<Server> two = Arrays.asList(server("1", "us", "", false, false, 1), server("2", "us", "", false, true, 1));
        // When the count equals the list size, the very same list instance comes back.
        assertSame(two, VpnHelper.pickRunningServers(two, 2));

        // {running of 8, count, running among the picks}
        for (int[] c : new int[][]{{5, 3, 3}, {2, 5, 2}, {0, 3, 0}}) {
            List<Server> all = new ArrayList<>();
            for (int i = 0; i < 8; i++) {
                all.add(server("127.0.0." + i, "us", "", false, i < c[0], 10));
            }
            // Picking is random, so each case is repeated 20 times.
            for (int round = 0; round < 20; round++) {
                List<Server> picked = VpnHelper.pickRunningServers(all, c[1]);
                // A set of the picks the same size as the list proves no server is picked twice.
                assertEquals(c[1], new HashSet<>(picked).size());
                assertEquals(c[1], picked.size());
                assertEquals(c[2], picked.stream().filter(Server::isRunning).count());
            }
        }
    }

    @Test
    public void getServerMatchesCountryAreaAndTierAndTakesTheFastest() {
        Server slow = server("127.0.0.1", "us", "", false, true, 90);
        Server fast = server("127.0.0.2", "us", null, false, true, 40);
        Server ny = server("127.0.0.3", "us", "NY", false, true, 10);
        Server la = server("127.0.0.4", "us", "LA", false, true, 20);
        Server vipUs = server("127.0.0.5", "us", "", true, true, 30);
        ServerListResponse r = response(Arrays.asList(slow, fast, ny, la, server("127.0.0.6", "de", "", false, true, 5)),
                Arrays.asList(vipUs));

        // An empty requested area matches both the empty and the null area, and of those the lower
        // ping wins (40 over 90). NY and LA are skipped though faster, so the area must match too;
        // the German server at 5 fails the country and the VIP one fails the tier.
        assertSame(fast, VpnHelper.getServer(server("x", "us", "", false, true, 1), r));
        assertSame(la, VpnHelper.getServer(server("x", "us", "LA", false, true, 1), r));
        // No server is in area SF, so the result is null.
        assertNull(VpnHelper.getServer(server("x", "us", "SF", false, true, 1), r));
        assertSame(vipUs, VpnHelper.getServer(server("x", "us", "", true, true, 1), r));
        r.vip = null;
        assertNull(VpnHelper.getServer(server("x", "us", "", true, true, 1), r));
    }

    @Test
    public void getVpnServerTakesTheBestOfTheRequestedTierOnly() {
        Server us = server("127.0.0.1", "us", "", false, true, 80);
        Server de = server("127.0.0.2", "de", "", false, true, 30);
        // The ping of -1 ranks last in the normal list below, after 30 and 80.
        Server unpinged = server("127.0.0.3", "jp", "", false, true, -1);
        Server vipListedAsNormal = server("127.0.0.4", "gb", "", true, true, 5);
        Server vipUs = server("127.0.0.5", "us", "", true, true, 50);
        Server vipSg = server("127.0.0.6", "sg", "", true, true, 20);
        Server normalListedAsVip = server("127.0.0.7", "fr", "", false, true, 1);
        ServerListResponse r = response(Arrays.asList(us, unpinged, de, vipListedAsNormal),
                Arrays.asList(vipUs, normalListedAsVip, vipSg));

        // The tier is taken from each server's own VIP flag, not from the list it came in. The VIP
        // server listed as normal is dropped despite its ping of 5, leaving 3 entries ordered 30,
        // 80, then unpinged.
        List<VpnServer> normal = VpnHelper.getServers(r, false);
        assertEquals(3, normal.size());
        assertSame(de, normal.get(0).server);
        assertSame(us, normal.get(1).server);
        assertSame(unpinged, normal.get(2).server);
        assertSame(de, VpnHelper.getVpnServer(r, false).server);
        // In the VIP list the normal server at ping 1 is dropped, and Singapore at 20 beats the US
        // at 50.
        assertSame(vipSg, VpnHelper.getVpnServer(r, true).server);
        r.vip = null;
        // Without a VIP tier there is no VIP server to return.
        assertNull(VpnHelper.getVpnServer(r, true));
    }

    @Test
    public void portsAndPingsComeFromTheRequestedTier() {
        // An empty or null port list yields null rather than an empty array.
        assertArrayEquals(new int[]{7, 8}, VpnHelper.toIntArray(Arrays.asList(7, 8)));
        assertNull(VpnHelper.toIntArray(new ArrayList<>()));
        assertNull(VpnHelper.toIntArray(null));

        ServerListResponse r = response(Arrays.asList(server("127.0.0.1", "us", "", false, true, 1)),
                Arrays.asList(server("127.0.0.2", "de", "", true, true, 1), server("127.0.0.3", "de", "F", true, true, 1)));
        // The normal tier reads its ports from the response's own config, the VIP tier from
        // vip.config.
        assertArrayEquals(new int[]{5000, 5001}, VpnHelper.getUdpProtocols(r, false));
        assertArrayEquals(new int[]{6000}, VpnHelper.getUdpProtocols(r, true));
        assertArrayEquals(new int[]{443}, VpnHelper.getTcpProtocols(r, true));

        Set<String> vipIps = new HashSet<>();
        // Each ping pairs a server's IP with its key; the VIP tier has two servers and the normal
        // tier one.
        for (Ping p : VpnHelper.getPings(r, true)) {
            vipIps.add(p.ip + " " + p.key);
        }
        assertEquals(new HashSet<>(Arrays.asList("127.0.0.2 key-127.0.0.2", "127.0.0.3 key-127.0.0.3")), vipIps);
        assertEquals(1, VpnHelper.getPings(r, false).size());
    }
}
