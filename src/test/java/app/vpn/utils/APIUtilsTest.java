/*
 * Checks that APIUtils builds each API URL from the current host plus that API's own path, and
 * that nextHost steps through the hosts round robin, wrapping back to the first. The test resets
 * the static host list and index itself, because that state carries over between tests.
 */
package app.vpn.utils;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class APIUtilsTest {

    @Test
    public void hostsRotateRoundRobinAndEachApiHasItsPath() {
        // With an empty list and index -1, getAPI still answers with the first host.
        APIUtils.hosts.clear();
        APIUtils.hostIndex = -1;
        assertEquals("https://s1.vpn-api.example/v2/device/", APIUtils.getAPI(APIUtils.API.Register));

        APIUtils.initApiEndpoint();
        APIUtils.initApiEndpoint();
        assertEquals(4, APIUtils.hosts.size());
        assertEquals("https://s1.vpn-api.example/", APIUtils.currentHost());
        APIUtils.nextHost();
        assertEquals("https://s2.vpn-api.example/v2/server/", APIUtils.getAPI(APIUtils.API.Servers));
        APIUtils.nextHost();
        APIUtils.nextHost();
        assertEquals("https://s4.vpn-api.example/vip/v1/purchase/", APIUtils.getAPI(APIUtils.API.Vip));
        APIUtils.nextHost();
        assertEquals("https://s1.vpn-api.example/v2/connection/", APIUtils.getAPI(APIUtils.API.ConnectionStatus));

        // an index left beyond a shrunk list starts over
        APIUtils.hostIndex = 3;
        APIUtils.hosts.remove(3);
        assertEquals("https://s1.vpn-api.example/", APIUtils.currentHost());
    }
}
