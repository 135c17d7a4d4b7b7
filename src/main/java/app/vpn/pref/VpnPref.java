/*
 * Keeps the client's state in the unblockproxy-prefs SharedPreferences file through a lazily
 * created singleton. The app blacklist goes to its own prefs file, and the server list and ISP
 * info go to plain files through FileUtils. The connected-server record is encrypted with Cryptor.
 * Register info is stored as JSON with auth_id and auth_token. Every write uses apply, so it
 * reaches disk asynchronously while reads see the new value at once.
 */
package app.vpn.pref;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import app.vpn.model.Server;
import app.vpn.model.VpnServer;
import app.vpn.model.response.RegisterResponse;
import app.vpn.model.response.ServerListResponse;
import app.vpn.secure.Cryptor;
import app.vpn.utils.FileUtils;

import com.google.gson.Gson;

import java.io.File;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class VpnPref {

    public static VpnPref instance;

    public SharedPreferences prefs;
    /**
     * A single editor is shared by all writers. Each put is followed by apply, which also commits
     * anything else pending on this editor.
     */
    public SharedPreferences.Editor editor;

    @SuppressLint("CommitPrefEdits")
    public VpnPref(Context context) {
        this.prefs = context.getSharedPreferences("unblockproxy-prefs", Context.MODE_PRIVATE);
        this.editor = prefs.edit();
    }

    /**
     * Synchronising on the class stops two threads from each creating an instance. After the first
     * call, the context argument is not used to build anything.
     */
    public static VpnPref getInstance(Context context) {
        synchronized (VpnPref.class) {
            if (null == instance) {
                instance = new VpnPref(context);
            }
        }
        return instance;
    }

    public static long getSuccessedTime(Context context) {
        // Returns a fixed default when no success time has been stored.
        return getInstance(context).prefs.getLong("request_server_success_time", 1512259200220L);
    }

    public static void storeSuccessedTime(Context context, long time) {
        getInstance(context).editor.putLong("request_server_success_time", time).apply();
    }

    public static long getPingSuccessTime(Context context) {
        // Returns 0 when no ping has ever succeeded, so the time elapsed since then equals the
        // whole current time.
        return getInstance(context).prefs.getLong("ping_server_success_time", 0);
    }

    public static void storePingSuccessedTime(Context context) {
        getInstance(context).editor.putLong("ping_server_success_time", System.currentTimeMillis()).apply();
    }

    public static String getDeviceId(Context context) {
        // An empty string means no device id has been stored yet.
        return getInstance(context).prefs.getString("device_id", "");
    }

    public static void setDeviceId(Context context, String deviceId) {
        getInstance(context).editor.putString("device_id", deviceId).apply();
    }

    public static Set<String> getAppBlacklist(Context context) {
        // Returns null, not an empty set, when no blacklist has been stored.
        return getPrefs(context, "disabled_app_list").getStringSet("disabled_app_list", null);
    }

    public static void storeAppBlacklist(Context context, Set<String> packages) {
        getPrefs(context, "disabled_app_list")
                .edit()
                .putStringSet("disabled_app_list", packages)
                .apply();
    }

    public static void setVpnConnectedInfo(Context context, int selectMode, VpnServer server) {
        // Returns without writing, so any earlier record stays in place.
        if (server == null || server.server == null)
            return;

        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("select_mode", selectMode);
            Gson gson = new Gson();
            String serverStr = gson.toJson(server.server, Server.class);
            // The server is nested as a JSON string inside the wrapper, so reading it takes
            // getString followed by a second Gson parse.
            jsonObject.put("server", serverStr);
            // Cryptor.encrypt returns an empty string on failure. That empty value gets stored,
            // and getVpnConnectedInfo then reads it as no record.
            getInstance(context).editor.putString("server_connected_inf", Cryptor.encrypt(jsonObject.toString())).apply();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public static Server getVpnConnectedInfo(Context context) {
        String rs = getInstance(context).prefs.getString("server_connected_inf", "");
        if (!TextUtils.isEmpty(rs)) {
            // stored value is the encrypted wrapper written by setVpnConnectedInfo
            try {
                // If decrypt fails it returns an empty string, and new JSONObject("") throws
                // JSONException. The catch below turns that into a null result.
                JSONObject jsonObject = new JSONObject(Cryptor.decrypt(rs));
                Gson gson = new Gson();
                // Only the server is returned. The select_mode stored next to it is not read here.
                return gson.fromJson(jsonObject.getString("server"), Server.class);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    public static void setConnectedTime(Context context, long time) {
        getInstance(context).editor.putLong("connected_time", time).apply();
    }

    public static long getConnectedTime(Context context) {
        // 0 means no connect time has been stored.
        return getInstance(context).prefs.getLong("connected_time", 0);
    }

    public static void cachedServer(Context context, String inf) {
        // Overwrites the cache file with the raw response JSON, which getCachedServer parses back.
        FileUtils.writeFile(FileUtils.getPath(context, "cache_server"), inf);
    }

    public static ServerListResponse getCachedServer(Context context) {
        // A null context returns null before any file is touched.
        if (context == null)
            return null;

        String rs = FileUtils.readFile(FileUtils.getPath(context, "cache_server"));
        if (!TextUtils.isEmpty(rs)) {
            Gson gson = new Gson();
            // Gson throws JsonSyntaxException on malformed text, and it is not caught here.
            return gson.fromJson(rs, ServerListResponse.class);
        }

        return null;
    }

    public static JSONObject getIspInfo(Context context) {
        String inf = FileUtils.readFile(FileUtils.getPath(context, "isp_inf"));
        if (!TextUtils.isEmpty(inf))
            try {
                // A parse failure is caught below and gives null, the same result as a missing
                // file.
                return new JSONObject(inf);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        return null;
    }

    public static void storeIspInfo(Context context, JSONObject jsonObject) {
        // The broad catch also covers a null jsonObject, which would throw on toString.
        try {
            FileUtils.writeFile(FileUtils.getPath(context, "isp_inf"), jsonObject.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static boolean isStoredIspInfo(Context context) {
        // Only checks that the file exists, not that it holds valid JSON.
        return new File(FileUtils.getPath(context, "isp_inf")).exists();
    }

    public static RegisterResponse getRegisterInfo(Context context) {
        String inf = getInstance(context).prefs.getString("register_info", "");
        // Logs only whether a value is stored, never the id or token.
        Log.i("VpnPref", "getRegisterInfo: stored=" + !TextUtils.isEmpty(inf));
        if (!TextUtils.isEmpty(inf)) {
            // Returns null both when nothing is stored and when the stored text cannot be parsed.
            RegisterResponse registerResponse = getRegisterResponse(inf);
            if (null != registerResponse)
                return registerResponse;
        }
        return null;
    }

    public static void storeRegisterInfo(Context context, String registerInfo) {
        getInstance(context).editor.putString("register_info", registerInfo).apply();
    }

    /**
     * Example: {"auth_id":5,"auth_token":9} gives id 5 and token 9. If either key is missing,
     * getLong throws and the result is null.
     */
    public static RegisterResponse getRegisterResponse(String inf) {
        if (TextUtils.isEmpty(inf)) {
            return null;
        }
        try {
            JSONObject jsonObject = new JSONObject(inf);
            RegisterResponse regInf = new RegisterResponse();
            regInf.setId(jsonObject.getLong("auth_id"));
            regInf.setToken(jsonObject.getLong("auth_token"));
            return regInf;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    public static void banned(Context context, boolean enable) {
        getInstance(context).editor.putBoolean("is_banned", enable).apply();
    }

    public static boolean isBanned(Context context) {
        // Defaults to not banned when the flag has never been written.
        return getInstance(context).prefs.getBoolean("is_banned", false);
    }

    public static boolean allowShowNetSpeedNotification(Context context) {
        // A null context gives false. Otherwise the notification defaults to shown until the
        // setting is stored as false.
        if (context == null)
            return false;
        return getInstance(context).prefs.getBoolean("show_noti_net_speed", true);
    }

    public static boolean autoDisconnectVpnWhenScreenOff(Context context, boolean defaultValue) {
        return getInstance(context).prefs.getBoolean("auto_disconnect_when_screen_off", defaultValue);
    }

    public static SharedPreferences getPrefs(Context context, String tag) {
        // Opens a separate prefs file named by tag, without going through the singleton.
        return context.getSharedPreferences(tag, Context.MODE_PRIVATE);
    }
}
