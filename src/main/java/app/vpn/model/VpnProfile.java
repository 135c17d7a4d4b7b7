/*
 * Plain holder for the settings of one VPN session: host, key, MTU and algorithm, TCP and UDP
 * ports, session name and configure intent, user id and token, a blacklist, DNS servers and a BT
 * flag. Both lists start out empty rather than null.
 */
package app.vpn.model;

import android.app.PendingIntent;

import java.util.ArrayList;
import java.util.List;

public class VpnProfile {

    public String host;
    public String key;
    public int mtu;
    public int algo;

    public int[] tcpPorts;
    public int[] udpPorts;

    public String sessionName;
    public PendingIntent configIntent;

    public long userId;
    public long userToken;

    public List<String> blackList = new ArrayList<>();
    public List<String> dnsServers = new ArrayList<>();

    public boolean supportBt;
}
