/*
 * Static helpers that turn a server-list response into choices for the VPN client.
 * groupByCountryAndArea groups servers into a map from country to area to servers. From that map,
 * either a few servers per area are sampled, preferring running ones (pickFromGroups,
 * pickRunningServers, randomPick), to build ping targets, or the fastest server per area is kept
 * through SortFastestServer to build the shown list. Ping results are written back onto matching
 * servers with a small random jitter, and the seconds since the last successful connection
 * (getLastInterval) feed the weighting in calcFactor and computeWeightedScore. VIP and normal
 * servers are kept apart by comparing each server's VIP flag with the requested one.
 */
package app.vpn.controllers;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import app.vpn.model.Ping;
import app.vpn.model.Server;
import app.vpn.model.VpnServer;
import app.vpn.model.response.PaymentResponse;
import app.vpn.model.response.ServerListResponse;
import app.vpn.pref.VpnPref;
import app.vpn.utils.sort.SortAllCountryComparator;
import app.vpn.utils.sort.SortFastestServer;

import fast.unblockproxy.secureconnect.vpn.MyApplication;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

public class VpnHelper {
    /**
     * Tính trọng số ping cho server dựa trên thời gian kết nối VPN trước đó
     *
     * @param pingDelay    ping
     * @param weight       trọng số server
     * @param lastInterval thời gian kcet nối tính đến hiéd tại (s)
     */
    public static float computeWeightedScore(float pingDelay, int weight, long lastInterval) {
        // Converts the percentage weight to a fraction, so 50 becomes 0.5.
        float fWeight = (1.0f * weight) / 100;
        float factor = 1 + calcFactor(fWeight, lastInterval);
        // Applies the factor twice to the delay. For example, weight 50 and 900 s give calcFactor
        // 0.5 + 0.5 × 0.5 = 0.75 and a factor of 1.75, so a 100 ms ping scores 1.75 × 1.75 × 100 =
        // 306.25.
        return factor*(factor*pingDelay);
    }

    /**
     * Returns at most count servers, preferring ones marked running and filling the rest at random
     * from the others; a null or empty list gives null.
     */
    public static List<Server> pickRunningServers(List<Server> servers, int count) {
        if(servers == null || servers.size() == 0) {
            return null;
        }

        if(servers.size() <= count) {
            // Hands back the caller's own list, not a copy, when no sampling is needed.
            return servers;
        }

        List<Server> runningServers = new ArrayList<>();
        List<Server> notRunningservers = new ArrayList<>();
        for(Server s:servers) {
            if(s.isRunning()) {
                runningServers.add(s);
            } else {
                notRunningservers.add(s);
            }
        }

        if(runningServers.size() > 0) {
            int totalRunning = runningServers.size();
            if(totalRunning >= count) {
                Server[] pickes = randomPick(runningServers, count);
                if (pickes == null) {
                    return null;
                } else {
                    // Arrays.asList gives a fixed-size list backed by the picked array.
                    return Arrays.asList(pickes);
                }
            } else {

                // Keeps every running server and tops up with random non-running ones; e.g. 10
                // servers with 2 running and count 3 yield both running ones plus 1 random other.
                Server[] pickes = randomPick(notRunningservers, count-totalRunning);
                if(pickes == null) {
                    return runningServers;
                } else {
                    List<Server> result = new ArrayList<>();
                    result.addAll(runningServers);
                    result.addAll(Arrays.asList(pickes));
                    return result;
                }
            }
        } else {
            if(notRunningservers.size() == 0) {
                return null;
            }

            if(notRunningservers.size() < count) {
                return  notRunningservers;
            }

            Server[] pickes = randomPick(notRunningservers, count);
            if(pickes == null) {
                return null;
            } else {
                return Arrays.asList(pickes);
            }
        }
    }

    /**
     * Samples count distinct servers without replacement; count is clamped to the list size, and a
     * full-size request returns all servers in list order.
     */
    public static Server[] randomPick(List<Server> servers, int count) {
        if(servers == null || servers.size() == 0) {
            return null;
        }

        int size = servers.size();
        if(count > size) {
            count = size;
        }

        if(count == size) {
            return servers.toArray(new Server[size]);
        }

        // Copies into an array so that picked slots can be overwritten without touching the
        // caller's list.
        Server[] allServers = new Server[size];
        for(int i = 0; i < size; i++) {
            allServers[i] = servers.get(i);
        }

        Server[] pickList = new Server[count];
        Random random = new Random();
        for(int i = 0; i < pickList.length; i++) {
            int remain = size - 1;
            // The remainder lies strictly between -size and size, so its absolute value is a valid
            // index into the still-unpicked prefix.
            int index = Math.abs(random.nextInt()%size);
            pickList[i] = allServers[index];
            // Moves the last unpicked server into the picked slot and shrinks the range, so no
            // server is chosen twice; e.g. with [A,B,C,D] and index 1, B is picked and the live
            // range becomes [A,D,C].
            allServers[index] = allServers[remain];
            size = remain;
        }

        return pickList;
    }

    /**
     * Tính toán trong số server dựa trên lịch sử kết nối VPN
     *
     * @param w         trọng số gốc
     * @param lastInterval  tổng thời gian đã kết nối vpn trước đó
     * @return  trọng só mới
     */
    public static float calcFactor(float w, long lastInterval) {
        // Clamps the interval to 0..1800 seconds so the blend below stays between w and 1.
        if(lastInterval < 0) {
            lastInterval = 0;
        } else if (lastInterval > 1800) {
            lastInterval = 1800;
        }

        // Blends linearly from w at 0 s up to 1 at 1800 s or more; e.g. w 0.2 at 900 s gives 0.2 +
        // 0.5 × 0.8 = 0.6.
        return w + (lastInterval*1.0f/1800) * (1-w);
    }

    /**
     * Takes the VIP section's servers and returns the fastest VIP-flagged one per country and
     * area, or an empty list when that section or its list is absent.
     */
    public static List<Server> getFastServers(ServerListResponse serverListResponse, long lastInterval) {
        if(serverListResponse.getVip() == null || serverListResponse.getVip().getServer() == null) {
            return new ArrayList<>();
        } else {
            return pickFastestServers(serverListResponse.getVip().getServer(), lastInterval, true);
        }
    }

    /**
     * True as soon as any ping reports a positive delay; a null list, an empty list or one with
     * only non-positive delays gives false.
     */
    public static boolean isPingSuccessed(List<Ping> pings) {
        if(pings == null || pings.size() <= 0) {
            return false;
        }

        for(Ping p : pings) {
            if(p.pingDelay > 0) {
                return true;
            }
        }

        return false;
    }

    public static List<Server> getNormalServers(ServerListResponse serverListResponse, long lastInterval) {

        // Same selection as getFastServers but over the normal list, keeping only servers whose
        // VIP flag is false.
        return pickFastestServers(serverListResponse.getServer(), lastInterval, false);
    }

    /**
     * Applies a ping only to the server with the same IP and reports whether it matched.
     */
    public static boolean applyPingResult(Ping ping, Server server) {
        if(!TextUtils.equals(ping.ip, server.ip())) {
            return false;
        }

        int randomPing = ping.pingDelay;
        if(randomPing >= 0) {
            // Adds jitter below max(10, delay/10) ms, so 200 ms gets up to 20 ms and 50 ms up to
            // 10 ms. The compound assignment truncates the double back to int, and negative delays
            // get no jitter.
            randomPing += (Math.random()*Math.max(10, (ping.pingDelay/10)));
        }

        // Both the raw delay and the jittered value are stored on the server.
        server.setPingDelay(ping.pingDelay);
        server.setRandomPing(randomPing);
        return true;
    }

    /**
     * Builds one ping target per server from the per-area sample of up to five servers.
     */
    public static List<Ping> getPings(@NonNull ServerListResponse serverListResponse, boolean vip) {
        List<Server> servers = getServerListByVip(serverListResponse, vip);
        List<Ping> pings = new ArrayList<>();
        for(Server s : servers) {
            pings.add(new Ping(s.ip(), s.obsKey()));
        }

        return pings;
    }

    public static List<Server> getServerListByVip(@NonNull ServerListResponse serverListResponse, boolean vip) {

        return pickServers(serverListResponse, 5, vip);
    }

    /**
     * Normal servers come from the response's main list and VIP ones from its payment section; a
     * missing VIP section yields an empty list.
     */
    public static List<Server> pickServers(@NonNull ServerListResponse serverListResponse, int count, boolean vip) {
        List<Server> result = new ArrayList<>();
        if(!vip) {
            Map<String, Map<String, List<Server>>> mapServer = groupServersByResponse(serverListResponse);
            result.addAll(pickFromGroups(mapServer, count));
        } else {
            if(serverListResponse.getVip() != null) {
                Map<String, Map<String, List<Server>>> mapServer = groupPaymentServers(serverListResponse.getVip());
                result.addAll(pickFromGroups(mapServer, count));
            }
        }

        return result;
    }

    /**
     * Samples up to count servers from every area of every country, so the total can reach count
     * times the number of areas; the order follows HashMap iteration and is unspecified.
     */
    public static List<Server> pickFromGroups(Map<String, Map<String, List<Server>>> map, int count) {
        List<Server> result = new ArrayList<>();

        Set<String> countries = map.keySet();
        for(String c : countries) {
            Map<String, List<Server>> areas = map.get(c);
            Set<String> areaSet = areas.keySet();
            for(String a : areaSet) {
                List<Server> servers = pickRunningServers(areas.get(a), count);
                if(servers != null && servers.size() > 0) {
                    result.addAll(servers);
                }
            }
        }

        return result;
    }

    public static Map<String, Map<String, List<Server>>> groupServersByResponse(@NonNull ServerListResponse serverListResponse) {
        List<Server> servers = serverListResponse.getServer();

        return groupByCountryAndArea(servers);
    }

    /**
     * VIP or normal, tìm trong list server của VIP or NOT VIp
     *
     * return vpn server đầu tiên, hoặc null
     */
    public static VpnServer getVpnServer(ServerListResponse response, boolean vip) {
        // Returns the first server after toVpnServers sorts with SortAllCountryComparator, or null
        // when there is none.
        List<VpnServer> result  = getServers(response, vip);
        if(result != null && result.size() > 0){
            return result.get(0);
        }

        return null;
    }

    /**
     * Returns the UDP list from the VIP or normal config section, or null if the response, section
     * or list is missing or empty.
     */
    public static int[] getUdpProtocols(ServerListResponse response, boolean vip) {
        if(response == null) {
            return null;
        }

        if(vip) {
            if(response.getVip() != null) {
                if (response.getVip().getConfig() != null) {
                    return toIntArray(response.getVip().getConfig().getUdp());
                }
            }
        } else {
            if(response.getConfig() != null) {
                return toIntArray(response.getConfig().getUdp());
            }
        }

        return null;
    }

    /**
     * Same lookup as getUdpProtocols, for the TCP list.
     */
    public static int[] getTcpProtocols(ServerListResponse response, boolean vip) {
        if(response == null) {
            return null;
        }

        if(vip) {
            if(response.getVip() != null && response.getVip().getConfig() != null) {
                return toIntArray(response.getVip().getConfig().getTcp());
            }
        } else {
            if(response.getConfig() != null) {
                return toIntArray(response.getConfig().getTcp());
            }
        }

        return null;
    }

    /**
     * Unboxes into a primitive array; null or empty input gives null rather than an empty array.
     */
    public static int[] toIntArray(List<Integer> list) {
        if(list != null && list.size() > 0) {
            int size = list.size();
            int[] inputs = new int[size];
            for(int i = 0; i <size; i++) {
                inputs[i] = list.get(i);
            }
            return inputs;
        }
        return null;
    }

    /**
     * Returns null, not an empty list, when the requested section or its server list is absent.
     */
    public static List<VpnServer> getServers(ServerListResponse response, boolean vip) {
        if(response == null) {
            return null;
        }

        if(vip) {
            if(response.getVip() != null && response.getVip().getServer() != null) {
                return toVpnServers(response.getVip().getServer(), true);
            }
        } else {
            if(response.getServer() != null) {
                return toVpnServers(response.getServer(), false);
            }
        }
        return null;
    }

    public static List<VpnServer> toVpnServers(@NonNull List<Server> servers, boolean vip) {
        List<VpnServer> result = new ArrayList<>();

        for(Server server : servers) {
            // Drops servers whose own VIP flag differs from the requested one, even if they sit in
            // the requested list.
            if(server.isVip() != vip) {
                continue;
            }

            VpnServer vpnServer = new VpnServer();
            vpnServer.server = server;
            result.add(vpnServer);
        }

        Collections.sort(result, new SortAllCountryComparator());
        return result;
    }

    /**
     * Looks in the list that matches the server's VIP flag and, through the overload below,
     * matches on country only.
     */
    public static boolean contains(VpnServer vpnServer, ServerListResponse response) {
        if(vpnServer == null || vpnServer.server == null || response == null) {
            return false;
        }

        List<Server> servers = null;
        if(!vpnServer.server.isVip()) {
            servers = response.getServer();
        } else if(response.getVip() != null){
            servers = response.getVip().getServer();
        }

        return contains(vpnServer, servers);
    }

    /**
     * Like contains, but requires an exact IP match, so it tells whether this very server is still
     * listed.
     */
    public static boolean containsIp(VpnServer vpnServer, ServerListResponse response) {
        if(vpnServer == null || vpnServer.server == null || response == null) {
            return false;
        }

        List<Server> servers = null;
        if(!vpnServer.server.isVip()) {
            servers = response.getServer();
        } else if(response.getVip() != null){
            servers = response.getVip().getServer();
        }

        if(servers == null) {
            return false;
        }

        for(Server s: servers) {
            if(TextUtils.equals(vpnServer.server.ip(), s.ip())) {
                return true;
            }
        }

        return false;
    }

    /**
     * True when any listed server shares the country; area and IP are ignored.
     */
    public static boolean contains(VpnServer vpnServer, List<Server> servers) {
        if(servers != null && vpnServer != null && vpnServer.server != null) {
            for (Server s : servers) {
                if (TextUtils.equals(vpnServer.server.country(), s.country())) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Keeps the servers with the requested VIP flag, takes the fastest one of each country and
     * area, then orders those by speed.
     */
    public static List<Server> pickFastestServers(List<Server> servers, long lastInterval, boolean vip) {
        List<Server> result = new ArrayList<>();
        for(Server s : servers) {
            if(s.isVip() == vip) {
                result.add(s);
            }
        }

        Map<String, Map<String, List<Server>>> mapServer = groupByCountryAndArea(result);
        // Clearing leaves the grouping intact because it already copied the servers into new
        // per-area lists.
        result.clear();
        for (String c : mapServer.keySet()) {
            Map<String, List<Server>> ccMap = mapServer.get(c);
            Set<String> areas = ccMap.keySet();
            for (String area : areas) {
                List<Server> serverList = ccMap.get(area);
                // Sorting reorders only the grouping's own lists. Each list gets its first server
                // when it is created, so get(0) below always finds one.
                Collections.sort(serverList, new SortFastestServer(lastInterval));
                result.add(serverList.get(0));
            }
        }

        Collections.sort(result, new SortFastestServer(lastInterval));
        return result;
    }

    /**
     * Builds a map from country to area to servers, keeping input order inside each list. A server
     * with an empty area is filed under its country name as the area key, so country "X" with no
     * area lands in map["X"]["X"].
     */
    public static Map<String, Map<String, List<Server>>> groupByCountryAndArea(List<Server> servers) {
        Map<String, Map<String, List<Server>>> mapServer = new HashMap<>();
        for(Server server : servers) {
            String country = server.country();
            Map<String, List<Server>> ccMap = mapServer.get(country);
            if(ccMap == null) {
                ccMap = new HashMap<>();
            }

            String area = TextUtils.isEmpty(server.area())?country:server.area();
            List<Server> serverList = ccMap.get(area);
            if(serverList == null) {
                serverList = new ArrayList<>();
            }
            serverList.add(server);
            ccMap.put(area, serverList);
            // Putting the maps back on each pass is what stores the newly created ones.
            mapServer.put(country, ccMap);
        }
        return mapServer;
    }

    /**
     * Finds the fastest server with the same country and VIP flag as the given one, also comparing
     * area when the given one has one. Returns null when nothing matches or the needed list is
     * missing.
     */
    public static Server getServer(Server vmServer, ServerListResponse response) {
        if(vmServer == null || response == null) {
            return null;
        }
        List<Server> servers;
        if(!vmServer.isVip()) {
            servers = response.getServer();
        } else if(response.getVip() != null){
            servers = response.getVip().getServer();
        }
        else {
            servers = null;
        }

        if(servers != null && servers.size() > 0) {
            // Without an area, only candidates that also lack an area count; with one, the areas
            // must be equal.
            boolean hasArea = !TextUtils.isEmpty(vmServer.area());
            List<Server> sameServers = new ArrayList<>();
            for(Server s: servers) {
                //  ư mà ko co ares, thi tim theo countr + vip
                if(!hasArea) {
                    if(TextUtils.isEmpty(s.area())
                            && TextUtils.equals(vmServer.country(), s.country())
                            && vmServer.isVip() == s.isVip()) {
                        sameServers.add(s);
                    }
                } else {
                    if(!TextUtils.isEmpty(s.area())
                            && TextUtils.equals(vmServer.country(), s.country())
                            && TextUtils.equals(vmServer.area(), s.area())
                            && vmServer.isVip() == s.isVip()) {
                        sameServers.add(s);
                    }
                }
            }

            if(sameServers.size() > 0) {
                // Uses SortFastestServer's no-argument form, unlike the interval-based sorts
                // elsewhere.
                Collections.sort(sameServers, new SortFastestServer());
                return sameServers.get(0);
            }
        }

        return null;
    }

    /**
     * tìm server cùng region với server hiện tại
     */
    public static List<Server> findSameRegionServers(Server currentServer, ServerListResponse response) {
        // A VIP server searches the VIP list when one is present; otherwise the normal list is
        // used, and the VIP flag check still filters it.
        if(currentServer.isVip() && response.getVip() != null && response.getVip().getServer() != null) {
            return findSimilarServers(currentServer, response.getVip().getServer());
        }

        if(response.getServer() != null) {
            return findSimilarServers(currentServer, response.getServer());
        }

        return new ArrayList<Server>();
    }

    public static List<Server> findSimilarServers(Server currentServer, List<Server> servers) {
        List<Server> result = new ArrayList<>();
        // A non-null flag means the current server has an area that candidates must share.
        Integer flag = !TextUtils.isEmpty(currentServer.area())?1:null; // +1: cùng area
        for(Server s:servers) {
            if(flag == null) {
                // Without an area, same-country servers match whatever their area, unlike
                // getServer, which requires candidates to lack an area too.
                if (TextUtils.equals(currentServer.country(), s.country()) && s.isVip() == currentServer.isVip()) {
                    result.add(s);
                }
            } else {
                if(TextUtils.equals(currentServer.country(), s.country())
                        && TextUtils.equals(currentServer.area(), s.area())
                        && s.isVip() == currentServer.isVip()) {
                    result.add(s);
                }
            }
        }

        if(result.size() > 0) {
            // Cuts the matches to at most three, preferring running ones.
            return pickRunningServers(result, 3);
        }

        return result;
    }

    public static Map<String, Map<String, List<Server>>> groupPaymentServers(@NonNull PaymentResponse paymentResponse) {
        List<Server> servers = paymentResponse.getServer();

        return groupByCountryAndArea(servers);
    }

    /**
     * số giây kể từ lần kết nối thành công gần nhất
     */
    public static long getLastInterval() {
        // Falls back to a fixed constant when the application context is not available.
        MyApplication context = MyApplication.getContext();
        if(context == null) {
            return 1512259200220L;
        }

        long successedTime = VpnPref.getSuccessedTime(context);
        Calendar lastSuccess = Calendar.getInstance();
        lastSuccess.setTimeInMillis(successedTime);

        Calendar now = Calendar.getInstance();
        now.setTimeInMillis(System.currentTimeMillis());

        // The Calendar objects carry the same millisecond values, so this is the plain difference
        // truncated to whole seconds; e.g. 90,500 ms gives 90. A stored time in the future gives a
        // negative result, which calcFactor treats as 0.
        return (now.getTimeInMillis() - lastSuccess.getTimeInMillis())/1000;
    }
}
