/*
 * Runs the main screen of a VPN client. It shows a connect button, the selected server's label and
 * flag, the ping, the elapsed connected time, a navigation drawer with the plan status, and native
 * and interstitial ads. A tap on the connect area asks the shared VpnStub to connect, and the stub
 * reports state changes back through VpnEventListener, which drives updateConnectState and
 * updateConnectButton. A java.util.Timer ticks once a second off the UI thread and posts
 * updateTimeTask to uiHandler, which derives the elapsed time from a start timestamp kept in
 * VpnPref. The listener is added in onCreate and removed in onDestroy, the timer is started in
 * onStart and cancelled in onStop, and OperationReceiver turns an in-app broadcast carrying
 * operation 107 into a connect or a disconnect-then-reconnect.
 */
package fast.unblockproxy.secureconnect.vpn.activity;

import ad.inflater.channel.admob.AdMobInterstitialOptions;
import ad.inflater.channel.admob.AdMobNativeOptions;
import ad.inflater.channel.fan.FANInterstitialOptions;
import ad.inflater.channel.fan.FANNativeOptions;
import ad.inflater.interstitial.InterstitialAdInflater;
import ad.inflater.nativead.GenericNativeAd;
import ad.inflater.nativead.NativeAdInflater;
import ad.inflater.nativead.NativeAdInflaterListenerImpl;
import ad.inflater.nativead.NativeAdInflaterView;
import ad.inflater.nativead.NativeAdViewOptions;
import ad.inflater.nativead.template.NativeTemplate;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.widget.ImageViewCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import app.consent.Consent;
import app.viewoption.ViewOptions;
import app.vpn.controllers.ConnStatus;
import app.vpn.controllers.VpnHelper;
import app.vpn.controllers.VpnListener;
import app.vpn.controllers.VpnStub;
import app.vpn.main.BaseActivity;
import app.vpn.model.VpnServer;
import app.vpn.pref.VpnPref;
import app.vpn.tasks.BaseTask;
import app.vpn.utils.NotificationUtil;
import app.vpn.views.dialog.DisconnectDialog;

import butterknife.BindView;
import butterknife.OnClick;

import com.google.android.material.navigation.NavigationView;
import com.brasavan.sdk.sub.ui.IABActivity;
import com.brasavan.sdk.sub.util.PremiumConfig;

import fast.unblockproxy.secureconnect.vpn.R;
import fast.unblockproxy.secureconnect.vpn.ad.AdUtil;
import fast.unblockproxy.secureconnect.vpn.ad.NativeAdInflaterViewListenerImpl;

import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import pl.bclogic.pulsator4droid.library.PulsatorLayout;

import vpn.core.fastezvpn.http.Tools;

public class MainActivity extends BaseActivity {
    @BindView(R.id.layout_pulsator)
    public PulsatorLayout layoutPulsator;
    @BindView(R.id.layout_connect)
    public ViewGroup layoutConnect;
    @BindView(R.id.layout_server_list)
    public ViewGroup layoutServerList;
    @BindView(R.id.tv_server)
    public TextView tvServer;
    @BindView(R.id.vpn_pingdelay)
    public TextView vpn_pingdelay;
    @BindView(R.id.vpn_connect_time)
    public TextView vpn_connect_time;
    @BindView(R.id.iv_connect)
    public AppCompatImageView ivConnect;
    @BindView(R.id.iv_server)
    public AppCompatImageView ivServer;
    @BindView(R.id.drawer_layout)
    public DrawerLayout drawerLayout;
    @BindView(R.id.navigation_view)
    public NavigationView navigationView;
    @BindView(R.id.toolbar)
    public Toolbar toolbar;
    @BindView(R.id.layout_ad)
    public NativeAdInflaterView nativeAdInflaterView;
    /**
     * These three header views are not bound; onCreate looks them up inside the navigation view's
     * first header.
     */
    public AppCompatImageView accountImage;
    public TextView paymentStatusView;
    public ViewGroup headerLayout;
    public ActionBarDrawerToggle drawerToggle;
    public NativeAdInflater nativeAdInflater;
    /**
     * This stays null for subscribers because setupAds returns before building it, so every use
     * checks it for null.
     */
    public InterstitialAdInflater interstitialAdInflater;
    public OperationReceiver operationReceiver;
    /**
     * Receives the one-second ticks from the timer thread and the connect timeout.
     * updateConnectState clears every callback on it, which also drops any tick that is still
     * queued.
     */
    @SuppressLint("HandlerLeak")
    public Handler uiHandler = new Handler();
    /**
     * Posted 30 seconds after the state turns CONNECTING. If no later updateConnectState removes
     * it first, it reports the attempt to VpnStub as failed.
     */
    public Runnable connectTimeoutTask = new Runnable() {
        @Override
        public void run() {
            vpnStub.onConnectFailed();
        }
    };
    /**
     * Paired with timer: restartTimer builds a new timer only when none exists or this flag is
     * false, which keeps it to one ticking timer at a time.
     */
    public boolean timerActive;
    public Timer timer;
    /**
     * Set by disconnectVpn and cleared by connectToServer. While it is true, onResume skips
     * refreshing the ping.
     */
    public boolean userDisconnected = false;
    public VpnStub vpnStub;
    public VpnListener vpnListener = new VpnEventListener();
    public DisconnectDialog disconnectDialog;
    /**
     * The last status passed to onConnecting. onResume compares it with the stub's current status
     * to detect a change that happened while the screen was hidden.
     */
    public ConnStatus lastConnStatus;
    /**
     * Elapsed time is now minus the start stored in VpnPref. If no start is stored (value <= 0),
     * now becomes the start and the display shows 00:00:00. For example, a start 3,725,000 ms ago
     * gives 3725 s, then hours 1, minutes (3725-3600)/60=2 and seconds 125%60=5, so the text is
     * "01:02:05".
     */
    public Runnable updateTimeTask = () -> {
        long milliseconds = VpnPref.getConnectedTime(this);
        if (milliseconds <= 0) {
            milliseconds = System.currentTimeMillis();
            VpnPref.setConnectedTime(this, milliseconds);
        }
        milliseconds = System.currentTimeMillis() - milliseconds;

        long totalSeconds = milliseconds / 1000;

        // A negative difference means the stored start lies in the future, for example after the
        // clock moved back, so the start is reset to now and the counter restarts at zero.
        if (totalSeconds < 0) {
            VpnPref.setConnectedTime(this, System.currentTimeMillis());

            totalSeconds = 0;
        }

        long seconds = totalSeconds;
        long minutes = totalSeconds;
        long hours = totalSeconds;
        long days = totalSeconds;

        // At one day or more the time is split into days first, and the days are later folded back
        // into hours. So 90,000 s gives 1 day and 1 hour, shown as "25:00:00". Hours can grow past
        // two digits because %02d only pads and never truncates.
        if (totalSeconds >= 60 * 60 * 24) {
            days = totalSeconds / (60 * 60 * 24);
            hours = (totalSeconds - (days * 60 * 60 * 24)) / (60 * 60);
            minutes = ((totalSeconds - (days * 60 * 60 * 24)) - (hours * 60 * 60)) / 60;
            seconds = ((totalSeconds - (days * 60 * 60 * 24)) - (hours * 60 * 60)) % 60;

        } else if (totalSeconds < 60 * 60 * 24 && totalSeconds >= 60 * 60) {
            hours = totalSeconds / (60 * 60);
            minutes = (totalSeconds - (hours * 60 * 60)) / 60;
            seconds = (totalSeconds - (hours * 60 * 60)) % 60;

            days = 0;
        } else if (totalSeconds < 60 * 60 && totalSeconds >= 60) {
            minutes = totalSeconds / 60;
            seconds = totalSeconds % 60;

            hours = 0;
            days = 0;
        } else {
            days = 0;
            hours = 0;
            minutes = 0;
        }


        if (days > 0) {
            hours += days * 24;
        }

        String hoursString = String.format(Locale.US, "%02d", hours);
        String minutesString = String.format(Locale.US, "%02d", minutes);
        String secondsString = String.format(Locale.US, "%02d", seconds);

        String time = String.format(Locale.US, "%s:%s:%s", hoursString, minutesString, secondsString);

        setConnectTime(time);
    };
    /**
     * Scheduled by onRefresh one minute ahead. It refetches servers only while connected or idle
     * and prints and swallows any exception.
     */
    public Runnable retryTask = new Runnable() {
        @Override
        public void run() {
            try {
                if (vpnStub.isConnectedOrIdle()) {
                    Tools.retryFetchingServers(MainActivity.this);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    public void enableConnectButton(boolean enable) {
        layoutConnect.setEnabled(enable);
    }

    /**
     * Clearing timerActive as well as the timer lets the next restartTimer create a fresh one.
     */
    public void cancelTimer() {
        timerActive = false;
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    /**
     * Dispatches on the stub's current status. Clearing uiHandler first cancels any earlier
     * connect timeout, so at most one is pending, and the connect area is re-enabled before the
     * branch runs. ERROR and FAIL both force a disconnect with no completion listener, and any
     * status not listed still reaches updateConnectButton.
     */
    public void updateConnectState() {
        uiHandler.removeCallbacksAndMessages(null);
        layoutConnect.setEnabled(true);

        ConnStatus currentStatus = vpnStub.getCurrentConnectStatus();

        if (currentStatus == ConnStatus.IDLE) {
            // IDLE with the service still running keeps the elapsed-time counter going, while IDLE
            // without a service clears the ping and the time.
            if (vpnStub.isServiceAlive()) {
                restartTimer();
            } else {
                resetUi();
            }
        } else if (currentStatus == ConnStatus.CONNECTING) {
            // Timeout connecting
            long timeout = 30000;
            uiHandler.postDelayed(connectTimeoutTask, timeout);
        } else if (currentStatus == ConnStatus.CONNECTED) {
            restartTimer();
            Toast.makeText(this, getString(R.string.op_connected), Toast.LENGTH_SHORT).show();
        } else if (currentStatus == ConnStatus.ERROR) {
            vpnStub.syncDisconnVpn(null);
        } else if (currentStatus == ConnStatus.FAIL) {
            vpnStub.syncDisconnVpn(null);
        } else if (currentStatus == ConnStatus.DISCONNECT) {
            resetUi();
        } else if (currentStatus == ConnStatus.NET_ERROR) {
            onNetworkError();
        }

        updateConnectButton();
    }

    public void resetUi() {
        resetDisplay();
        cancelTimer();
    }

    /**
     * Auto mode shows the auto label. Otherwise it shows the server's area or, when that is empty,
     * the display name of its country code through Locale; for example "DE" shows "Germany" under
     * an English default locale. If neither auto mode nor a server applies, the label keeps its
     * old text.
     */
    public final void updateServerLabel() {
        if (vpnStub.getSelectMode() == VpnStub.MODE_AUTO) {
            tvServer.setText(R.string.label_auto);
        } else if (vpnStub.getVpnServer() != null && vpnStub.getVpnServer().server != null) {
            String name = vpnStub.getVpnServer().server.area();
            if (TextUtils.isEmpty(name)) {
                try {
                    Locale locale = new Locale("", vpnStub.getVpnServer().server.country());
                    name = locale.getDisplayCountry();
                    tvServer.setText(name);
                } catch (Exception e) {
                    e.printStackTrace();
                    // Falls back to the raw country code if building the display name throws.
                    tvServer.setText(vpnStub.getVpnServer().server.country());
                }
            } else {
                tvServer.setText(name);
            }
        }
    }

    /**
     * 19990 is the request code that VpnEventListener.onPrepare uses for the system VPN consent
     * intent. OK starts the connection, while cancel shows a dialog pointing to the system VPN
     * settings. A successful result for code 1001 triggers disconnectVpn.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 19990 && resultCode == RESULT_OK) {
            vpnStub.connectVpn();
        } else if (requestCode == 19990 && resultCode == RESULT_CANCELED) {
            new AlertDialog.Builder(this)
                    .setTitle(getString(R.string.alwayson_title))
                    .setMessage(getString(R.string.alwayson_message))
                    .setPositiveButton(getString(R.string.settings), (dialog, which) -> {
                        try {
                            // The "android.net.vpn.SETTINGS" action opens the system VPN settings.
                            // A device without a matching activity makes startActivity throw,
                            // which is printed and ignored.
                            Intent intent = new Intent("android.net.vpn.SETTINGS").setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(intent);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    })
                    .create()
                    .show();
        } else if (requestCode == 1001 && resultCode == RESULT_OK) {
            disconnectVpn();
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @OnClick({R.id.layout_connect, R.id.layout_server_list})
    public void onButtonClick(View view) {
        switch (view.getId()) {
            case R.id.layout_connect:
                connectToServer();
                break;
            case R.id.layout_server_list:
                if (interstitialAdInflater == null || PremiumConfig.get(this).isSubscribed()) {
                    // Ad unavailable
                    openServerList();
                } else if (interstitialAdInflater.isAdLoaded()) {
                    interstitialAdInflater.show();
                } else {
                    openServerList();

                    // reload ad
                    interstitialAdInflater.reload();
                }

                break;
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        drawerToggle.onConfigurationChanged(newConfig);
    }

    /**
     * The steps run in order: toolbar and drawer, header and plan status, menu handling, the
     * VpnStub listener, the initial display, the ads, the server flag, and finally the receiver.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // init toolbar
        setSupportActionBar(toolbar);

        //set Drawer Toggle button
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);

        // Passes 0 for both accessibility string resources of the drawer toggle.
        drawerToggle = new ActionBarDrawerToggle(this, drawerLayout, 0, 0);
        drawerLayout.addDrawerListener(drawerToggle);

        View headerView = navigationView.getHeaderView(0);

        headerLayout = headerView.findViewById(R.id.nav_header);
        headerLayout.setOnClickListener(v -> {
            // The drawer is closed after the header tap so it is not left open behind whatever the
            // call starts.
            IABActivity.startIfNotSubs(this, "main");
            drawerLayout.closeDrawers();
        });

        accountImage = headerView.findViewById(R.id.iv_account);

        paymentStatusView = headerView.findViewById(R.id.tv_payment_status);

        Drawable drawable;
        ColorStateList colorStateList;
        String planName;

        // The plan badge is read from PremiumConfig only here, so a change in subscription shows
        // up only when the activity is created again.
        if (PremiumConfig.get(this).isSubscribed()) {
            drawable = getResources().getDrawable(R.drawable.ic_premium);
            colorStateList = ColorStateList.valueOf(ContextCompat.getColor(this, R.color.colorAccent));
            planName = "Premium Plan";
        } else {
            drawable = getResources().getDrawable(R.drawable.ic_free);
            colorStateList = ColorStateList.valueOf(ContextCompat.getColor(this, R.color.color_white));
            planName = "Free Plan";
        }

        accountImage.setImageDrawable(drawable);
        ImageViewCompat.setImageTintList(accountImage, colorStateList);
        paymentStatusView.setText(planName);

        // Only the EULA and policy items have actions, and every item closes the drawer and
        // returns true.
        navigationView.setNavigationItemSelectedListener(menuItem -> {
            drawerLayout.closeDrawers();

            switch (menuItem.getItemId()) {
                case R.id.nav_item_eula:
                    Consent.instance().showConsent("eula");
                    break;
                case R.id.nav_item_policy:
                    Consent.instance().showConsent("policy");
                    break;
            }

            // The uncheck is posted so it runs after the navigation view has applied the
            // selection; otherwise the item would stay highlighted.
            new Handler().post(() -> menuItem.setChecked(false));

            return true;
        });

        vpnStub = VpnStub.instance(this);
        vpnStub.addVpnListener(vpnListener);
        timerActive = false;

        resetDisplay();

        setupAds();

        updateSelectedCountryFlag();

        operationReceiver = new OperationReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("handler_operation");
        // RECEIVER_NOT_EXPORTED keeps other apps from delivering this action to the receiver.
        ContextCompat.registerReceiver(this, operationReceiver, intentFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
    }

    @Override
    public void onDestroy() {
        // An unregister failure is printed and swallowed, and the field is nulled so the receiver
        // is never unregistered twice.
        if (operationReceiver != null) {
            try {
                unregisterReceiver(operationReceiver);
            } catch (Exception e) {
                e.printStackTrace();
            }
            operationReceiver = null;
        }

        vpnStub.removeListener(vpnListener);
        // A state event while stopped may have started the timer again.
        cancelTimer();
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The drawer toggle consumes the home button tap that opens and closes the drawer.
        if (drawerToggle.onOptionsItemSelected(item)) {
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPostCreate(@Nullable Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Syncs the hamburger icon with the drawer's restored open or closed state after the saved
        // state has been applied.
        drawerToggle.syncState();
    }

    @Override
    public void onResume() {
        // Returning from a shown interstitial opens the server list, reloads the ad and skips
        // everything else. Otherwise it reloads any loaded interstitial for non-subscribers and
        // the native ad. While connected or idle, a status that differs from lastConnStatus is
        // pushed to the stub as CONNECTED, and if the status is unchanged the ping is refreshed
        // unless the user disconnected.
        super.onResume();

        if (interstitialAdInflater != null && interstitialAdInflater.isAdShowed()) {
            openServerList();

            // reload ad
            interstitialAdInflater.reload();
            return;
        } else if (interstitialAdInflater != null && interstitialAdInflater.isAdLoaded() && !PremiumConfig.get(this).isSubscribed()) {
            interstitialAdInflater.reload();
        }

        if (nativeAdInflater != null) {
            nativeAdInflater.reload();
        }

        if (vpnStub.isConnectedOrIdle()) {
            if (vpnStub.getCurrentConnectStatus() != lastConnStatus) {
                vpnStub.changeVpnStatus(ConnStatus.CONNECTED);
            } else if (!userDisconnected) {
                updateInfo();
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        // restartTimer does nothing unless the stub is connected or idle, so opening the screen
        // while disconnected starts no timer.
        restartTimer();
        Tools.startService(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        cancelTimer();
    }

    public void onNetworkError() {

    }

    /**
     * The first tick comes after 1 s and then one follows every second. TimerTask runs on the
     * timer's own thread, so it posts updateTimeTask to uiHandler instead of touching views
     * itself.
     */
    public void restartTimer() {
        if (vpnStub != null && vpnStub.isConnectedOrIdle()) {
            if (timer == null || !timerActive) {
                if (timer != null) {
                    timer.cancel();
                    timer = null;
                }
                timerActive = true;

                timer = new Timer();

                timer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        uiHandler.post(updateTimeTask);
                    }
                }, 1000, 1000);
            }
        }
    }

    /**
     * The ping is read only while connected or idle with a selected server; otherwise the
     * displayed value is left as it is.
     */
    public void updateInfo() {
        if (vpnStub.isConnectedOrIdle() && vpnStub.getVpnServer() != null) {
            int delay = vpnStub.getPing();
            setPingDelay(delay);
        }
    }

    /**
     * The flag resource name is "flag_" plus the lowercase country code, for example "US" becomes
     * flag_us. getIdentifier returns 0 when no such drawable exists, and then the generic servers
     * icon is used. With no selected server, neither the label nor the icon changes.
     */
    public void updateSelectedCountryFlag() {
        VpnServer vpnServer = vpnStub.getVpnServer();
        if (vpnServer == null || vpnServer.server == null) {
            return;
        }

        int drawableId = getResources().getIdentifier(new StringBuilder().append("flag_").append(vpnServer.server.country().toLowerCase(Locale.US)).toString(), "drawable", getPackageName());
        if (drawableId == 0) {
            drawableId = R.drawable.icon_fast_servers;
        }
        updateServerLabel();
        ivServer.setImageResource(drawableId);
    }

    /**
     * Stops early when IABActivity.startIfNotSubs returns true. The actual work is posted 100 ms
     * later on handler. In auto mode, and only when neither connected, idle nor connecting, it
     * picks a server before connecting; if no server list has loaded, it shows a toast and does
     * not connect.
     */
    public final synchronized void connectToServer() {
        if (IABActivity.startIfNotSubs(this, "main")) {
            return;
        }

        userDisconnected = false;

        handler.postDelayed(() -> {
            if (vpnStub.getSelectMode() == VpnStub.MODE_AUTO && !vpnStub.isConnectedOrIdle()
                    && !vpnStub.isConnecting()) {
                if (vpnStub.getServerListResponse() == null) {
                    Toast.makeText(this, "Server isn't ready!",
                            Toast.LENGTH_LONG).show();

                    return;
                }

                VpnServer vpnServer;

                // With a VIP server in the list, the VIP choice follows the current server's
                // isVip(), or true when nothing is selected yet. Without one, a non-VIP server is
                // always requested.
                if (vpnStub.getServerListResponse().getVip() != null && vpnStub.getServerListResponse().getVip().getServer() != null) {
                    if (vpnStub.getVpnServer() != null) {
                        vpnServer = VpnHelper.getVpnServer(vpnStub.getServerListResponse(),
                                vpnStub.getVpnServer().server.isVip());
                    } else {
                        vpnServer = VpnHelper.getVpnServer(vpnStub.getServerListResponse(),
                                true);
                    }
                } else {
                    vpnServer = VpnHelper.getVpnServer(vpnStub.getServerListResponse(),
                            false);
                }

                vpnStub.updateSelectedServerInfo(vpnServer);
            }

            vpnStub.connectVpn();
        }, 100);
    }

    /**
     * The native ad is built for every user, and the view is made visible only once an ad loads.
     * Subscribers return before the interstitial is built, leaving interstitialAdInflater null.
     * "fan,admob" gives the network order to both inflaters.
     */
    public final void setupAds() {
        nativeAdInflater = new NativeAdInflater.Builder(this)
                .setEnabled(true)
                .setAdPlacementName("home")
                .setAdView(nativeAdInflaterView, new NativeAdInflaterViewListenerImpl())
                .setNativeTemplate(NativeTemplate.INFEED_3_NEW)
                .setAdMobOptions(AdMobNativeOptions.create()
                        .setEnabled(true)
                        .setAdUnitId("YOUR_ADMOB_HOME_NATIVE_UNIT_ID")
                        .setDeviceList(AdUtil.testDeviceList())
                )
                .setFANOptions(FANNativeOptions.create()
                        .setEnabled(true)
                        .setAdUnitId("YOUR_FAN_HOME_NATIVE_PLACEMENT_ID")
                )
                .setNativeTemplateOptions(
                        NativeAdViewOptions.create()
                                .setAdViewOptions(
                                        ViewOptions.create()
                                                .setBorderWidth(5)
                                                .setBorderColorRes(R.color.colorPrimaryDark)
                                )
                )
                .setAdPriority("fan,admob")
                .setListener(new NativeAdInflaterListenerImpl() {
                    @Override
                    public void onAdLoaded(GenericNativeAd nativeAd) {
                        super.onAdLoaded(nativeAd);
                        nativeAdInflaterView.setVisibility(View.VISIBLE);
                    }
                })
                .build();

        if (PremiumConfig.get(this).isSubscribed()) {
            return;
        }

        interstitialAdInflater = new InterstitialAdInflater.Builder(this)
                .setEnabled(true)
                .setAdPlacementName("select_country")
                .setAdMobOptions(AdMobInterstitialOptions.create()
                        .setEnabled(true)
                        .setAdUnitId("YOUR_ADMOB_SELECT_COUNTRY_INTERSTITIAL_UNIT_ID")
                        .setDeviceList(AdUtil.testDeviceList())
                )
                .setFANOptions(FANInterstitialOptions.create()
                        .setEnabled(true)
                        .setAdUnitId("YOUR_FAN_SELECT_COUNTRY_INTERSTITIAL_PLACEMENT_ID"))
                .setAdPriority("fan,admob")
                .build();
    }

    /**
     * Does nothing while a connection is in progress, so the server cannot be changed mid-connect.
     */
    public final void openServerList() {
        if (!vpnStub.isConnecting()) {
            Intent serversIntent = new Intent(this, ServerListActivity.class);
            startActivity(serversIntent);
        }
    }

    /**
     * Returns true only when connected or idle and a disconnect was started. If the stub is still
     * connected or idle 400 ms later, the timer is stopped. When the disconnect succeeds, the
     * status is set to IDLE and connectToServer runs 100 ms later, which clears userDisconnected
     * again, so a successful call ends in a new connection attempt.
     */
    public final boolean disconnectVpn() {
        if (vpnStub.isConnectedOrIdle()) {
            userDisconnected = true;

            handler.postDelayed(() -> {
                if (vpnStub.isConnectedOrIdle()) {
                    cancelTimer();
                }
            }, 400);

            vpnStub.syncDisconnVpn(new BaseTask.OnTaskListener() {
                @Override
                public void onPrepare() {

                }

                @Override
                public void onSuccess(Object object) {
                    vpnStub.changeVpnStatus(ConnStatus.IDLE);

                    handler.postDelayed(() -> connectToServer(), 100);
                }

                @Override
                public void onError() {

                }
            });

            return true;
        }

        return false;
    }

    /**
     * Connected or idle shows the accent color and the open-eye icon. Any other status outside
     * DISCONNECT, NET_ERROR and IDLE, such as ERROR or FAIL, shows the same look, as does
     * CONNECTED while the service is alive; the rest show the primary color and the closed eye.
     * The new tint and icon are applied when the 1 s fade-out ends, followed by a 1 s fade-in.
     */
    public final void updateConnectButton() {
        ConnStatus connectStatus = vpnStub.getCurrentConnectStatus();
        final int colorBg, imageId;

        boolean connectedOrIdle = vpnStub.isConnectedOrIdle();
        if (connectedOrIdle) {
            colorBg = R.color.colorAccent;
            imageId = R.drawable.ic_eye_open;
        } else if (connectStatus == ConnStatus.CONNECTING) {
            colorBg = R.color.colorPrimary;
            imageId = R.drawable.ic_eye_close;
            // The pulse animation is started only in the CONNECTING branch and stopped below in
            // every other state.
            layoutPulsator.start();
        } else if (connectStatus != ConnStatus.DISCONNECT &&
                connectStatus != ConnStatus.NET_ERROR &&
                connectStatus != ConnStatus.IDLE &&
                (connectStatus != ConnStatus.CONNECTED || vpnStub.isServiceAlive())
        ) {
            colorBg = R.color.colorAccent;
            imageId = R.drawable.ic_eye_open;
        } else {
            colorBg = R.color.colorPrimary;
            imageId = R.drawable.ic_eye_close;
        }
        if (connectStatus != ConnStatus.CONNECTING) {
            layoutPulsator.stop();
        }

        // animate icon
        Animation fadeOut = AnimationUtils.loadAnimation(this, android.R.anim.fade_out);
        // Declared final so the fade-out listener can start it when the icon has been swapped.
        final Animation fadeIn = AnimationUtils.loadAnimation(this, android.R.anim.fade_in);
        fadeOut.setDuration(1000);
        fadeIn.setDuration(1000);
        fadeOut.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                ImageViewCompat.setImageTintList(ivConnect, ColorStateList.valueOf(ContextCompat.getColor(MainActivity.this, colorBg)));
                ivConnect.setImageResource(imageId);
                ivConnect.startAnimation(fadeIn);
            }
        });
        ivConnect.startAnimation(fadeOut);
        updateInfo();
    }

    /**
     * Sets the ping to 0 and the time to 00:00:00 without touching the timer; resetUi also cancels
     * the timer.
     */
    public final void resetDisplay() {
        setPingDelay(0);
        setConnectTime("00:00:00");
    }

    public final void setPingDelay(int ping) {
        vpn_pingdelay.setText(String.valueOf(ping));
    }

    public final void setConnectTime(String connectTime) {
        vpn_connect_time.setText(connectTime);
    }

    /**
     * In auto mode, any status other than CONNECTED and CONNECTING puts back the generic servers
     * icon.
     */
    public final void updateServerIcon() {
        if (vpnStub.getSelectMode() == VpnStub.MODE_AUTO) {
            if (vpnStub.getCurrentConnectStatus() != ConnStatus.CONNECTED
                    && vpnStub.getCurrentConnectStatus() != ConnStatus.CONNECTING) {
                ivServer.setImageResource(R.drawable.icon_fast_servers);
            }
        }
    }

    @Override
    public boolean canUpdateView() {
        return true;
    }

    @Override
    public int getLayout() {
        return R.layout.activity_main;
    }

    @Override
    public void updateView() {

    }

    /**
     * Each callback runs the screen's reaction to a stub event. It is registered in onCreate and
     * removed in onDestroy, so after destruction no events reach this activity.
     */
    public class VpnEventListener implements VpnListener {
        @Override
        public void onPrepare() {
            try {
                // Any exception while getting or launching the consent intent shows an
                // unsupported-device toast and resets the stub to IDLE, so the UI does not stay
                // waiting.
                Intent intent = vpnStub.prepare();
                startActivityForResult(intent, 19990);
            } catch (Exception e) {
                Toast.makeText(MainActivity.this, R.string.no_vpn_support_system,
                        Toast.LENGTH_LONG).show();
                vpnStub.changeVpnStatus(ConnStatus.IDLE);
            }
        }

        @Override
        public void onConnecting(ConnStatus connStatus) {
            // The status is always recorded, but the screen is refreshed only when the stub no
            // longer reports connecting.
            lastConnStatus = connStatus;

            if (!vpnStub.isConnecting()) {
                updateConnectState();
            }
        }

        @Override
        public void onRefresh(VpnServer vpnServer) {
            // Removing the pending retryTask first means repeated refreshes keep a single retry,
            // one minute (60,000 ms) after the latest one.
            handler.removeCallbacks(retryTask);

            long refreshTime = 1 * 60 * 1000L;

            handler.postDelayed(retryTask, refreshTime);
        }

        @Override
        public void onBtDetected() {
            if (vpnStub.getSelectMode() == VpnStub.MODE_AUTO) {
                ivServer.setImageResource(R.drawable.icon_fast_servers);
            }
            new AlertDialog.Builder(MainActivity.this).setTitle(R.string.tip_tips)
                    .setMessage(R.string.tip_p2p_waring).setNegativeButton(R.string.label_ok, null)
                    .create().show();
        }

        @Override
        public void onConnected() {
            // Clears every pending callback and message on handler, including retryTask and any
            // delayed connect or reconnect this class posted there.
            handler.removeCallbacksAndMessages(null);
        }

        @Override
        public void onStopped() {
            updateServerIcon();
        }

        @Override
        public void onDisconnect() {
            // The dialog and its disconnect-placement native ad options are built once and reused,
            // and the isShowing check keeps a second event from showing it twice.
            if (disconnectDialog == null) {
                disconnectDialog = new DisconnectDialog(MainActivity.this);
                disconnectDialog.setNativeOptions(
                        new NativeAdInflater.Builder(MainActivity.this)
                                .setEnabled(true)
                                .setAdPlacementName("disconnect")
                                .setNativeTemplate(NativeTemplate.INFEED_3_NEW)
                                .setNativeTemplateOptions(NativeAdViewOptions.create()
                                        .setAdViewOptions(ViewOptions.create()
                                                .setBorderWidth(5)
                                                .setBorderColorRes(R.color.colorPrimaryDark)
                                        )
                                )
                                .setAdMobOptions(AdMobNativeOptions.create()
                                        .setEnabled(true)
                                        .setAdUnitId("YOUR_ADMOB_DISCONNECT_NATIVE_UNIT_ID")
                                        .setDeviceList(AdUtil.testDeviceList())
                                )
                                .setFANOptions(FANNativeOptions.create()
                                        .setEnabled(true)
                                        .setAdUnitId("YOUR_FAN_DISCONNECT_NATIVE_PLACEMENT_ID")
                                )
                                .setAdPriority("fan,admob")
                );
                disconnectDialog.setOnBtnClickListener(() -> {
                    disconnectDialog.dismiss();
                    // Besides resetting the connection, the button restores the auto-mode icon and
                    // cancels the notification unless VpnPref allows the net-speed notification.
                    vpnStub.resetConnection();
                    if (vpnStub.getSelectMode() == VpnStub.MODE_AUTO) {
                        ivServer.setImageResource(R.drawable.icon_fast_servers);
                    }
                    if (!VpnPref.allowShowNetSpeedNotification(MainActivity.this)) {
                        try {
                            NotificationUtil.instance().cancel();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
            if (!disconnectDialog.isShowing()) {
                disconnectDialog.show();
            }
        }

        @Override
        public void onError() {

        }

        @Override
        public void onFailed() {
            updateServerIcon();
        }

        @Override
        public void onChangedServer(VpnServer vpnServer) {
            updateSelectedCountryFlag();
        }

        @Override
        public void onUpdateConnectButtonState(boolean enable) {
            enableConnectButton(enable);
        }

        @Override
        public void onReset() {
            // Switches to auto mode, selects a non-VIP server from the current list, and sends
            // broadcast operation 107 through Tools.
            vpnStub.setSelectMode(VpnStub.MODE_AUTO);
            vpnStub.updateSelectedServerInfo(
                    VpnHelper.getVpnServer(vpnStub.getServerListResponse(), false));

            Tools.sendBroadcast(MainActivity.this, 107);
        }

        @Override
        public void onUnavailableServer() {
            Toast.makeText(MainActivity.this, R.string.label_services_invalid, Toast.LENGTH_LONG).show();
        }

        @Override
        public void onServerSelected(VpnServer server) {
        }
    }

    /**
     * Handles only the "handler_operation" action. A missing "operation" extra reads as -1 and is
     * ignored.
     */
    public class OperationReceiver extends BroadcastReceiver {
        public OperationReceiver() {
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            if (TextUtils.equals(intent.getAction(), "handler_operation")) {
                int operation = intent.getIntExtra("operation", -1);

                if (operation == 107) {
                    // Operation 107 stops when IABActivity.startIfNotSubs returns true. If
                    // connected or idle, disconnectVpn runs its disconnect-then-reconnect cycle;
                    // otherwise a connect is posted 100 ms later.
                    if (IABActivity.startIfNotSubs(MainActivity.this, "main")) {
                        return;
                    }

                    if (!disconnectVpn()) {
                        handler.postDelayed(() -> {
                            vpnStub.connectVpn();
                        }, 100);
                    }
                }
            }
        }
    }
}
