/*
 * Normal-server page. Rows come from NormalServersAdapter. A header tap switches the stub to auto
 * mode and asks VpnHelper for a server with the flag false. A row tap switches to select mode and
 * passes on the tapped server.
 */
package fast.unblockproxy.secureconnect.vpn.fragment;

import android.view.View;
import android.widget.AdapterView;

import app.vpn.controllers.VpnHelper;
import app.vpn.controllers.VpnStub;
import app.vpn.model.Server;

import fast.unblockproxy.secureconnect.vpn.adapter.BaseServerAdapter;
import fast.unblockproxy.secureconnect.vpn.adapter.NormalServersAdapter;

public class NormalServerFragment extends BaseServerFragment {
    @Override
    public BaseServerAdapter getAdapter() {
        return new NormalServersAdapter(this.serverListActivity);
    }

    @Override
    public void clickAutoItem() {
        BaseServerAdapter adapter = baseServerAdapter;
        // An automatic pick happens only when the list shows at least one server. The server
        // itself is chosen from the stub's full response, not from the adapter rows.
        if (adapter != null && adapter.getCount() > 0) {
            vpnStub.setSelectMode(VpnStub.MODE_AUTO);
            serverListActivity.selectServer(VpnHelper.getVpnServer(vpnStub.getServerListResponse(), false));
        }
    }

    @Override
    public void clickItem(AdapterView<?> adapterView, View view, int position, long id) {
        try {
            vpnStub.setSelectMode(VpnStub.MODE_SELECT);
            // The AdapterView's own adapter accounts for the header row, so position maps to
            // the right server. Any failure is only logged.
            serverListActivity.selectServer(toVpnServer((Server) adapterView.getAdapter().getItem(position)));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Creates a new page with no arguments, so all of its state comes from onAttach and
     * onViewCreated.
     */
    public static NormalServerFragment instance() {
        return new NormalServerFragment();
    }
}
