package fast.unblockproxy.secureconnect.vpn;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Instrumentation;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.Signature;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.VpnService;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import app.vpn.controllers.VpnStub;
import app.vpn.utils.APIUtils;

import com.android.vending.billing.BillingServiceStandIn;

import java.io.File;
import java.io.FileOutputStream;
import java.security.KeyStore;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowVpnService;

import standin.StandInServers;
import vpn.core.fastezvpn.http.HttpUtils;

/**
 * The start. Robolectric is this app's host here: this launches the launcher activity that the manifest
 * declares, as Android does when the icon is tapped, with the app pointed at the stand-in servers of stubs/
 * on this machine (APIUtils' host list, once the app's VpnStub has added its built-in hosts, and the ISP
 * lookup address), with the billing stand-in bound as the store's service. It does the host's part only: starts and stops the services the app asks Android for,
 * answers the VPN consent as the user who allows it, delivers activity results to the activity that asked for them, brings the activity below back when the top one finishes, and idles the main
 * looper so the app's timers run. Each screen the app shows is printed (its visible texts) and saved as a PNG
 * under target/start/. It asserts nothing.
 *
 * Options (-D...): start.seconds, the app time to run (default 30); start.taps, what the user taps, comma
 * separated: a view id name, or the text a view shows, one every start.tapEvery seconds (default 7), the first after 2 s.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = AppStart.Requests.class)
public class AppStart {
    private final Application app = RuntimeEnvironment.getApplication();
    private final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
    private final Map<Activity, ShadowActivity.IntentForResult> startedFor = new HashMap<>();
    private final Map<String, ServiceController<? extends Service>> services = new HashMap<>();
    private final Set<Object> shown = new LinkedHashSet<>();
    private final File out = new File("target/start");
    private int shots;
    private boolean pointed;
    private StandInServers servers;

    @Test
    public void start() throws Exception {
        int seconds = Integer.getInteger("start.seconds", 30);
        int tapEvery = Integer.getInteger("start.tapEvery", 7);
        String taps = System.getProperty("start.taps", "");
        List<String> tapList = new ArrayList<>();
        for (String t : taps.split(",")) if (!t.trim().isEmpty()) tapList.add(t.trim());
        out.mkdirs();

        servers = StandInServers.start();
        HttpUtils.ispInfoUrl = servers.ispUrl();
        BillingServiceStandIn.register(app);
        sign();
        // frames (the connect button's endless pulse) run only as the looper's clock moves
        ShadowChoreographer.setPaused(true);

        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        System.out.println("[start] launching " + launch.getComponent().flattenToShortString());
        open(launch, null);

        for (int step = 1; step <= seconds * 10; step++) {
            Thread.sleep(30);                       // the app's own threads run in real time
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            hostPart();
            if (step % 10 == 0) dumpNewScreens();
            int tap = (step - 20) / (tapEvery * 10);
            if (step >= 20 && (step - 20) % (tapEvery * 10) == 0 && tap < tapList.size()) tap(tapList.get(tap));
        }
        shown.clear();
        dumpNewScreens();
        servers.stop();
    }

    /** Android installs every app signed: the app's package gets a certificate (a public one of the JDK's). */
    private void sign() throws Exception {
        TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        factory.init((KeyStore) null);
        byte[] cert = ((X509TrustManager) factory.getTrustManagers()[0]).getAcceptedIssuers()[0].getEncoded();
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures =
                new Signature[]{new Signature(cert)};
    }

    /** What Android would do for the app: start what it asked for, finish what it finished. */
    private void hostPart() throws Exception {
        ShadowActivity.IntentForResult next;
        while ((next = shadowOf(app).getNextStartedActivityForResult()) != null) {
            Intent vpnConsent = VpnService.prepare(app);
            Activity requester = Requests.from.get(next.intent);
            if (vpnConsent != null && next.intent.filterEquals(vpnConsent) && requester != null) {
                // the system's VPN consent: the user grants it
                System.out.println("[start] the user allows the VPN connection");
                ShadowVpnService.setPrepareResult(null);
                shadowOf(requester).receiveResult(next.intent, Activity.RESULT_OK, null);
                continue;
            }
            if (next.intent.getComponent() == null || !isActivity(next.intent.getComponent().getClassName())) {
                System.out.println("[start] not opened (no such activity here): " + next.intent);
                continue;
            }
            open(next.intent, next);
        }
        if (!pointed && VpnStub.getVpnStub() != null) {
            // the app's VpnStub has added its built-in API hosts: the stand-in's take their place
            APIUtils.hosts.clear();
            APIUtils.hosts.addAll(servers.hosts());
            pointed = true;
        }
        Intent service;
        while ((service = shadowOf(app).getNextStartedService()) != null) {
            if (service.getComponent() == null) {
                System.out.println("[start] not started (no such service here): " + service);
                continue;
            }
            String name = service.getComponent().getClassName();
            ServiceController<? extends Service> c = services.get(name);
            if (c == null) {
                c = Robolectric.buildService(Class.forName(name).asSubclass(Service.class), service).create();
                services.put(name, c);
            }
            c.withIntent(service).startCommand(0, 1);
        }
        while ((service = shadowOf(app).getNextStoppedService()) != null) {
            ServiceController<? extends Service> c = service.getComponent() == null ? null : services.remove(service.getComponent().getClassName());
            if (c != null) c.destroy();
        }
        for (int i = stack.size() - 1; i >= 0; i--) {
            ActivityController<? extends Activity> c = stack.get(i);
            Activity a = c.get();
            if (!a.isFinishing()) continue;
            boolean top = i == stack.size() - 1;
            stack.remove(i);
            c.pause().stop().destroy();
            ShadowActivity.IntentForResult request = startedFor.remove(a);
            Activity requester = request == null ? null : Requests.from.remove(request.intent);
            if (requester != null && request.requestCode >= 0 && !requester.isFinishing()) {
                shadowOf(requester).receiveResult(request.intent, shadowOf(a).getResultCode(), shadowOf(a).getResultIntent());
            }
            if (top && !stack.isEmpty()) stack.get(stack.size() - 1).restart().resume();
        }
    }

    private void open(Intent intent, ShadowActivity.IntentForResult request) throws Exception {
        if (!stack.isEmpty()) stack.get(stack.size() - 1).pause().stop();
        Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        ActivityController<? extends Activity> c = Robolectric.buildActivity(cls, intent).setup();
        if (request != null) startedFor.put(c.get(), request);
        stack.add(c);
    }

    /** Android keeps which activity asked for each activity it starts: its result goes back there. */
    @Implements(Instrumentation.class)
    public static class Requests extends ShadowInstrumentation {
        static final Map<Intent, Activity> from = new IdentityHashMap<>();

        @Implementation
        @Override
        protected Instrumentation.ActivityResult execStartActivity(Context who, IBinder thread, IBinder token, Activity target, Intent intent, int requestCode, Bundle options) {
            from.put(intent, target);
            return super.execStartActivity(who, thread, token, target, intent, requestCode, options);
        }
    }

    private boolean isActivity(String className) {
        try {
            return Activity.class.isAssignableFrom(Class.forName(className));
        } catch (ClassNotFoundException e) {
            return false;
        }
    }

    private void tap(String target) {
        int id = app.getResources().getIdentifier(target, "id", app.getPackageName());
        View root = topRoot();
        View v = root == null ? null : id != 0 ? root.findViewById(id) : withText(root, target);
        if (v == null) {
            System.out.println("[start] tap " + target + ": not on this screen");
            return;
        }
        System.out.println("[start] tap " + target);
        v.performClick();
    }

    /** A view without an id name is tapped by the text it shows. */
    private View withText(View v, String text) {
        if (!v.isShown()) return null;
        if (v instanceof TextView && ((TextView) v).getText().toString().trim().equalsIgnoreCase(text)) return v;
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                View found = withText(g.getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    private View topRoot() {
        Dialog d = ShadowDialog.getLatestDialog();
        if (d != null && d.isShowing()) return d.getWindow().getDecorView();
        return stack.isEmpty() ? null : stack.get(stack.size() - 1).get().getWindow().getDecorView();
    }

    private void dumpNewScreens() throws Exception {
        Dialog d = ShadowDialog.getLatestDialog();
        if (d != null && d.isShowing() && shown.add(d)) dump(d.getClass().getSimpleName(), d.getWindow().getDecorView());
        if (!stack.isEmpty()) {
            Activity a = stack.get(stack.size() - 1).get();
            if (shown.add(a)) dump(a.getClass().getSimpleName(), a.getWindow().getDecorView());
        }
    }

    /** Prints the visible texts of a screen and saves it as a PNG. */
    private void dump(String name, View root) throws Exception {
        int w = 1080, h = 1920;
        root.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, w, h);
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File png = new File(out, String.format("%02d-%s.png", ++shots, name));
        try (FileOutputStream o = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, o);
        }
        List<String> texts = new ArrayList<>();
        collectTexts(root, texts);
        System.out.println("[start] screen " + name + " (" + png + "):");
        for (String t : texts) System.out.println("    " + t);
    }

    private void collectTexts(View v, List<String> texts) {
        if (!v.isShown()) return;
        if (v instanceof TextView) {
            String t = ((TextView) v).getText().toString().trim();
            if (!t.isEmpty()) texts.add(t.replace('\n', ' '));
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) collectTexts(g.getChildAt(i), texts);
        }
    }
}
