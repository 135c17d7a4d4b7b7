/*
 * Keeps one shared controller that holds the server lists, the chosen server and the select mode,
 * and drives connect, failover and disconnect of the VPN. connectVpn checks permission and the
 * current state, builds a VpnProfile from the chosen server and the registration, and
 * startConnection starts SimpleService through VpnHandlers. A delayed ConnectedNotifier, or a
 * CheckerCallback running ServerCheckerTask, then settles the outcome; on a failed check,
 * findAvailableServer picks an untried server of the same tier and the connection is restarted.
 * Status lives in the static connStatus, and every listener callback is posted to the Handler made
 * in the constructor. loadServers must run first, since a missing response or empty list ends an
 * attempt as ERROR.
 */
package app.vpn.controllers;

import android.content.Context;
import android.content.Intent;
import android.net.VpnService;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.annotation.NonNull;

import app.vpn.model.Server;
import app.vpn.model.VpnProfile;
import app.vpn.model.VpnServer;
import app.vpn.model.response.RegisterResponse;
import app.vpn.model.response.ServerListResponse;
import app.vpn.pref.VpnPref;
import app.vpn.service.SimpleService;
import app.vpn.tasks.BaseTask;
import app.vpn.tasks.ServerCheckerTask;
import app.vpn.tasks.SyncDisconnectVpnTask;
import app.vpn.utils.APIUtils;
import app.vpn.utils.AppUtils;
import app.vpn.utils.ConnectionUtils;

import fast.unblockproxy.secureconnect.vpn.MyApplication;
import fast.unblockproxy.secureconnect.vpn.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

import vpn.core.fastezvpn.VpnHandlers;
import vpn.core.fastezvpn.http.Tools;

/**
 * Listeners are kept by identity in a plain list and always notified through handler posts, so
 * they run on the thread whose looper the handler was bound to.
 */
public class VpnStub
{

    /**
     * Values stored in selectMode; MODE_AUTO makes failover take any untried server of the tier,
     * MODE_SELECT keeps it to the chosen server's country and area.
     */
    public static int MODE_AUTO = 0;
    public static int MODE_SELECT = 1;
    /**
     * Set once by instance(); getVpnStub() returns null until instance() has run.
     */
    public static VpnStub vpnStub;

    public ServerCheckerTask checkerTask;
    public ServerListResponse serverListResponse;
    /**
     * Static, so it is shared by every instance; the constructor resets it to IDLE and
     * changeVpnStatus sets it afterwards.
     */
    public static ConnStatus connStatus = ConnStatus.IDLE;
    public Context context;
    public Handler handler;
    public int selectMode; // MODE_SELECT = 1; MODE_AUTO = 0.

    public VpnServer vpnServer;
    public List<VpnServer> servers, vipServers;
    public List<VpnListener> listeners;
    /**
     * Keyed by server ip; startConnection adds each server it starts, connectVpn clears it, and
     * findAvailableServer skips any ip found here, so one connect attempt tries each server at
     * most once.
     */
    public HashMap<String, VpnServer> triedServers;

    public VpnStub(final Context context)
    {
        this.context = context;
        // The no-argument Handler binds to the looper of the thread that builds the instance,
        // which must therefore have one.
        this.handler = new Handler();
        this.selectMode = MODE_AUTO;
        this.vpnServer = null;
        connStatus = ConnStatus.IDLE;

        servers = new ArrayList<>();
        vipServers = new ArrayList<>();
        listeners = new ArrayList<>();
        triedServers = new HashMap<>();
        APIUtils.initApiEndpoint();
    }

    public static VpnStub getVpnStub()
    {
        return vpnStub;
    }

    /**
     * Double-checked creation; only the context passed on the first call is kept, and contexts
     * passed later are ignored.
     */
    public static VpnStub instance(Context context)
    {
        if (null == vpnStub)
        {
            synchronized (VpnStub.class)
            {
                if (null == vpnStub)
                {
                    vpnStub = new VpnStub(context);
                }
            }
        }

        return vpnStub;
    }

    /**
     * Duplicates are found by reference, so adding the same listener twice leaves one entry.
     */
    public void addVpnListener(VpnListener listener)
    {
        if (indexOfListener(listener) == -1)
        {
            listeners.add(listener);
        }
    }

    /**
     * change vpn status
     *
     * @param status vpn status
     */
    public synchronized void changeVpnStatus(ConnStatus status)
    {
        // connStatus is set at once, but the posted loop reads the field when it runs, so if
        // another status is set before the handler runs, listeners may see that later value
        // instead of the status passed here.
        connStatus = status;

        handler.post(() -> {
            for (VpnListener lis : listeners)
            {
                lis.onConnecting(connStatus);
            }
        });

        try
        {
            // The broadcast goes out only while MyApplication.isServiceAlive() returns false, and
            // any exception from sending it is printed rather than thrown.
            if (!MyApplication.isServiceAlive() && context != null)
            {
                context.sendBroadcast(new Intent("app.unblockproxy.status_change"));
            }
        } catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Acts as a toggle: without VPN permission listeners get onPrepare; with the service alive and
     * CONNECTING, CONNECTED or IDLE they get onDisconnect; with no network a toast is shown; only
     * otherwise does a new attempt start.
     */
    public void connectVpn()
    {
        try
        {
            Intent intent = VpnService.prepare(context);
            if (intent != null)
            {
                //权限授予
                handler.post(() -> {
                    for (VpnListener lis : listeners)
                    {
                        lis.onPrepare();
                    }
                });

            } else if (isConnecting())
            {
                //正在连接
                handler.post(() -> {
                    for (VpnListener lis : listeners)
                    {
                        lis.onDisconnect();
                    }
                });

            } else if (isConnectedOrIdle())
            {
                //已连接成功
                handler.post(() -> {
                    for (VpnListener lis : listeners)
                    {
                        lis.onDisconnect();
                    }
                });

            } else if (!ConnectionUtils.isNetConnected(context))
            {
                //无网络
                Toast.makeText(context, R.string.tip_no_network_desc, Toast.LENGTH_SHORT).show();

            } else
            {
                // No servers loaded means there is nothing to connect to, so the attempt ends as
                // ERROR before any state is touched.
                if (servers == null || servers.size() <= 0)
                {
                    handler.post(new ErrorNotifier());
                    changeVpnStatus(ConnStatus.ERROR);
                    return;
                }

                // Connected time is reset to 0 for the new attempt; ConnectedNotifier later stores
                // the real time and disconnect stores -1.
                VpnPref.setConnectedTime(context, 0);

                if (triedServers != null)
                {
                    // Clearing the tried set lets failover consider every server again on each new
                    // attempt.
                    triedServers.clear();
                }

                // prepareProfile may replace the selected server in select mode, and returns null
                // when there is no server list or no usable server.
                VpnProfile vpnProfile = prepareProfile(getRegisterResponse());
                if (vpnProfile == null)
                {
                    handler.post(new ErrorNotifier());
                    changeVpnStatus(ConnStatus.ERROR);
                    return;
                }

                // getVpnServer() is non-null here because a non-null profile needs a selected
                // server. Before Lollipop, a server without bt support combined with
                // Tools.isTorrentBlacklist returning true aborts the attempt with onBtDetected and
                // IDLE.
                if (AppUtils.getSdkInt() < Build.VERSION_CODES.LOLLIPOP && !getVpnServer().server.isBt()
                        && Tools.isTorrentBlacklist(context))
                {
                    handler.post(() -> {
                        for (VpnListener lis : listeners)
                        {
                            lis.onBtDetected();
                        }
                    });

                    changeVpnStatus(ConnStatus.IDLE);
                    return;
                }

                // Listeners get onConnected before the tunnel is started; the real outcome comes
                // later from ConnectedNotifier or CheckerCallback.
                handler.post(() -> {
                    for (VpnListener lis : listeners)
                    {
                        lis.onConnected();
                    }
                });

                changeVpnStatus(ConnStatus.CONNECTING);
                startConnection(vpnProfile);
            }

        } catch (NullPointerException e)
        {
            // Any NullPointerException raised on this path is reported to listeners as onError and
            // ends the attempt as ERROR.
            handler.post(new ErrorNotifier());
            changeVpnStatus(ConnStatus.ERROR);
        }
    }

    public void disconnect()
    {
        // Status changes to DISCONNECT at once; the stored connected time is cleared only after
        // the disconnect task reports success.
        changeVpnStatus(ConnStatus.DISCONNECT);

        syncDisconnVpn(new EmptyTaskListener()
        {

            @Override
            public void onSuccess(Object object)
            {
                super.onSuccess(object);
                handler.post(() -> saveConnectedTime(-1));
            }
        });
    }

    public ConnStatus getCurrentConnectStatus()
    {
        return connStatus;
    }

    public int getPing()
    {
        // Returns -1 when no server is selected, as getPingDelay catches the resulting
        // NullPointerException.
        return getPingDelay(getVpnServer());
    }

    /**
     * return mode.
     *
     * @return MODE_SELECT or MODE_AUTO
     */
    public int getSelectMode()
    {
        return selectMode;
    }

    public ServerListResponse getServerListResponse()
    {
        return serverListResponse;
    }

    public VpnServer getVpnServer()
    {
        return vpnServer;
    }

    /**
     * Stored registration, or an anonymous one keyed by the device id.
     */
    public final RegisterResponse getRegisterResponse()
    {
        // A stored registration wins; without one the fallback carries id 0 and the device id from
        // Tools.deviceId as its token.
        RegisterResponse registerInfo = VpnPref.getRegisterInfo(context);
        if (registerInfo != null)
        {
            return registerInfo;
        }

        RegisterResponse response = new RegisterResponse();
        response.setId(0L);
        response.setToken(Tools.deviceId(context));
        return response;
    }

    public boolean isConnectedOrIdle()
    {
        // IDLE counts as well as CONNECTED, but only while SimpleService reports itself connected.
        return isServiceAlive() && (getCurrentConnectStatus() == ConnStatus.CONNECTED || getCurrentConnectStatus() == ConnStatus.IDLE);
    }

    public boolean isConnecting()
    {
        return isServiceAlive() && getCurrentConnectStatus() == ConnStatus.CONNECTING;
    }

    public boolean isServerAvailable()
    {
        // All five checks must pass: a positive stored ping-success time, not banned, a selected
        // server with a server entry, and a positive ping delay; startConnection uses this to skip
        // the network check.
        return VpnPref.getPingSuccessTime(context) > 0 && !VpnPref.isBanned(context) && getVpnServer() != null
                && getVpnServer().server != null && getVpnServer().server.pingDelay() > 0;
    }

    public boolean isServiceAlive()
    {
        return SimpleService.isConnected();
    }

    public void loadServers(ServerListResponse serverListResponse)
    {
        this.serverListResponse = serverListResponse;
        // The second argument to VpnHelper.getServers is false for the normal list and true for
        // the vip list; setServerLists ignores an empty result, so older lists survive.
        setServerLists(VpnHelper.getServers(serverListResponse, false), VpnHelper.getServers(serverListResponse, true));
    }

    /**
     * Cancels the checker first, so a failover retry in progress will not start another connection
     * after this stop.
     */
    public void stopWithStatus(final ConnStatus status)
    {
        setCheckerCancelled(true);

        if (isServiceAlive())
        {
            syncDisconnVpn(new EmptyTaskListener()
            {

                @Override
                public void onSuccess(Object object)
                {
                    super.onSuccess(object);
                    // With a live service, the status and the reset notice wait until the
                    // disconnect task succeeds; without one only the status changes and no
                    // ResetNotifier is posted.
                    changeVpnStatus(status);
                    handler.post(new ResetNotifier());
                }
            });

        } else
        {
            changeVpnStatus(status);
        }
    }

    /**
     * Switches to the given server, disconnects, forwards each task callback, then starts the VPN
     * with a fresh profile; unlike connectVpn it does not set CONNECTING, record the server or run
     * the checker.
     */
    public void connectToServer(VpnServer entity, final BaseTask.OnTaskListener callback)
    {
        this.vpnServer = entity;
        syncDisconnVpn(new BaseTask.OnTaskListener()
        {

            @Override
            public void onError()
            {
                if (callback != null)
                {
                    callback.onError();
                }
            }

            @Override
            public void onPrepare()
            {
                if (callback != null)
                {
                    callback.onPrepare();
                }
            }

            @Override
            public void onSuccess(Object object)
            {
                if (callback != null)
                {
                    callback.onSuccess(object);
                }

                try
                {
                    VpnHandlers.instance().startVpn(context, createProfile(getRegisterResponse()), SimpleService.class);
                } catch (Throwable e)
                {
                    // Any Throwable from building the profile or starting the VPN ends as ERROR.
                    changeVpnStatus(ConnStatus.ERROR);
                }
            }
        });
    }

    /**
     * Does nothing before the first CheckerCallback run has created checkerTask.
     */
    public void setCheckerCancelled(boolean cancelled)
    {
        if (checkerTask != null)
        {
            checkerTask.setCancelled(cancelled);
        }
    }

    public void onConnectFailed()
    {
        // The status is set through stopWithStatus, which may wait for the disconnect task, while
        // the onFailed notice is posted at once.
        stopWithStatus(ConnStatus.FAIL);
        handler.post(new FailedNotifier());
    }

    public void resetConnection()
    {
        // Same flow as disconnect, but on success ResetNotifier clears the connected time and
        // tells listeners onStopped.
        changeVpnStatus(ConnStatus.DISCONNECT);
        syncDisconnVpn(new EmptyTaskListener()
        {

            @Override
            public void onSuccess(Object object)
            {
                super.onSuccess(object);
                handler.post(new ResetNotifier());
            }
        });
    }

    public boolean isSelectedBt()
    {
        return getVpnServer() != null && getVpnServer().server != null && getVpnServer().server.isBt();
    }

    public Intent prepare()
    {
        return VpnService.prepare(context);
    }

    public void removeListener(VpnListener listener)
    {
        int index = indexOfListener(listener);
        if (index >= 0)
        {
            listeners.remove(index);
        }
    }

    public synchronized void restartVPN()
    {
        // Restarts only when a server is selected, the service is not running and a context
        // exists; any exception from starting is printed and swallowed.
        if (getVpnServer() == null || getVpnServer().server == null || isServiceAlive() || context == null)
        {
            return;
        }

        try
        {
            VpnHandlers.instance().startVpn(context, createProfile(getRegisterResponse()), SimpleService.class);
        } catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    public void setSelectMode(int selectMode)
    {
        this.selectMode = selectMode;
    }

    /**
     * Wraps the caller's listener so the connect button is disabled while the disconnect task
     * prepares and enabled again on error or success; each button notice is posted before the
     * caller's callback runs, and a null callback is allowed.
     */
    public void syncDisconnVpn(final BaseTask.OnTaskListener callback)
    {
        BaseTask task = new SyncDisconnectVpnTask();
        task.setListener(new BaseTask.OnTaskListener()
        {

            @Override
            public void onError()
            {
                handler.post(new ConnectButtonNotifier(true));

                if (callback != null)
                {
                    callback.onError();
                }
            }

            @Override
            public void onPrepare()
            {
                handler.post(new ConnectButtonNotifier(false));

                if (callback != null)
                {
                    callback.onPrepare();
                }
            }

            @Override
            public void onSuccess(Object object)
            {
                handler.post(new ConnectButtonNotifier(true));

                if (callback != null)
                {
                    callback.onSuccess(object);
                }
            }
        });
        task.exect();
    }

    public void updateSelectedServerInfo(VpnServer entity)
    {
        // The field changes at once, so code that calls getVpnServer() right after sees the new
        // server even before listeners hear of it.
        this.vpnServer = entity;

        handler.post(() -> {
            for (VpnListener lis : listeners)
            {
                lis.onChangedServer(getVpnServer());
            }
        });
    }

    /**
     * In select mode, refreshes the chosen server against the current list
     * (or picks a replacement) before building the profile.
     */
    public final VpnProfile prepareProfile(RegisterResponse registerResponse)
    {
        ServerListResponse serverListResponse = getServerListResponse();
        if (serverListResponse == null)
        {
            return null;
        }

        VpnServer vpnServer = getVpnServer();
        // Only select mode with a server whose ip no longer appears in the latest response is
        // refreshed; auto mode keeps the current server.
        if (getSelectMode() == MODE_SELECT && vpnServer != null && vpnServer.server != null
                && !VpnHelper.containsIp(vpnServer, serverListResponse))
        {
            if (VpnHelper.contains(vpnServer, serverListResponse))
            {
                // When VpnHelper.contains still matches the server, its entry is replaced by the
                // one from the current list; otherwise a new server of the same vip tier is
                // chosen, which may be null.
                vpnServer.server = VpnHelper.getServer(vpnServer.server, serverListResponse);
            } else
            {
                vpnServer = VpnHelper.getVpnServer(serverListResponse, vpnServer.server.isVip());
            }

            updateSelectedServerInfo(vpnServer);
        }

        // createProfile reads the field that updateSelectedServerInfo has just set, so the profile
        // is built for the refreshed or replacement server.
        if (vpnServer != null && vpnServer.server != null)
        {
            return createProfile(registerResponse);
        }

        return null;
    }

    /**
     * Needs a selected server and a loaded server list, as both are dereferenced; returns null
     * only when the selected server has no server entry.
     */
    public final VpnProfile createProfile(@NonNull RegisterResponse registerResponse)
    {
        VpnProfile vpnProfile = null;
        VpnServer vpnServer = getVpnServer();
        if (vpnServer.server == null)
        {
            return vpnProfile;
        }

        ServerListResponse serverListResponse = getServerListResponse();
        vpnProfile = new VpnProfile();
        vpnProfile.sessionName = context.getString(ad.inflater.R.string.app_name);
        vpnProfile.configIntent = null;
        // DNS servers, MTU and the tcp and udp port lists come from the shared config, with the
        // port lists chosen by the server's vip flag.
        vpnProfile.dnsServers.addAll(serverListResponse.getConfig().getDns_server());
        vpnProfile.host = vpnServer.server.ip();
        vpnProfile.key = vpnServer.server.obsKey();
        vpnProfile.udpPorts = VpnHelper.getUdpProtocols(serverListResponse, vpnServer.server.isVip());
        vpnProfile.tcpPorts = VpnHelper.getTcpProtocols(serverListResponse, vpnServer.server.isVip());
        vpnProfile.mtu = serverListResponse.getConfig().getTun_mtu();
        vpnProfile.userId = registerResponse.id();
        vpnProfile.userToken = registerResponse.token();
        // May be null when the selected server supports bt and no app blacklist is stored; in
        // every other case it is a list, empty if nothing is stored.
        vpnProfile.blackList = getBlacklist();
        vpnProfile.supportBt = vpnServer.server.isBt();
        vpnProfile.algo = vpnServer.server.obsAlgo();
        return vpnProfile;
    }

    public final void startConnection(VpnProfile vpnProfile)
    {
        try
        {
            String ip = getServerIp(getVpnServer());
            // The ip is recorded before starting, so a later failover never picks the server that
            // is being tried now.
            if (!triedServers.containsKey(ip))
            {
                triedServers.put(ip, getVpnServer());
            }

            VpnHandlers.instance().startVpn(context, vpnProfile, SimpleService.class);

            // Clears the cancel flag set by an earlier stop, so the failover retry in
            // CheckerCallback.onFailed may start a new connection.
            setCheckerCancelled(false);
            if (isServerAvailable())
            {
                // A server with a known good ping is reported connected after 160 ms without a
                // check; otherwise a network check runs after 800 ms for the current server's
                // tier.
                handler.postDelayed(new ConnectedNotifier(), 160);

            } else
            {
                handler.postDelayed(new CheckerCallback(vpnServer.server.isVip()), 800);
            }

        } catch (Throwable e)
        {
            // Any Throwable while starting ends as ERROR with a toast that this system cannot run
            // the VPN.
            changeVpnStatus(ConnStatus.ERROR);
            Toast.makeText(context, R.string.no_vpn_support_system, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Prefers the ping delay from the matching ip in the latest server list, falls back to the
     * server's own value, and returns -1 on a NullPointerException, such as with no selected
     * server.
     */
    public final int getPingDelay(VpnServer vpnServer)
    {
        try
        {
            if (null != serverListResponse && serverListResponse.getServer() != null && serverListResponse.getServer().size() > 0)
            {
                for (Server ser : serverListResponse.getServer())
                {
                    if (TextUtils.equals(vpnServer.server.ip(), ser.ip()))
                    {
                        return ser.pingDelay();
                    }
                }
            }

            return vpnServer.server.pingDelay();

        } catch (NullPointerException e)
        {
            return -1;
        }
    }

    /**
     * Matches by reference, not equals, and returns -1 when the listener is absent.
     */
    public final int indexOfListener(VpnListener listener)
    {
        for (int i = 0; i < listeners.size(); i++)
        {
            if (listeners.get(i) == listener)
            {
                return i;
            }
        }

        return -1;
    }

    public final String getServerIp(VpnServer vpnServer)
    {
        return vpnServer.server.ip();
    }

    /**
     * Picks from vipServers or servers by the flag. In select mode a candidate must share the
     * current server's country, and its area too when the current area is non-empty; for example,
     * with current country C and an empty area, the first untried server of country C is returned.
     */
    public final VpnServer findAvailableServer(boolean isVip)
    {
        List<VpnServer> res = isVip ? vipServers : servers;
        if (res == null)
        {
            return null;
        }

        if (getVpnServer().server == null)
        {
            return null;
        }

        // Auto mode takes the first untried server of the tier, with no location match. A null
        // return makes onFailed report FAIL.
        if (getSelectMode() == MODE_AUTO)
        {
            for (VpnServer vpnServer : res)
            {
                if (triedServers.get(getServerIp(vpnServer)) == null)
                {
                    return vpnServer;
                }
            }

            return null;
        }

        for (VpnServer vpnServer : res)
        {
            if (TextUtils.isEmpty(getVpnServer().server.area()))
            {
                if (TextUtils.equals(vpnServer.server.country(), getVpnServer().server.country())
                        && triedServers.get(getServerIp(vpnServer)) == null)
                {
                    return vpnServer;
                }
            } else
            {
                if (TextUtils.equals(vpnServer.server.country(), getVpnServer().server.country())
                        && TextUtils.equals(vpnServer.server.area(), getVpnServer().server.area()) && triedServers.get(getServerIp(vpnServer)) == null)
                {
                    return vpnServer;
                }
            }
        }

        return null;
    }

    public final void setServerLists(List<VpnServer> servers, List<VpnServer> vipServers)
    {
        // A null or empty argument leaves that list as it was, so a response with no servers of
        // one tier does not wipe the tier.
        if (servers != null && servers.size() > 0)
        {
            this.servers.clear();
            this.servers.addAll(servers);
        }

        if (vipServers != null && vipServers.size() > 0)
        {
            this.vipServers.clear();
            this.vipServers.addAll(vipServers);
        }
    }

    public final List<String> getBlacklist()
    {
        Set<String> valueSet = VpnPref.getAppBlacklist(context);
        // The stored set is copied into a new list, so callers can change the result without
        // touching the stored set.
        List<String> sources = valueSet != null ? new ArrayList<>(valueSet) : null;

        if (!isSelectedBt() && sources == null)
        {
            sources = new ArrayList<>();
        }

        return sources;
    }

    /**
     * Stores the value as given; this class passes 0 when an attempt starts, the current time once
     * connected and -1 after a stop.
     */
    public final void saveConnectedTime(long mills)
    {
        VpnPref.setConnectedTime(context, mills);
    }

    /**
     * Posted by startConnection as a delayed Runnable, then registered as the checker's listener,
     * so one object both starts the check and takes its result.
     */
    public class CheckerCallback implements ServerCheckerTask.NetWorkStatusListener, Runnable
    {
        public boolean vip;

        public CheckerCallback(boolean vip)
        {
            this.vip = vip;
        }

        @Override
        public void onConnected()
        {
            handler.post(new ConnectedNotifier());
        }

        @Override
        public void onFailed(String message, int errCode, String details)
        {
            VpnServer vpnServer = null;
            try
            {
                // An exception from the search, such as no selected server, is printed and leaves
                // vpnServer null, so the attempt takes the failure path below.
                vpnServer = findAvailableServer(vip);
            } catch (Exception e)
            {
                e.printStackTrace();
            }

            // No untried server is left in the tier, so the attempt ends as FAIL and listeners get
            // onFailed, unless the user stopped it.
            if (vpnServer == null)
            {
                if (TextUtils.equals(message, "conn_cancel"))
                {
                    return;
                }
                changeVpnStatus(ConnStatus.FAIL);
                handler.post(new FailedNotifier());

            } else
            {
                // The new server becomes the selection before the disconnect, so createProfile in
                // the retry builds the profile for it, and startConnection adds it to
                // triedServers.
                updateSelectedServerInfo(vpnServer);
                handler.post(() -> {
                    for (VpnListener lis : listeners)
                    {
                        lis.onServerSelected(getVpnServer());
                    }
                });

                syncDisconnVpn(new EmptyTaskListener()
                {

                    @Override
                    public void onSuccess(Object object)
                    {
                        // The retry only goes ahead if the checker is still live. stopWithStatus
                        // cancels it through setCheckerCancelled(true), so a stop that lands during
                        // this disconnect keeps the failover from reconnecting.
                        if (!checkerTask.isCancelled())
                        {
                            startConnection(createProfile(getRegisterResponse()));
                        }
                    }
                });
            }
        }

        @Override
        public void run()
        {
            // One checker is made lazily and reused for every attempt; each run reloads its ping
            // urls and sets this callback again before checking.
            if (checkerTask == null)
            {
                checkerTask = new ServerCheckerTask();
            }

            checkerTask.loadPingUrls();
            checkerTask.setNetWorkStatusListener(this);
            checkerTask.checkAll();
        }
    }

    /**
     * Stores the connect time and the mode and server before notifying, then sets CONNECTED last.
     * An attempt that was stopped meanwhile is no longer CONNECTING and is left as it is.
     */
    public class ConnectedNotifier implements Runnable
    {
        @Override
        public void run()
        {
            if (getCurrentConnectStatus() != ConnStatus.CONNECTING)
            {
                return;
            }
            // Mode and server are saved before CONNECTED is set, so any code reacting to that
            // status can read them.
            saveConnectedTime(System.currentTimeMillis());
            VpnPref.setVpnConnectedInfo(context, getSelectMode(), getVpnServer());

            for (VpnListener lis : listeners)
            {
                lis.onRefresh(getVpnServer());
            }

            changeVpnStatus(ConnStatus.CONNECTED);
        }
    }

    /**
     * Tells listeners onFailed; posted after FAIL is set by CheckerCallback and from
     * onConnectFailed.
     */
    public class FailedNotifier implements Runnable
    {
        @Override
        public void run()
        {
            for (VpnListener lis : listeners)
            {
                lis.onFailed();
            }
        }
    }

    public class ConnectButtonNotifier implements Runnable
    {
        /**
         * false while a disconnect task prepares, true once it succeeds or fails.
         */
        public boolean enabled;

        public ConnectButtonNotifier(boolean enabled)
        {
            this.enabled = enabled;
        }

        @Override
        public void run()
        {
            for (VpnListener lis : listeners)
            {
                lis.onUpdateConnectButtonState(enabled);
            }
        }
    }

    public class ResetNotifier implements Runnable
    {
        @Override
        public void run()
        {
            // Writes -1, the same value disconnect stores, before listeners get onStopped.
            saveConnectedTime(-1);

            for (VpnListener lis : listeners)
            {
                lis.onStopped();
            }
        }
    }

    /**
     * Posted when connectVpn cannot build or start an attempt, just before or after ERROR is set.
     */
    public class ErrorNotifier implements Runnable
    {
        @Override
        public void run()
        {
            for (VpnListener lis : listeners)
            {
                lis.onError();
            }
        }
    }

    /**
     * Empty callbacks so callers can override only the methods they need, mostly onSuccess.
     */
    public class EmptyTaskListener implements BaseTask.OnTaskListener
    {
        @Override
        public void onError()
        {

        }

        @Override
        public void onPrepare()
        {

        }

        @Override
        public void onSuccess(Object object)
        {

        }
    }

}
