/*
 * Gson model of the server list response, read from the config, server and vip keys.
 * VpnPref.getCachedServer rebuilds it from the cached JSON file. Any of the three fields stays
 * null when its key is missing.
 */
package app.vpn.model.response;

import app.vpn.model.ConfigBean;
import app.vpn.model.Server;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ServerListResponse extends BaseResponse {

    @SerializedName("config")
    public ConfigBean config;
    @SerializedName("server")
    public List<Server> server;
    @SerializedName("vip")
    public PaymentResponse vip;

    public ConfigBean getConfig() {
        return config;
    }

    public List<Server> getServer() {
        return server;
    }

    public PaymentResponse getVip() {
        return vip;
    }

    public void setConfig(ConfigBean config) {
        this.config = config;
    }

    public void setServer(List<Server> server) {
        this.server = server;
    }

    public void setVip(PaymentResponse vip) {
        this.vip = vip;
    }
}
