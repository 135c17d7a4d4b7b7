package app.vpn.model.response;

import app.vpn.model.ConfigBean;
import app.vpn.model.Server;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * The "vip" section of a server list: the VIP servers and their own config.
 */
public class PaymentResponse extends BaseResponse {

    @SerializedName("config")
    public ConfigBean config;
    @SerializedName("server")
    public List<Server> server;

    public ConfigBean getConfig() {
        return config;
    }

    public List<Server> getServer() {
        return server;
    }
}
