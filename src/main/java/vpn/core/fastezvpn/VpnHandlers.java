/*
 * Bridges Java to the native library "app", which is loaded when the class initializes, and is
 * used through one lazily created process-wide instance. startVpn stores the profile and, once the
 * user has allowed VPN use, starts the given service class. connect, disconnect, getStat and
 * sendPing run in native code. testPing turns Ping entries into parallel arrays for sendPing and
 * writes the delays back by index.
 */
package vpn.core.fastezvpn;

import android.content.Context;
import android.content.Intent;
import android.net.VpnService;

import androidx.annotation.Keep;

import app.vpn.model.Ping;
import app.vpn.model.VpnProfile;
import app.vpn.service.SimpleService;

import java.util.List;

@Keep
public class VpnHandlers {

    public static VpnHandlers instance = null;

    static {
        System.loadLibrary("app");
    }

    public VpnProfile vpnProfile = null;

    public VpnHandlers() {
    }

    public static VpnHandlers instance(){
        synchronized (VpnHandlers.class)
        {
            if (instance == null){
                instance = new VpnHandlers();
            }
        }
        return instance;
    }

    private void protectFd(int fd) {
        // VpnService.protect keeps this socket's traffic outside the tunnel; when no service
        // instance exists, the descriptor is left as it is.
        if (SimpleService.getInstance() != null){
            SimpleService.getInstance().protect(fd);
        }
    }

    public VpnProfile getVpnProfile() {
        return vpnProfile;
    }

    public void startVpn(Context context, VpnProfile vpnProfile, Class vpnserver){
        this.vpnProfile = vpnProfile;
        // A non-null intent means the user has not yet allowed VPN use; the method then returns
        // without starting anything, though the profile is already stored.
        Intent intent = VpnService.prepare(context);
        if (intent != null) {
            return;
        }

        context.startService(new Intent(context, vpnserver));
    }

    public native void connect(int verbose, String host, int[] ports, int[] jniMethods, long send_cache_total, long send_cache_item, String tls_host, boolean insecure, int dnsStrategy);


    public native void disconnect();


    public native long[] getStat();


    /**
     * Fills pingDelay with one result per entry of serverIps.
     */
    private native void sendPing(int timeout, String[] serverIps, String[] serverPorts, int[] ids, int[] pingDelay);


    public void testPing(List<Ping> pings, int[] ids, int timeout){
        if (pings == null || pings.size() == 0){
            return;
        }
        if (ids == null || ids.length == 0){
            return;
        }
        String[] serverIps = new String[pings.size()];
        String[] serverPorts = new String[pings.size()];
        int[] pingDelay = new int[pings.size()];
        for (int i = 0;i < serverIps.length; i++) {
            serverIps[i] = pings.get(i).ip;
            // Each port string comes from the entry's key field.
            serverPorts[i] = pings.get(i).key;
        }
        sendPing(timeout,serverIps,serverPorts, ids,pingDelay);


        // pingDelay[i] belongs to pings.get(i); ids is passed to native code as given, and its
        // length is not checked against the list.
        for (int i = 0;i<pingDelay.length;i++){
            pings.get(i).pingDelay = pingDelay[i];
        }

    }


}
