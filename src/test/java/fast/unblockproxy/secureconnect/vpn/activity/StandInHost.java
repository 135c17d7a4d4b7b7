package fast.unblockproxy.secureconnect.vpn.activity;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.os.Looper;

import app.vpn.controllers.ConnStatus;
import app.vpn.controllers.VpnStub;
import app.vpn.pref.VpnPref;
import app.vpn.tasks.ServersTask;
import app.vpn.utils.APIUtils;
import app.vpn.utils.NotificationUtil;

import com.brasavan.sdk.sub.util.PremiumConfig;

import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowApplication;

import standin.StandInServers;
import vpn.core.fastezvpn.http.HttpUtils;

/**
 * Runs the app against the stand-in servers and does the host's part: starts (and ends) the
 * services the app asks for and lets the paused main looper run.
 */
final class StandInHost {
    static StandInServers servers;

    final Application app = RuntimeEnvironment.getApplication();
    final Map<String, ServiceController<? extends Service>> services = new LinkedHashMap<>();
    final List<String> started = new ArrayList<>();
    ActivityController<MainActivity> main;

    StandInHost() throws IOException {
        if (servers == null) {
            servers = StandInServers.start();
        }
        servers.requests.clear();
        // singletons that outlive a test method
        VpnStub.vpnStub = null;
        VpnStub.connStatus = ConnStatus.IDLE;
        VpnPref.instance = null;
        PremiumConfig.instance = null;
        NotificationUtil.instance = null;
        ServersTask.started = false;
        APIUtils.hosts.clear();
        APIUtils.hostIndex = -1;
        HttpUtils.ispInfoUrl = servers.ispUrl();
    }

    /** Opens MainActivity, points its API hosts at the stand-in and lets AppService fetch the list. */
    MainActivity launch() {
        main = Robolectric.buildActivity(MainActivity.class).setup();
        // VpnStub (made by onCreate) has added the built-in hosts; AppService has not started yet
        APIUtils.hosts.clear();
        APIUtils.hosts.addAll(servers.hosts());
        runServices();
        return main.get();
    }

    void vipAnswering(boolean answering) throws IOException {
        for (String ip : new String[]{"127.0.0.21", "127.0.0.22", "127.0.0.23"}) {
            servers.setAnswering(ip, answering);
        }
    }

    @SuppressWarnings("unchecked")
    void runServices() {
        ShadowApplication shadowApp = shadowOf(app);
        for (Intent intent; (intent = shadowApp.getNextStartedService()) != null; ) {
            if (intent.getComponent() == null) {
                continue; // a bind to another app's service (billing)
            }
            String name = intent.getComponent().getClassName();
            ServiceController<? extends Service> service = services.get(name);
            if (service == null) {
                try {
                    service = Robolectric.buildService((Class<? extends Service>) Class.forName(name), intent).create();
                } catch (ClassNotFoundException e) {
                    throw new AssertionError(e);
                }
                services.put(name, service);
            }
            started.add(name);
            service.withIntent(intent).startCommand(0, started.size());
        }
        for (Intent intent; (intent = shadowApp.getNextStoppedService()) != null; ) {
            end(intent.getComponent().getClassName());
        }
        for (String name : new ArrayList<>(services.keySet())) {
            if (shadowOf(services.get(name).get()).isStoppedBySelf()) {
                end(name);
            }
        }
    }

    void end(String name) {
        ServiceController<? extends Service> service = services.remove(name);
        if (service != null) {
            service.destroy();
        }
    }

    /** Runs services and the main looper, 10 ms of its clock a step, until done holds (20 s at most). */
    void until(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 20000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out; stand-in saw " + servers.requests);
            }
            step();
        }
    }

    void idle(long millis) {
        for (long t = 0; t < millis; t += 10) {
            step();
        }
    }

    void step() {
        runServices();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        try {
            Thread.sleep(5);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    void close() {
        if (main != null) {
            main.pause().stop().destroy();
        }
        for (String name : new ArrayList<>(services.keySet())) {
            end(name);
        }
    }
}
