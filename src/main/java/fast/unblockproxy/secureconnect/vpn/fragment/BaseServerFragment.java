/*
 * Base for the server list pages hosted by ServerListActivity. onAttach keeps the activity and the
 * VpnStub. onViewCreated inflates a header row, fills an adapter from the stub's current server
 * list and wires the click handlers. Header taps go to clickAutoItem, row taps go to clickItem,
 * and the refresh button asks the activity to reload. Subclasses choose the adapter through
 * getAdapter, which is called lazily and only while the fragment is added.
 */
package fast.unblockproxy.secureconnect.vpn.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import app.vpn.controllers.VpnHelper;
import app.vpn.controllers.VpnStub;
import app.vpn.model.Server;
import app.vpn.model.VpnServer;
import app.vpn.model.response.ServerListResponse;

import fast.unblockproxy.secureconnect.vpn.R;
import fast.unblockproxy.secureconnect.vpn.activity.ServerListActivity;
import fast.unblockproxy.secureconnect.vpn.adapter.BaseServerAdapter;

public abstract class BaseServerFragment extends Fragment implements View.OnClickListener, AdapterView.OnItemClickListener {
    public View autoHeaderView;
    public FrameLayout frameLayout;
    public FrameLayout headerLayout;
    public ListView listView;
    public ServerListActivity serverListActivity;
    public BaseServerAdapter baseServerAdapter;
    public VpnStub vpnStub;


    /**
     * Creates the adapter at most once, and only while the fragment is added, because getAdapter
     * in the subclasses uses serverListActivity, which onAttach sets.
     */
    public final void ensureAdapter() {
        if (isAdded() && baseServerAdapter == null) {
            baseServerAdapter = getAdapter();
        }
    }

    public ListView getListView() {
        return listView;
    }

    public abstract void clickAutoItem();

    public abstract void clickItem(AdapterView<?> adapterView, View view, int position, long id);

    public abstract BaseServerAdapter getAdapter();

    /**
     * Only the server field is set: VpnHelper.getServer matches the tapped row's Server against
     * the stub's current list.
     */
    public VpnServer toVpnServer(Server server) {
        VpnServer vpnServer = new VpnServer();
        vpnServer.server = VpnHelper.getServer(server, VpnStub.instance(getContext()).getServerListResponse());
        return vpnServer;
    }

    public void onAttach(Context context) {
        super.onAttach(context);
        // Throws ClassCastException if the fragment is attached to any host other than
        // ServerListActivity.
        this.serverListActivity = (ServerListActivity) context;
        this.vpnStub = VpnStub.instance(context);
    }

    public void onClick(View view) {
        if (view == headerLayout) {
            clickAutoItem();
        } else if (view == frameLayout.findViewById(R.id.btn_refresh)) {
            serverListActivity.refreshServer();
        }
    }

    @Nullable
    public View onCreateView(@NonNull LayoutInflater layoutInflater, @Nullable ViewGroup viewGroup, @Nullable Bundle bundle) {
        // Without a host activity, returns the Fragment default instead of inflating the list
        // layout.
        if (getActivity() == null) {
            return super.onCreateView(layoutInflater, viewGroup, bundle);
        }
        return layoutInflater.inflate(R.layout.fragment_server_list, viewGroup, false);
    }

    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        clickItem(adapterView, view, position, id);
    }

    public void onViewCreated(@NonNull View view, @Nullable Bundle bundle) {
        super.onViewCreated(view, bundle);
        {
            // The header is inflated without a root because the ListView attaches it as a header
            // row.
            autoHeaderView = View.inflate(serverListActivity, R.layout.view_server_list_header, null);
            listView = view.findViewById(R.id.server_list);
            frameLayout = view.findViewById(R.id.illegal_user_layout);
            // The adapter is filled before the list shows it, so the first draw already has the
            // rows. One that data delivered before this view already filled is kept.
            ensureAdapter();
            setData(vpnStub.getServerListResponse());
            // Adding the header before setAdapter makes the ListView wrap the adapter, so row
            // positions are shifted by one. Marking it not selectable keeps header taps out of
            // onItemClick; they reach headerLayout's own listener instead.
            listView.addHeaderView(autoHeaderView, null, false);
            listView.setAdapter(baseServerAdapter);
            listView.setOnItemClickListener(this);
            headerLayout = autoHeaderView.findViewById(R.id.header_layout);
            headerLayout.setOnClickListener(this);
            // Does nothing when the adapter already exists, which is the usual case after setData
            // above.
            ensureAdapter();

            frameLayout.findViewById(R.id.btn_refresh).setOnClickListener(this);


        }
    }

    /**
     * Ignored while the fragment is not added, so a list delivered before attach is dropped, and
     * onViewCreated reloads it from the stub.
     */
    public void setData(ServerListResponse serverListResponse) {
        if (isAdded()) {
            if (baseServerAdapter == null) {
                baseServerAdapter = getAdapter();
            }
            if (baseServerAdapter != null) {
                baseServerAdapter.setData(serverListResponse);
            }
            ensureAdapter();
        }
    }
}
