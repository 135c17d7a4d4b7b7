package fast.unblockproxy.secureconnect.vpn.adapter;

import android.content.Context;

import app.vpn.controllers.VpnHelper;
import app.vpn.model.response.ServerListResponse;

public class FastServersAdapter extends BaseServerAdapter {
    public FastServersAdapter(Context ctx) {
        super(ctx);
    }

    @Override
    public void setData(ServerListResponse serverListResponse) {
        // A null response or null server list keeps the current rows, but observers are still
        // notified.
        if (serverListResponse != null && serverListResponse.getServer() != null) {
            servers.clear();
            // One interval per refresh, used both to pick the servers and later to score them.
            lastInterval = VpnHelper.getLastInterval();
            servers.addAll(VpnHelper.getFastServers(serverListResponse, lastInterval));
        }
        notifyDataSetChanged();
    }
}
