/*
 * Reports whether the device has a connected active network. It chains a null-safe lookup of the
 * connectivity service to a query for the active network info, so a null context or a failing
 * query reads as offline.
 */
package app.vpn.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class ConnectionUtils {
    //获取网络管理器
    public static ConnectivityManager getConnectivityManager(Context ctx) {
        if (ctx == null)
            return null;
        return (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    //判断是否有网络连接
    public static boolean isNetConnected(Context ctx) {
        NetworkInfo activeNet = getNetworkInfo(getConnectivityManager(ctx));
        return (activeNet != null && activeNet.isConnected());
    }

    //获取底层的网络信息管理对象
    public static NetworkInfo getNetworkInfo(ConnectivityManager cm) {
        if (cm == null) {
            return null;
        }
        try {
            // Any exception from the system query is logged and treated as no network.
            return cm.getActiveNetworkInfo();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
