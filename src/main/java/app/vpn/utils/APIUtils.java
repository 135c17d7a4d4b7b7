/*
 * Builds API endpoint URLs from a shared, de-duplicated list of base URLs and a cursor into that
 * list. initApiEndpoint fills the list through addHost, and getAPI appends a fixed path for each
 * API kind to the entry currentHost picks. nextHost moves the cursor round-robin. Every method
 * locks on the class, so the list and the cursor change together.
 */
package app.vpn.utils;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * API地址管理类
 */
public class APIUtils {
    //保存所有API服务器地址
    public static volatile List<String> hosts = new ArrayList<>();

    //当前使用的API地址下标
    public static int hostIndex = -1;

    public enum API {
        Register,           // 设备注册接口
        Servers,            // 获取服务器列表接口
        Vip,                // VIP后台接口地址
        ConnectionStatus    // 获取服务器状态
    }

    // 获取接口完整地址
    public static String getAPI(API api) {
        synchronized (APIUtils.class) {
            StringBuilder buffer = new StringBuilder();
            String host = currentHost();
            // currentHost already falls back on an empty list, so this only guards against an
            // empty entry stored in the list itself.
            if (TextUtils.isEmpty(host)) {
                host = "https://s1.vpn-api.example/";
            }

            //拼接请求地址
            buffer.append(host);

            // A null api matches no branch and yields the bare base URL.
            if (api == API.Register) {
                buffer.append("v2/device/");
            } else if (api == API.Servers) {
                buffer.append("v2/server/");
            } else if (api == API.ConnectionStatus) {
                buffer.append("v2/connection/");
            } else if (api == API.Vip) {
                buffer.append("vip/v1/purchase/");
            }

            return buffer.toString();
        }
    }

    // 获取当前使用的主机地址
    public static String currentHost() {
        synchronized (APIUtils.class) {
            if (hosts.size() == 0) {
                return "https://s1.vpn-api.example/";
            }
            // Out-of-range values are reset here, so the cursor stays valid if the list shrank;
            // e.g. index 5 with 4 hosts reads entry 0.
            if (hostIndex == -1) {
                hostIndex = 0;
            }

            if (hostIndex >= hosts.size()) {
                hostIndex = 0;
            }

            return hosts.get(hostIndex);
        }
    }

    //更换可用地址
    public static void nextHost() {
        synchronized (APIUtils.class) {
            // With 4 hosts, index 3 advances to 4 and wraps to 0; with an empty list it also lands
            // on 0, and currentHost then returns the fallback.
            hostIndex++;
            if (hostIndex >= hosts.size()) {
                hostIndex = 0;
            }
        }
    }

    //初始化API地址列表
    public static void initApiEndpoint() {
        synchronized (APIUtils.class) {
            // addHost skips duplicates, so calling this again adds no copies.
            addHost("https://s1.vpn-api.example/");
            addHost("https://s2.vpn-api.example/");
            addHost("https://s3.vpn-api.example/");
            addHost("https://s4.vpn-api.example/");
        }
    }

    /**
     * 查找主机地址，存在则返回该地址，否则返回 null
     * @param hostUrl host url
     * @return host url
     */
    public static String findHost(String hostUrl) {
        synchronized (APIUtils.class) {
            // Matching is by string content; the stored element is returned, or null for empty
            // input, an empty list or no match.
            if (!TextUtils.isEmpty(hostUrl) && hosts.size() > 0) {
                for (String host : hosts) {
                    if (TextUtils.equals(host, hostUrl)) {
                        return host;
                    }
                }
            }
            return null;
        }
    }

    /**
     * 添加主机地址
     * @param hostUrl host url
     */
    public static void addHost(String hostUrl) {
        synchronized (APIUtils.class) {
            // findHost takes the same class lock; Java monitors are reentrant, so the nested lock
            // does not block.
            if (!TextUtils.isEmpty(hostUrl) && findHost(hostUrl) == null) {
                hosts.add(hostUrl);
            }
        }
    }
}
