/*
 * Helpers for the service side: matching strings against JSON word lists, deriving a numeric
 * device id, sending operation broadcasts, and starting the server fetch task or AppService when
 * they are not already running. isTorrentBlacklist uses containsAny on the package names of
 * running services, and sendBroadcast wraps getOperationIntent.
 */
package vpn.core.fastezvpn.http;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;

import app.vpn.service.AppService;
import app.vpn.tasks.ServersTask;
import app.vpn.utils.AppUtils;
import app.vpn.utils.ConnectionUtils;

import java.math.BigInteger;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class Tools {

    /**
     * True when sample contains any array entry as a substring; a null or empty array gives false,
     * and sample must be non-null.
     */
    public static boolean containsAny(String sample, JSONArray array) {
        if (array != null && array.length() > 0) {
            // the index only advances after a successful read
            for (int i = 0; i < array.length(); ) {
                try {
                    if (sample.contains(array.getString(i))) {
                        return true;
                    }
                    i++;
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        return false;
    }

    /**
     * Reads the id as hex: "1a2b" gives 6699. longValue keeps only the low 64 bits, so longer ids
     * wrap, and text that is not hex falls back to a newly generated id.
     */
    public static Long deviceId(Context c) {
        String androidId = Settings.System.getString(c.getContentResolver(), Settings.Secure.ANDROID_ID);
        if (TextUtils.isEmpty(androidId)) {
            androidId = String.valueOf(AppUtils.generateDeviceId().longValue());
        }
        try {
            return new BigInteger(androidId, 16).longValue();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return AppUtils.generateDeviceId();
    }

    /**
     * 发送消息
     */
    public static Intent getOperationIntent(int operation) {
        // Receivers match the "handler_operation" action and read the int extra "operation".
        Intent intent = new Intent("handler_operation");
        intent.putExtra("operation", operation);
        return intent;
    }

    public static boolean isTorrentBlacklist(Context context) {
        JSONArray array = new JSONArray();
        array.put("torrent");
        boolean ret = false;
        try {
            ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            // Checks at most 50 running services; any failure while reading them gives false.
            List<ActivityManager.RunningServiceInfo> serviceList = activityManager.getRunningServices(50);
            for (ActivityManager.RunningServiceInfo info : serviceList) {
                String packageName = info.service.getPackageName(); // 获取应用包名
                if (containsAny(packageName, array)) {
                    return true;
                }
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }
        return ret;
    }

    public static void retryFetchingServers(Context context) {
        if (!ServersTask.isStarted() && ConnectionUtils.isNetConnected(context)) {
            // The flag is set before exect, so another call made during the run skips starting a
            // second task.
            ServersTask.started = true;
            new ServersTask(context).exect();
        }
    }

    public static void sendBroadcast(Context context, int operation) {
        context.sendBroadcast(getOperationIntent(operation));
    }

    public static void startService(Context context) {
        // Starts only when no AppService instance exists; errors from startService are printed,
        // not thrown.
        if( AppService.instance()==null ) {
            try{
                if (Build.VERSION.SDK_INT < 26) {
                    context.startService(new Intent(context, AppService.class));
                } else {
                    // On API 26 and above the service starts only while the screen is on;
                    // otherwise nothing happens.
                    if (AppUtils.isScreenOn(context)) {
                        context.startService(new Intent(context, AppService.class));
                    }
                }
            }catch(Throwable e) {
                e.printStackTrace();
            }
        }
    }
}
