package app.vpn.model;

import java.util.List;

/**
 * The "config" section of a server list: field names match the JSON keys Gson reads.
 */
public class ConfigBean {

    public List<String> dns_server;
    public int tun_mtu;
    public List<Integer> udp;
    public List<Integer> tcp;

    public List<String> getDns_server() {
        return dns_server;
    }

    public int getTun_mtu() {
        return tun_mtu;
    }

    public List<Integer> getUdp() {
        return udp;
    }

    public List<Integer> getTcp() {
        return tcp;
    }
}
