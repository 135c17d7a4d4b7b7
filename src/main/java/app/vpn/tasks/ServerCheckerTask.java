/*
 * Checks whether the VPN servers can be reached over plain HTTP by fetching up to three probe URLs
 * built from the server list. loadPingUrls must run first to fill pingUrls. checkAll then resets
 * the result maps and starts one UrlCheckTask thread per URL. Results arrive on the handler
 * thread: the first body equal to the signal text reports onConnected, and onFailed with conn_fail
 * follows only once every distinct URL has failed. The listener is nulled after its first report,
 * so a run reports at most once.
 */
package app.vpn.tasks;

import android.text.TextUtils;

import app.vpn.controllers.VpnHelper;
import app.vpn.controllers.VpnStub;
import app.vpn.model.Server;
import app.vpn.model.response.ServerListResponse;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

import vpn.core.fastezvpn.http.HttpClients;

public class ServerCheckerTask {
    public NetWorkStatusListener listener;
    /**
     * Once true, delivered results skip the success and failure logic. setCancelled also nulls the
     * listener, so conn_cancel is reported only to a listener set afterwards.
     */
    public boolean cancelled = false;

    public void checkAll() {
        if (null == failedUrls) {
            failedUrls = new HashMap<>();
        }
        failedUrls.clear();
        if (null == succeededUrls) {
            succeededUrls = new HashMap<>();
        }
        succeededUrls.clear();
        found = false;
        // Reached when loadPingUrls was not called, when buildPingRequest returned null, or when
        // it threw and left an empty array.
        if (null == pingUrls || pingUrls.length() == 0) {
            if (null != listener) {
                listener.onFailed("conn_fail", -1, "servers is null");
            }
            return;
        }
        for (int i = 0; i < pingUrls.length(); i++) {
            try {
                String url = pingUrls.getString(i);
                // checkUrl returns as soon as its thread starts. found is set only when a result
                // is delivered through the handler, so this break applies only if such a result
                // arrived in between.
                checkUrl(url);
                if (found) {
                    break;
                }
            } catch (Exception e) {
                e.printStackTrace();
                if (null != listener) {
                    // A bad entry stops the loop, but checks already started keep running and may
                    // still report to the listener.
                    listener.onFailed("conn_fail", -1, null);
                }
                break;
            }
        }
    }

    public void setCancelled(boolean cancelled) {
        this.cancelled = cancelled;
        listener = null;
    }

    public boolean isCancelled() {
        return cancelled;
    }

    public void loadPingUrls() {
        try {
            pingUrls = null;
            JSONObject object = buildPingRequest();
            if (object != null) {
                pingUrls = object.getJSONArray("ping_url");
            }
        } catch (Exception e) {
            e.printStackTrace();
            // An exception leaves an empty array rather than null; checkAll treats both as having
            // no servers.
            pingUrls = new JSONArray();
        }
    }

    public boolean found = false;

    public void setNetWorkStatusListener(NetWorkStatusListener listener) {
        this.listener = listener;
    }

    public interface NetWorkStatusListener {
        void onConnected();

        void onFailed(String message, int errCode, String details);
    }

    public JSONArray pingUrls;

    /**
     * Keyed by URL, so repeated results for one URL count once; checkAllDone compares only the
     * size of failedUrls.
     */
    public volatile Map<String, Boolean> failedUrls;
    public volatile Map<String, Boolean> succeededUrls;

    public final void checkUrl(final String url) {
        UrlCheckTask urlCheckTask = new UrlCheckTask(url);
        urlCheckTask.setListener(new BaseTask.OnTaskListener() {

            @Override
            public void onPrepare() {

            }

            @Override
            public void onSuccess(Object obj) {
                if (isCancelled()) {
                    if (null != listener) {
                        listener.onFailed("conn_cancel", -1, null);
                        listener = null;
                    }
                    return;
                }
                String content = (String) obj;
                // signal!
                if (TextUtils.equals(content, "signal!\n")) {
                    found = true;
                    succeededUrls.put(url, true);
                    if (null != listener && !cancelled && found) {
                        listener.onConnected();
                        listener = null;
                    }
                } else {
                    failedUrls.put(url, false);
                    if (checkAllDone() && !cancelled && !found) {
                        // 通知连接失败
                        if (null != listener) {
                            listener.onFailed("conn_fail", -1, null);
                            listener = null;
                        }
                    }
                }
            }

            @Override
            public void onError() {
                if (isCancelled()) {
                    if (null != listener) {
                        listener.onFailed("conn_cancel", -1, null);
                        listener = null;
                    }
                    return;
                }
                failedUrls.put(url, false);
                if (checkAllDone() && !cancelled && !found) {
                    if (null != listener) {
                        listener.onFailed("conn_fail", -1, null);
                        listener = null;
                    }
                }
            }
        });
        urlCheckTask.exect();
    }

    /**
     * Failure is declared only when every URL has failed. The keys are URLs, so a URL listed twice
     * (two servers on one IP) counts once.
     */
    public final boolean checkAllDone() {
        Set<String> urls = new HashSet<>();
        for (int i = 0; i < pingUrls.length(); i++) {
            urls.add(pingUrls.optString(i));
        }
        // For example, with three URLs of which two are equal, failure is declared once the two
        // distinct URLs have failed.
        return failedUrls.size() == urls.size();
    }

    public class UrlCheckTask extends BaseTask {
        public String url;

        public UrlCheckTask(String url) {
            this.url = url;
        }

        @Override
        public String doingBackground() {
            try {
                return HttpClients.getInstance().get(url, null);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // onError is reached only if get itself returns null, since a thrown exception yields
            // this non-null text.
            return "invalid";
        }
    }

    public final JSONObject buildPingRequest() {
        VpnStub stub = VpnStub.getVpnStub();
        // These lines run outside the try, so a null stub throws to loadPingUrls, which then
        // stores an empty array.
        ServerListResponse response = stub.getServerListResponse();
        // The guard checks the regular server list even when the current server is VIP and
        // getFastServers supplies the list.
        if (response == null || response.getServer() == null || response.getServer().size() <= 0) {
            return null;
        }
        try {
            // A null VPN server, or a null server field, throws here and is caught below, which
            // returns null.
            Server currentServer = stub.getVpnServer().server;
            // {"ping_url":["http://<ip>:81/hello.txt", ...]}
            JSONObject data = new JSONObject();
            JSONArray pings = new JSONArray();
            List<Server> servers = null;
            boolean isVip = currentServer.isVip();
            long lastInterval = VpnHelper.getLastInterval();
            if (isVip) {
                servers = VpnHelper.getFastServers(response, lastInterval);
            } else {
                servers = VpnHelper.getNormalServers(response, lastInterval);
            }
            for (Server server : servers) {
                String ip = server.ip();
                String url = String.format(Locale.US, "http://%s:81/hello.txt", ip);
                pings.put(url);
                // Stops at three URLs, so at most three probe threads start per check.
                if (pings.length() >= 3) {
                    break;
                }
            }
            data.put("ping_url", pings);
            return data;
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return null;
    }

}
