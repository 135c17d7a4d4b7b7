/*
 * Re-pings the VIP servers of the cached server list on a BaseTask thread. When the ping round
 * succeeds, it writes each result into a matching server and reloads the stub with the updated
 * response. It returns a Boolean, so a listener gets onSuccess with true or false rather than
 * onError.
 */
package app.vpn.tasks;

import app.vpn.controllers.VpnHelper;
import app.vpn.controllers.VpnStub;
import app.vpn.model.Ping;
import app.vpn.model.Server;
import app.vpn.model.response.ServerListResponse;

import java.util.Iterator;
import java.util.List;

import vpn.core.fastezvpn.VpnHandlers;

public class PingServersTask extends BaseTask {

    @Override
    public Object doingBackground() {
        try {
            VpnStub stub = VpnStub.getVpnStub();
            if (stub == null) {
                return false;
            }
            // 获取服务器列表
            ServerListResponse response = stub.getServerListResponse();
            // 校验数据
            if (response == null || response.getVip() == null || response.getVip().getServer() == null ||
                    response.getVip().getConfig() == null) {
                return false;
            }
            List<Server> vipServerList = response.getVip().getServer();
            int[] ports = VpnHelper.getUdpProtocols(response, true);
            List<Ping> pingList = VpnHelper.getPings(response, true);

            boolean success = false;
            // 这里可能存在空
            if (pingList != null && pingList.size() > 0) {
                VpnHandlers.instance().testPing(pingList, ports, 3);
                success = VpnHelper.isPingSuccessed(pingList);
                // 让vpn model里面数据保持最新
                if (success) {
                    // Each ping is applied to the first VIP server for which applyPingResult
                    // returns true; later servers are not tried for that ping.
                    for (Ping ping : pingList) {
                        Iterator<Server> iterator = vipServerList.iterator();
                        while (iterator.hasNext()) {
                            if (VpnHelper.applyPingResult(ping, iterator.next())) {
                                break;
                            }
                        }
                    }
                    // The stub is reloaded only after a successful round.
                    stub.loadServers(response);
                }
            }

            return success;
        } catch (Exception e) {
            e.printStackTrace();
            // Any exception, including one thrown by the ping test, yields false.
            return false;
        }
    }
}
