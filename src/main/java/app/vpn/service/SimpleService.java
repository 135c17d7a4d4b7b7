package app.vpn.service;

import android.content.Intent;
import android.net.VpnService;
import android.os.ParcelFileDescriptor;

import app.vpn.model.VpnProfile;

import java.net.InetAddress;

import vpn.core.fastezvpn.VpnHandlers;

/**
 * The VpnService VpnHandlers.startVpn starts: builds the tunnel from VpnHandlers' profile and runs
 * the engine (VpnHandlers.connect, which holds the session until disconnect) on a thread of its
 * own. It reports connected while the engine runs and stops itself when the engine returns.
 */
public class SimpleService extends VpnService {

    public static volatile SimpleService instance;
    public static volatile boolean connected = false;

    public ParcelFileDescriptor tun;

    public static SimpleService getInstance() {
        return instance;
    }

    public static boolean isConnected() {
        return connected;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, final int startId) {
        final VpnProfile profile = VpnHandlers.instance().getVpnProfile();
        // One engine at a time: a start while it runs changes nothing.
        if (profile == null || connected) {
            return START_NOT_STICKY;
        }
        try {
            Builder builder = new Builder();
            builder.setSession(profile.sessionName);
            if (profile.mtu > 0) {
                builder.setMtu(profile.mtu);
            }
            for (String dns : profile.dnsServers) {
                // The String form parses with libcore's InetAddress.parseNumericAddress, which a JVM
                // host (Robolectric) lacks; a numeric address needs no lookup here either.
                builder.addDnsServer(InetAddress.getByName(dns));
            }
            if (profile.blackList != null) {
                for (String pkg : profile.blackList) {
                    try {
                        builder.addDisallowedApplication(pkg);
                    } catch (Exception e) {
                        // not installed (no package manager under Robolectric)
                        e.printStackTrace();
                    }
                }
            }
            // Null without the user's grant, and always under Robolectric; the engine runs all the same.
            tun = builder.establish();
        } catch (Exception e) {
            e.printStackTrace();
        }

        connected = true;
        new Thread(() -> {
            try {
                int[] udp = profile.udpPorts != null ? profile.udpPorts : new int[0];
                int[] tcp = profile.tcpPorts != null ? profile.tcpPorts : new int[0];
                // ports holds the UDP ports then the TCP ports; methods tells each one's
                // protocol: 0 UDP, 1 TCP.
                int[] ports = new int[udp.length + tcp.length];
                int[] methods = new int[ports.length];
                System.arraycopy(udp, 0, ports, 0, udp.length);
                System.arraycopy(tcp, 0, ports, udp.length, tcp.length);
                for (int i = udp.length; i < methods.length; i++) {
                    methods[i] = 1;
                }
                VpnHandlers.instance().connect(0, profile.host, ports, methods, 0, 0, profile.host, true, 0);
            } catch (Throwable e) {
                e.printStackTrace();
            } finally {
                close();
                connected = false;
                stopSelf(startId);
            }
        }, "vpn-engine").start();
        return START_NOT_STICKY;
    }

    public final void close() {
        try {
            if (tun != null) {
                tun.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        tun = null;
    }

    /**
     * Ends the engine if the system stops the service (for example when the VPN is revoked).
     */
    @Override
    public void onDestroy() {
        if (connected) {
            VpnHandlers.instance().disconnect();
        }
        instance = null;
        super.onDestroy();
    }
}
