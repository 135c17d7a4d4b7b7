package vpn.core.fastezvpn.http;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import app.vpn.model.RequestHeader;
import app.vpn.model.response.RegisterResponse;
import app.vpn.pref.VpnPref;
import app.vpn.utils.AppUtils;

import java.math.BigInteger;
import java.security.MessageDigest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class HttpUtilsTest {

    @Test
    public void requestTokenIsTheSignedMd5LeftPaddedTo32HexDigits() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        VpnPref.instance = null;
        RequestHeader unregistered = HttpUtils.getRequestHeader(app);
        assertEquals(0L, unregistered.s_auth_id);
        assertEquals(32, unregistered.s_req_token.length());

        // a registration whose digest starts with a zero digit, which BigInteger drops
        for (long id = 1; ; id++) {
            String sign = "auth_id=" + id + "&auth_token=77&app_package=com.fast.free.unblock.secure.vpn&app_ver_code="
                    + AppUtils.getIntVersionCode(app) + "&app_signature=YOUR_APP_SIGNATURE";
            String expected = String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(sign.getBytes())));
            if (!expected.startsWith("0")) {
                continue;
            }
            RegisterResponse reg = new RegisterResponse();
            reg.setId(id);
            reg.setToken(77);
            VpnPref.storeRegisterInfo(app, reg.toString());
            RequestHeader header = HttpUtils.getRequestHeader(app);
            assertEquals(id, header.s_auth_id);
            assertEquals(77L, header.s_auth_token);
            assertEquals(expected, header.s_req_token);
            assertEquals(expected, HttpUtils.makeAuthInfo(app).get("s-req-token"));
            return;
        }
    }
}
