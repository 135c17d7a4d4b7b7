/*
 * Builds the signed headers, query strings and JSON bodies for the VPN backend, and runs the
 * register, server-list, ISP lookup and payment calls. Each authenticated call goes through
 * makeAuthInfo, which reads the stored registration from VpnPref (or uses zeros before
 * registering), signs it with buildSignString and MD5, and maps the result to s-* headers.
 * fetchServers sends nothing until registerDevice has stored a registration. fetchIspInfo stores
 * the lookup that buildServersUrl later turns into isp_* parameters. A failed register or server
 * fetch calls APIUtils.nextHost, so the next attempt goes to another host.
 */
package vpn.core.fastezvpn.http;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import app.vpn.model.RequestHeader;
import app.vpn.model.response.RegisterResponse;
import app.vpn.model.response.ServerListResponse;
import app.vpn.pref.VpnPref;
import app.vpn.utils.APIUtils;
import app.vpn.utils.AppUtils;
import app.vpn.utils.FileUtils;

import com.google.gson.Gson;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * API请求参数构造、工具方法
 */

public class HttpUtils {

    // ISP lookup address; a run on this machine points it at a stand-in.
    public static volatile String ispInfoUrl = "http://ip-api.com/json";

    /**
     * Fills the header from the stored registration and signs it; if MD5 is unavailable the
     * exception is only printed, so s_req_token stays null while the header is still returned.
     */
    public static RequestHeader getRequestHeader(Context context) {
        RequestHeader requestHeader = new RequestHeader();
        // With no stored registration, auth id and token are both 0, which is what registerDevice
        // sends on its first call.
        RegisterResponse registeResponse = VpnPref.getRegisterInfo(context);
        if (registeResponse != null) {
            Log.i("HttpUtils", "getRequestHeader: [1]");
            requestHeader.s_auth_id = registeResponse.id();
            requestHeader.s_auth_token = registeResponse.token();
        } else {
            Log.i("HttpUtils", "getRequestHeader: [2]");
            requestHeader.s_auth_id = 0L;
            requestHeader.s_auth_token = 0L;
        }
        requestHeader.s_app_package = "com.fast.free.unblock.secure.vpn";
        requestHeader.s_app_ver_code = AppUtils.getIntVersionCode(context);

        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            md.update(buildSignString(requestHeader).getBytes());
            // Signum 1 reads the digest as unsigned so the hex has no minus sign, but leading zero
            // nibbles are dropped.
            requestHeader.s_req_token = new BigInteger(1, md.digest()).toString(16);

            // Left-pads to 32 hex characters: a digest whose first byte is 0x0a gives 31
            // characters, so one "0" is prepended.
            if (requestHeader.s_req_token.length() < 32) {
                int zerofillCount = 32 - requestHeader.s_req_token.length();
                StringBuilder stringBuilder = new StringBuilder();
                for (int i = 0; i < zerofillCount; i++) {
                    stringBuilder.append("0");
                }

                if (!TextUtils.isEmpty(stringBuilder.toString())) {//左补零
                    requestHeader.s_req_token = stringBuilder + requestHeader.s_req_token;
                }
            }
        } catch (NoSuchAlgorithmException nse) {
            nse.printStackTrace();
        }

        return requestHeader;

    }

    /**
     * 构造设备信息
     */
    public static JSONObject buildDeviceInfo(Context context) throws JSONException {
        // Body posted by registerDevice; each put returns the same object so the calls chain, and
        // a JSONException propagates to the caller.
        JSONObject json = new JSONObject()
                .put("dev_id", AppUtils.getDeviceId(context))  // 设备ID
                .put("dev_model", AppUtils.getPhoneModel())  // 设备型号
                .put("dev_manufacturer", AppUtils.getManufactuer())
                .put("dev_lang", AppUtils.getLocalLanguage()) // 语言
                .put("dev_os", AppUtils.getSdkVersionName()) // 操作系统版本信息
                .put("dev_country", AppUtils.getCountry(context))
                .put("app_package", "com.fast.free.unblock.secure.vpn")              // 应用包名, 与Header的 app_packge 一致
                .put("app_ver_name", AppUtils.getVersionName(context))
                .put("app_ver_code", AppUtils.getIntVersionCode(context));
        Log.i("HttpUtils", "makeRequestHeader: " + json.toString());
        return json;
    }

    /**
     * 构造请求服务器的URL地址
     */
    public static String buildServersUrl(Context context) {
        // Holds what fetchIspInfo stored, or null if no lookup has succeeded yet.
        JSONObject interInfo = VpnPref.getIspInfo(context);
        StringBuilder paramStrBuilder = new StringBuilder();
        paramStrBuilder.append(APIUtils.getAPI(APIUtils.API.Servers));
        paramStrBuilder.append("?");

        String imsi = AppUtils.getSimImsi(context);
        // A default locale of en-US gives "en_US"; lang and imsi are appended without encoding,
        // while the ISP values go through Uri.encode.
        String lang = Locale.getDefault().getLanguage() + "_" + Locale.getDefault().getCountry();
        if (interInfo != null) {
            try {
                paramStrBuilder.append("isp_name=");
                // getString throws on a missing key, which sends control to the catch fallback.
                String org = interInfo.getString("org"); // 运营商名称
                paramStrBuilder.append(Uri.encode(org));
                paramStrBuilder.append("&isp_country=");
                String ccode = interInfo.getString("countryCode"); // 国家码
                paramStrBuilder.append(Uri.encode(ccode));
                paramStrBuilder.append("&isp_region=");
                String region = interInfo.getString("regionName"); // 省/区域
                paramStrBuilder.append(Uri.encode(region));
                paramStrBuilder.append("&isp_city=");
                String city = interInfo.getString("city"); // 城市
                paramStrBuilder.append(Uri.encode(city));
                paramStrBuilder.append("&isp_ip=");
                String external_ip = interInfo.getString("query"); // 外网IP
                paramStrBuilder.append(Uri.encode(external_ip));

                paramStrBuilder.append("&dev_imsi=");
                paramStrBuilder.append(imsi);
                paramStrBuilder.append("&dev_lang=");
                paramStrBuilder.append(lang);
            } catch (Exception e) {
                // A failed JSON read drops the ISP parameters already added and falls back to the
                // imsi and language parameters only.
                paramStrBuilder.setLength(paramStrBuilder.indexOf("?") + 1);
                paramStrBuilder.append("dev_imsi=");
                paramStrBuilder.append(imsi);
                paramStrBuilder.append("&dev_lang=");
                paramStrBuilder.append(lang);
            }
        } else {
            paramStrBuilder.append("dev_imsi=");
            paramStrBuilder.append(imsi);
            paramStrBuilder.append("&dev_lang=");
            paramStrBuilder.append(lang);
        }
        return paramStrBuilder.toString();
    }

    /**
     * Reads the asset JSON, copies payment_info and history_payments into a body with payment_type
     * 0 and posts it to the Vip API. The response is only parsed and then discarded, and every
     * error is printed and swallowed.
     */
    public static void uploadPaymentInfo(Context context) {
        JSONObject json = new JSONObject();
        try {
            String payment = FileUtils.openAssetsFile(context, "payment_info.txt");
            final JSONObject jo = new JSONObject(payment);
            json.put("payment_type", 0);
            json.put("payment_info", jo.getJSONObject("payment_info"));
            json.put("history_payments", jo.getJSONArray("history_payments"));
            String response = HttpClients.getInstance().post(APIUtils.getAPI(APIUtils.API.Vip), makeAuthInfo(context), json);
            new JSONObject(response);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void fetchIspInfo(Context context) {
        try {
            // Sent without headers; the result is stored only when status is "success", so a
            // failed lookup keeps the previous stored info.
            String response = HttpClients.getInstance().get(ispInfoUrl, null);
            final JSONObject responseJson = new JSONObject(response);
            if (responseJson.length() > 0 && responseJson.getString("status").equals("success")) {
                VpnPref.storeIspInfo(context, responseJson);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static ServerListResponse fetchServers(Context context) {
        // Without a registration no request is sent and the host is not switched.
        if (VpnPref.getRegisterInfo(context) == null) return null;
        ServerListResponse servers = null;

        try {
            // 获取服务器列表，保存到缓存
            String response = HttpClients.getInstance().get(buildServersUrl(context), makeAuthInfo(context));
            servers = new Gson().fromJson(response, ServerListResponse.class);
            // Runs whenever the body parses without throwing, even if servers is null; it swallows
            // its own errors, so it cannot stop the caching below.
            uploadPaymentInfo(context);
            // An empty body parses to no list, which neither replaces the cache nor counts as a
            // successful fetch.
            if (servers != null) {
                // Caches the raw response string rather than the parsed object.
                VpnPref.cachedServer(context, response);
                // After an exception, servers keeps whatever was assigned before it.
                VpnPref.storeSuccessedTime(context, System.currentTimeMillis());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // No list (Gson yields null for an empty body, an error status such as 401, no answer)
        // moves to the next API host, as a failed registration does.
        if (servers == null) {
            APIUtils.nextHost();
        }
        return servers;
    }

    /**
     * Returns null only for a null context; getRequestHeader always builds a new header.
     */
    public static Map<String, String> makeAuthInfo(Context context) {
        if (context == null) return null;
        RequestHeader reqHeader = getRequestHeader(context);
        Map<String, String> authInfo = new HashMap<>();
        if (null == reqHeader) return authInfo;
        // Numbers are stringified, so an unregistered device sends "0" for both id and token.
        authInfo.put("s-auth-id", String.valueOf(reqHeader.s_auth_id));
        authInfo.put("s-auth-token", String.valueOf(reqHeader.s_auth_token));
        authInfo.put("s-app-package", reqHeader.s_app_package);
        authInfo.put("s-app-ver-code", String.valueOf(reqHeader.s_app_ver_code));
        authInfo.put("s-req-token", reqHeader.s_req_token);
        Log.i("HttpUtils", "makeAuthInfo: ");
        Log.i("HttpUtils", "makeAuthInfo s-auth-id = " + authInfo.get("s-auth-id"));
        // Token values are masked in the log.
        Log.i("HttpUtils", "makeAuthInfo s-auth-token = ***");
        Log.i("HttpUtils", "makeAuthInfo s-app-package = " + authInfo.get("s-app-package"));
        Log.i("HttpUtils", "makeAuthInfo s-app-ver-code = " + authInfo.get("s-app-ver-code"));
        Log.i("HttpUtils", "makeAuthInfo s-req-token = ***");
        return authInfo;
    }

    /**
     * Posts device info with the current auth headers (zero id and token when unregistered) and
     * stores the parsed registration that fetchServers requires.
     */
    public static void registerDevice(Context context) {
        RegisterResponse reg = null;
        try {
            // 向服务器登记设备并缓存验证信息
            String url = APIUtils.getAPI(APIUtils.API.Register);
            Log.i("HttpUtils", "registerDevice: " + url);
            String response = HttpClients.getInstance().post(url, makeAuthInfo(context), buildDeviceInfo(context));
            // An unparseable response leaves reg null, which switches hosts below.
            reg = VpnPref.getRegisterResponse(response);
            if (reg != null) {
                VpnPref.storeRegisterInfo(context, reg.toString());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (reg == null) {
            APIUtils.nextHost();
        }
    }

    /**
     * getRequestHeader hashes exactly this string, so any change to key order, names or separators
     * changes s_req_token. With id 0, token 0 and version code 12 it starts
     * "auth_id=0&auth_token=0&app_package=", then the package, "&app_ver_code=12", and the fixed
     * app_signature value.
     */
    public static String buildSignString(RequestHeader requestHeader) {
        // 特别注意该签名串的拼接顺序和规则
        StringBuilder buffer = new StringBuilder();
        buffer.append("auth_id=");
        buffer.append(requestHeader.s_auth_id);
        buffer.append("&auth_token=");
        buffer.append(requestHeader.s_auth_token);
        buffer.append("&app_package=");
        buffer.append(requestHeader.s_app_package);
        buffer.append("&app_ver_code=");
        buffer.append(requestHeader.s_app_ver_code);
        buffer.append("&app_signature=");
        buffer.append("YOUR_APP_SIGNATURE");
        return buffer.toString();
    }
}
