/*
 * Checks what VpnPref stores and reads back. Register info is kept only when both auth fields are
 * present. The server connected in select mode survives a later auto-mode write, and its IP is not
 * held in plain text in the preferences. The cached server list goes to a file encrypted with
 * Cryptor, and ISP info round-trips. Cryptor itself is checked on text that is not cipher text and
 * on non-ASCII text.
 */
package app.vpn.pref;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import app.vpn.controllers.VpnStub;
import app.vpn.model.Server;
import app.vpn.model.VpnServer;
import app.vpn.model.response.ServerListResponse;
import app.vpn.secure.Cryptor;
import app.vpn.utils.FileUtils;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class VpnPrefTest {
    Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        // Forces VpnPref to rebuild its singleton so no value from an earlier test is read.
        VpnPref.instance = null;
    }

    @Test
    public void registerInfoAndConnectedServerRoundTrip() {
        assertNull(VpnPref.getRegisterInfo(app));
        VpnPref.storeRegisterInfo(app, "{\"auth_id\":7}");
        // auth_id alone is not enough; without auth_token nothing is returned.
        assertNull(VpnPref.getRegisterInfo(app));
        VpnPref.storeRegisterInfo(app, "{\"auth_id\":1001,\"auth_token\":-42}");
        assertEquals(1001, VpnPref.getRegisterInfo(app).id());
        // A negative token is kept as stored.
        assertEquals(-42, VpnPref.getRegisterInfo(app).token());

        Server s = new Server();
        s.ip = "127.0.0.3";
        s.country = "jp";
        s.area = "Tokyo";
        s.is_vip = true;
        s.obs_key = "k3";
        VpnServer v = new VpnServer();
        v.server = s;
        VpnPref.setVpnConnectedInfo(app, VpnStub.MODE_SELECT, v);
        // This auto-mode write with an empty server must not replace the server saved in select
        // mode.
        VpnPref.setVpnConnectedInfo(app, VpnStub.MODE_AUTO, new VpnServer());
        Server back = VpnPref.getVpnConnectedInfo(app);
        assertEquals("127.0.0.3 jp Tokyo true k3", back.ip + " " + back.country + " " + back.area + " " + back.is_vip + " " + back.obs_key);
        // The stored value under this key does not contain the IP in plain text.
        assertFalse(app.getSharedPreferences("unblockproxy-prefs", 0).getString("server_connected_inf", "").contains("127.0.0.3"));
    }

    @Test
    public void cachedServerListAndIspInfoAreStoredEncrypted() throws Exception {
        assertNull(VpnPref.getCachedServer(app));
        String json = "{\"config\":{\"dns_server\":[\"1.1.1.1\"],\"tun_mtu\":1400,\"udp\":[5000],\"tcp\":[443]},"
                + "\"server\":[{\"ip\":\"127.0.0.1\",\"country\":\"us\",\"obs_key\":\"k1\"}],"
                + "\"vip\":{\"config\":{\"udp\":[6000]},\"server\":[{\"ip\":\"127.0.0.2\",\"country\":\"de\",\"is_vip\":true}]}}";
        VpnPref.cachedServer(app, json);
        // The cache file lives at the path FileUtils gives for "cache_server" and holds the
        // Cryptor text of the JSON.
        String onDisk = new String(Files.readAllBytes(new File(FileUtils.getPath(app, "cache_server")).toPath()), "UTF-8");
        assertFalse(onDisk.contains("127.0.0.1"));
        // Decrypting the file yields the exact JSON that was passed in.
        assertEquals(json, Cryptor.decrypt(onDisk));
        ServerListResponse cached = VpnPref.getCachedServer(app);
        assertEquals(1400, cached.getConfig().getTun_mtu());
        assertEquals("127.0.0.1", cached.getServer().get(0).ip());
        // The JSON gives no ping, so the loaded server reports -1.
        assertEquals(-1, cached.getServer().get(0).pingDelay());
        assertTrue(cached.getVip().getServer().get(0).isVip());
        assertEquals(Arrays.asList(6000), cached.getVip().getConfig().getUdp());

        assertFalse(VpnPref.isStoredIspInfo(app));
        // The ampersand and the non-ASCII city name must survive the round trip.
        VpnPref.storeIspInfo(app, new JSONObject().put("org", "Loopback Net & Co").put("city", "Zürich"));
        assertTrue(VpnPref.isStoredIspInfo(app));
        assertEquals("Zürich", VpnPref.getIspInfo(app).getString("city"));

        // Text that is not cipher text decrypts to an empty string instead of throwing; multibyte
        // Unicode round-trips.
        assertEquals("", Cryptor.decrypt("not a cipher text"));
        assertEquals("東京 ✓", Cryptor.decrypt(Cryptor.encrypt("東京 ✓")));
    }
}
