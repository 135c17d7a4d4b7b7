/*
 * Sets up a two-page pager of fragment instances held in fields, kept in step with a tab view in
 * both directions. A swipe-to-refresh reloads servers through ServersTask and hands the same
 * VpnStub response to both fragments. selectServer stores the choice in VpnStub, broadcasts, and
 * closes the screen.
 */
package fast.unblockproxy.secureconnect.vpn.activity;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import app.vpn.controllers.VpnStub;
import app.vpn.main.BaseActivity;
import app.vpn.model.VpnServer;
import app.vpn.tasks.ServersTask;
import app.vpn.views.CustomSwipeRefresh;
import app.vpn.views.TabSelectView;

import butterknife.BindView;

import fast.unblockproxy.secureconnect.vpn.R;
import fast.unblockproxy.secureconnect.vpn.fragment.FastServerFragment;
import fast.unblockproxy.secureconnect.vpn.fragment.NormalServerFragment;

import vpn.core.fastezvpn.http.Tools;

/**
 * Server list: VIP and normal servers on two tabs. A chosen server goes back to MainActivity
 * through operation 107.
 */
public class ServerListActivity extends BaseActivity {
    @BindView(R.id.tab_select)
    public TabSelectView tabSelectView;
    @BindView(R.id.swipe_refresh)
    public CustomSwipeRefresh swipeRefresh;
    @BindView(R.id.view_pager)
    public ViewPager viewPager;
    public FastServerFragment fastServerFragment;
    public NormalServerFragment normalServerFragment;
    public VpnStub vpnStub;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        vpnStub = VpnStub.instance(this);
        fastServerFragment = FastServerFragment.instance();
        normalServerFragment = NormalServerFragment.instance();

        // Only the visible page's fragment is resumed. The adapter always returns the two
        // fragments held in fields, with position 0 being the fast one.
        viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager(), FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
            @NonNull
            @Override
            public Fragment getItem(int position) {
                return position == 0 ? fastServerFragment : normalServerFragment;
            }

            @Override
            public int getCount() {
                return 2;
            }
        });
        // Swiping updates the tab view, and the tab listener below moves the pager, so either
        // control switches the page.
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                tabSelectView.setCurrentPage(position);
            }
        });

        tabSelectView.setTitle();
        tabSelectView.setSelectedTextColor(0);
        tabSelectView.setTabChangeListener(pos -> viewPager.setCurrentItem(pos));

        swipeRefresh.setOnRefreshListener(this::refreshServer);
    }

    /**
     * Fetches the list again. The task reports on its own thread, so the fragments are filled on
     * the UI thread.
     */
    public void refreshServer() {
        // Shows the spinner even when the call comes from code rather than a pull gesture; the
        // task's callback clears it.
        swipeRefresh.setRefreshing(true);
        ServersTask serversTask = new ServersTask(this);
        // Both fragments receive the same full response, so any split between them is left to each
        // fragment's setData.
        serversTask.setRequestServerListener(() -> runOnUiThread(() -> {
            swipeRefresh.setRefreshing(false);
            fastServerFragment.setData(vpnStub.getServerListResponse());
            normalServerFragment.setData(vpnStub.getServerListResponse());
        }));
        serversTask.exect();
    }

    public void selectServer(VpnServer vpnServer) {
        // The selection is saved before the broadcast so whatever handles it can read the new
        // server; then this screen finishes.
        vpnStub.updateSelectedServerInfo(vpnServer);
        Tools.sendBroadcast(this, 107);
        finish();
    }

    @Override
    public int getLayout() {
        return R.layout.activity_server_list;
    }

    @Override
    public void updateView() {

    }
}
