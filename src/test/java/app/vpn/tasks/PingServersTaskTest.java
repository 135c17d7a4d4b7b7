/*
 * Tests PingServersTask, which pings the VIP servers by UDP on the VIP tier's port and reports a
 * boolean through onSuccess. It also tests the ordering of Ping. run starts one task, waits up to
 * 10 seconds for its worker thread, then runs the main looper so callbacks posted there reach the
 * listener. Each run adds one entry to results, so the list order follows the run order.
 */
package app.vpn.tasks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import app.vpn.controllers.VpnStub;
import app.vpn.model.ConfigBean;
import app.vpn.model.Ping;
import app.vpn.model.Server;
import app.vpn.model.response.PaymentResponse;
import app.vpn.model.response.ServerListResponse;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PingServersTaskTest {
    /**
     * One entry per run: the object passed to onSuccess, or "error" on failure.
     */
    final List<Object> results = new ArrayList<>();

    /**
     * A running VIP server in Germany whose key is derived from its IP.
     */
    static Server vip(String ip) {
        Server s = new Server();
        s.ip = ip;
        s.country = "de";
        s.is_vip = true;
        s.is_running = true;
        s.obs_key = "key-" + ip;
        return s;
    }

    void run() throws InterruptedException {
        PingServersTask task = new PingServersTask();
        task.setListener(new BaseTask.OnTaskListener() {
            @Override
            public void onPrepare() {
            }

            @Override
            public void onSuccess(Object obj) {
                results.add(obj);
            }

            @Override
            public void onError() {
                results.add("error");
            }
        });
        task.exect();
        task.mThread.join(10000);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void pingsTheVipServersOnTheirPortAndLoadsThemOnSuccess() throws Exception {
        // A fresh stub gets a response with an empty normal list and no VIP section, so the first
        // run has nothing to ping.
        VpnStub.vpnStub = null;
        VpnStub stub = VpnStub.instance(RuntimeEnvironment.getApplication());
        ServerListResponse response = new ServerListResponse();
        response.server = new ArrayList<>();
        stub.serverListResponse = response;
        run();

        Server answering = vip("127.0.0.1");
        Server silent = vip("127.0.0.2");
        try (DatagramSocket echo = new DatagramSocket(0, InetAddress.getByName("127.0.0.1"))) {
            Thread echoer = new Thread(() -> {
                byte[] buf = new byte[512];
                try {
                    while (true) {
                        DatagramPacket p = new DatagramPacket(buf, buf.length);
                        echo.receive(p);
                        echo.send(p);
                    }
                } catch (Exception closed) {
                    // the test is over
                }
            });
            echoer.start();
            response.vip = new PaymentResponse();
            response.vip.server = Arrays.asList(silent, answering);
            response.vip.config = new ConfigBean();
            // The echo port is the VIP tier's only UDP port, so each ping goes there.
            response.vip.config.udp = Arrays.asList(echo.getLocalPort());
            run();
        }

        // no VIP section: nothing to ping
        assertEquals(Arrays.asList(false, true), results);
        // The answering server gets a measured delay of 0 or more and a random ping no smaller
        // than it; the silent one keeps -1.
        assertTrue(answering.pingDelay() >= 0);
        assertTrue(answering.randomPing() >= answering.pingDelay());
        assertEquals(-1, silent.pingDelay());
        // Both VIP servers are loaded into the stub, the silent one too.
        assertEquals(2, stub.vipServers.size());
    }

    @Test
    public void unansweredPingsSortFirstAndEqual() {
        // A Ping whose delay is never set counts as unanswered. Two unanswered pings compare as
        // equal, and Collections.sort is stable, so they keep their input order and both come
        // before the one answered at 5.
        Ping answered = new Ping("127.0.0.1", "a");
        answered.pingDelay = 5;
        Ping silent = new Ping("127.0.0.2", "b");
        Ping silentToo = new Ping("127.0.0.3", "c");
        assertEquals(0, silent.compareTo(silentToo));
        List<Ping> pings = new ArrayList<>(Arrays.asList(answered, silent, silentToo));
        Collections.sort(pings);
        assertEquals(Arrays.asList(silent, silentToo, answered), pings);
    }
}
