/*
 * Tests HttpUtils request headers and the HTTPS checks of HttpClients under Robolectric. The first
 * test rebuilds the signed string, hashes it with MD5, and searches ids until the hex digest
 * starts with zero, to prove the token is padded to 32 digits. The second makes a key store with
 * keytool and serves HTTPS on loopback. It then expects refusal both of an untrusted certificate
 * and of one not issued for the requested host name. The JVM-wide HTTPS defaults it changes are
 * restored in finally.
 */
package vpn.core.fastezvpn.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Application;

import app.vpn.model.RequestHeader;
import app.vpn.model.response.RegisterResponse;
import app.vpn.pref.VpnPref;
import app.vpn.utils.AppUtils;

import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.security.KeyStore;
import java.security.MessageDigest;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class HttpUtilsTest {

    @Test
    public void requestTokenIsTheSignedMd5LeftPaddedTo32HexDigits() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Dropping the cached VpnPref keeps registration data from earlier tests out; with none
        // stored, the auth id is 0 and the token is still 32 characters.
        VpnPref.instance = null;
        RequestHeader unregistered = HttpUtils.getRequestHeader(app);
        assertEquals(0L, unregistered.s_auth_id);
        assertEquals(32, unregistered.s_req_token.length());

        // a registration whose digest starts with a zero digit, which BigInteger drops
        for (long id = 1; ; id++) {
            // The string the test expects HttpUtils to hash, including the version code AppUtils
            // reports.
            String sign = "auth_id=" + id + "&auth_token=77&app_package=com.fast.free.unblock.secure.vpn&app_ver_code="
                    + AppUtils.getIntVersionCode(app) + "&app_signature=YOUR_APP_SIGNATURE";
            // %032x left-pads with zeros; BigInteger's own hex form drops them, so a digest
            // starting 0x0a prints 31 digits there but 32 here.
            String expected = String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(sign.getBytes())));
            // Only ids whose digest begins with a zero digit test the padding; about one id in
            // sixteen qualifies, and the loop returns at the first.
            if (!expected.startsWith("0")) {
                continue;
            }
            RegisterResponse reg = new RegisterResponse();
            reg.setId(id);
            reg.setToken(77);
            // Stored in the RegisterResponse string form that storeRegisterInfo reads back.
            VpnPref.storeRegisterInfo(app, reg.toString());
            RequestHeader header = HttpUtils.getRequestHeader(app);
            assertEquals(id, header.s_auth_id);
            assertEquals(77L, header.s_auth_token);
            assertEquals(expected, header.s_req_token);
            // makeAuthInfo must carry the same token under the s-req-token key.
            assertEquals(expected, HttpUtils.makeAuthInfo(app).get("s-req-token"));
            return;
        }
    }

    /** HTTPS against a certificate made here for "localhost" alone. */
    @Test
    public void httpsRefusesAnUntrustedCertificateAndOneIssuedForAnotherHost() throws Exception {
        // nanoTime makes the file name unique, so runs do not overwrite each other's store.
        File store = new File(System.getProperty("java.io.tmpdir"), "https-" + System.nanoTime() + ".p12");
        Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair",
                "-keystore", store.getPath(), "-storetype", "PKCS12", "-storepass", "secret", "-alias", "local",
                "-keyalg", "RSA", "-dname", "CN=localhost", "-ext", "SAN=dns:localhost", "-validity", "2").start();
        // keytool exits 0 only when the key pair was written.
        assertEquals(0, keytool.waitFor());
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (FileInputStream in = new FileInputStream(store)) {
            keys.load(in, "secret".toCharArray());
        }
        // The keys are now in memory, so the file is no longer needed.
        store.delete();
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keys, "secret".toCharArray());
        SSLContext serverSide = SSLContext.getInstance("TLS");
        serverSide.init(kmf.getKeyManagers(), null, null);
        // Port 0 takes any free port; binding to loopback keeps the server local.
        HttpsServer server = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(serverSide));
        server.createContext("/", exchange -> {
            // The length 2 matches the "ok" body written next.
            exchange.sendResponseHeaders(200, 2);
            exchange.getResponseBody().write("ok".getBytes());
            exchange.close();
        });
        server.start();
        // Setting the socket factory affects every HttpsURLConnection in the process, so both
        // defaults are saved and restored in finally.
        SSLSocketFactory defaultFactory = HttpsURLConnection.getDefaultSSLSocketFactory();
        HostnameVerifier defaultVerifier = HttpsURLConnection.getDefaultHostnameVerifier();
        int port = server.getAddress().getPort();
        try {
            HttpClients client = new HttpClients();
            // With default trust the self-signed certificate is not trusted, so the request must
            // fail.
            assertRefused(client, "https://localhost:" + port + "/");

            // trusted, but asked for under the loopback address, which it was not issued for
            TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            // A trust manager built from the same key store trusts exactly this self-signed
            // certificate.
            tmf.init(keys);
            SSLContext trusting = SSLContext.getInstance("TLS");
            trusting.init(null, tmf.getTrustManagers(), null);
            HttpsURLConnection.setDefaultSSLSocketFactory(trusting.getSocketFactory());
            // Success here shows that the client uses the default factory just set.
            assertEquals("ok", client.get("https://localhost:" + port + "/", null));
            // The same trusted server, reached by IP, must fail the host name check.
            assertRefused(client, "https://" + InetAddress.getLoopbackAddress().getHostAddress() + ":" + port + "/");
        } finally {
            HttpsURLConnection.setDefaultSSLSocketFactory(defaultFactory);
            HttpsURLConnection.setDefaultHostnameVerifier(defaultVerifier);
            server.stop(0);
        }
    }

    static void assertRefused(HttpClients client, String url) {
        try {
            // fail throws an AssertionError, which is not an Exception, so it passes the catch;
            // only an exception from get reaches it, and it must be an IOException, as SSL
            // failures are.
            fail("got " + client.get(url, null));
        } catch (Exception refused) {
            assertTrue(refused.toString(), refused instanceof IOException);
        }
    }
}
