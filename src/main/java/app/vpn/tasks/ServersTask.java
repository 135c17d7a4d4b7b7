/*
 * Refreshes VPN server data on a BaseTask thread. When needed it fetches ISP info and registers
 * the device. It then fetches the server list, pings the regular and VIP servers, records the
 * delays on each Server and reloads the stub. A successful ping round in either group stores the
 * ping success time and clears the banned flag. The Context is held through a WeakReference so the
 * task does not keep it reachable.
 */
package app.vpn.tasks;

import android.content.Context;
import android.text.TextUtils;

import app.vpn.controllers.VpnHelper;
import app.vpn.controllers.VpnStub;
import app.vpn.model.Ping;
import app.vpn.model.Server;
import app.vpn.model.response.RegisterResponse;
import app.vpn.model.response.ServerListResponse;
import app.vpn.pref.VpnPref;
import app.vpn.utils.AppUtils;

import java.lang.ref.WeakReference;
import java.util.List;

import vpn.core.fastezvpn.VpnHandlers;
import vpn.core.fastezvpn.http.HttpUtils;

/**
 * doingBackground always returns null, so an OnTaskListener gets onError. Completion is signalled
 * through requestServerListener instead, on the background thread.
 */
public class ServersTask extends BaseTask {
    /**
     * Cleared by doingBackground after the refresh work; being volatile, isStarted reads the
     * latest value from any thread.
     */
    public static volatile boolean started = false;

    public interface RequestServerListener {
        void onFinished();
    }

    public ServersTask(Context context) {
        contextRef = new WeakReference<>(context);
    }

    public RequestServerListener requestServerListener;

    public WeakReference<Context> contextRef;

    public void setRequestServerListener(RequestServerListener listener) {
        this.requestServerListener = listener;
    }

    @Override
    public Object doingBackground() {
        if (contextRef == null) {
            // This early return skips notifyFinished, so requestServerListener is not called in
            // this case.
            return null;
        }
        // May be null if the Context was collected; it is passed on unchanged.
        Context context = contextRef.get();
        boolean hasVpnConnected = AppUtils.hasVpnConnected();

        // 获取注册信息
        RegisterResponse registerResponse = VpnPref.getRegisterInfo(context);
        // 获取isp信息
        if (!hasVpnConnected && registerResponse == null && !VpnPref.isStoredIspInfo(context)) {
            // ISP info is fetched only while no VPN is connected, the device is unregistered and
            // no ISP info is stored.
            HttpUtils.fetchIspInfo(context);
        }
        // 注册
        if (registerResponse == null) {
            HttpUtils.registerDevice(context);
        }
        // 获取服务器
        ServerListResponse serverListResponse = HttpUtils.fetchServers(context);
        handleResponse(serverListResponse);
        // Cleared after the fetch and both ping rounds, before requestServerListener runs.
        started = false;
        notifyFinished();
        return null;
    }

    public final void handleResponse(ServerListResponse response) {
        if (contextRef == null) {
            return;
        }
        Context context = contextRef.get();
        if (response == null) {
            boolean cached = (null != VpnPref.getCachedServer(context));
            if (!cached) {
                return;
            }
        }
        // A null response always returns here, whether or not a cached server exists.
        if (response == null || response.getConfig() == null || response.getServer() == null) {
            return;
        }
        try {
            boolean normalPinged = false;
            boolean vipPinged = false;
            // normal server
            if (pingServers(response, false)) {
                normalPinged = true;
            }
            // vip server
            if (pingServers(response, true)) {
                vipPinged = true;
            }
            // 统计ping是否成功
            if (normalPinged || vipPinged) {
                // Success in either group is enough; the stub is reloaded below whatever the ping
                // outcome.
                VpnPref.storePingSuccessedTime(context);
                VpnPref.banned(context, false);
            }
            // 更新ISS model里面的值
            VpnStub stub = VpnStub.getVpnStub();
            if (stub != null) {
                stub.loadServers(response);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final boolean pingServers(ServerListResponse response, boolean isVip) {
        List<Server> servers = null;
        List<Ping> pings = null;
        int[] ports = null;
        if (!isVip) {
            servers = response.getServer();
            ports = VpnHelper.getUdpProtocols(response, false);
            pings = VpnHelper.getPings(response, false);
        } else {
            if (response.getVip() == null || response.getVip().getServer() == null) {
                // A response without VIP data counts as a failed VIP round.
                return false;
            }
            servers = response.getVip().getServer();
            ports = VpnHelper.getUdpProtocols(response, true);
            pings = VpnHelper.getPings(response, true);
        }
        if (servers == null || pings == null || ports == null) {
            return false;
        }
        VpnHandlers.instance().testPing(pings, ports, 3);
        // update server ping info
        for (Ping ping : pings) {
            for (Server server : servers) {
                // There is no break, so every server sharing the ping's IP gets the same result.
                if (TextUtils.equals(ping.ip, server.ip())) {
                    int pingDelay = ping.pingDelay;
                    if (ping.pingDelay >= 0) {
                        // The jitter adds up to max(10, delay/10), truncated. A delay of 50 gives
                        // 50 to 59, and 300 gives 300 to 329. Negative delays are kept unchanged.
                        pingDelay = (int) (ping.pingDelay + Math.random() * (Math.max(10, ping.pingDelay / 10)));
                    }
                    // The raw delay and the jittered one are stored separately.
                    server.setPingDelay(ping.pingDelay);
                    server.setRandomPing(pingDelay);
                }
            }
        }
        // Success is judged on the ping list alone, not on whether any server matched a ping.
        return VpnHelper.isPingSuccessed(pings);
    }

    public final void notifyFinished() {
        if (requestServerListener != null) {
            requestServerListener.onFinished();
        }
    }

    public static boolean isStarted() {
        return started;
    }

}
