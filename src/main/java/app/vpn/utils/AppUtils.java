package app.vpn.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.os.PowerManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import app.vpn.pref.VpnPref;

import java.net.NetworkInterface;
import java.util.Collections;
import java.util.Locale;
import java.util.UUID;

import vpn.core.fastezvpn.http.Tools;

/**
 * 设备与应用信息工具类
 */
public class AppUtils {

    public static int getSdkInt() {
        return Build.VERSION.SDK_INT;
    }

    /**
     * A random non-negative id, for devices that give no id of their own.
     */
    public static Long generateDeviceId() {
        return UUID.randomUUID().getMostSignificantBits() & Long.MAX_VALUE;
    }

    public static boolean isScreenOn(Context context) {
        PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        return pm != null && pm.isInteractive();
    }

    /**
     * True while any VPN interface (tun or ppp) is up, whichever app made it.
     */
    public static boolean hasVpnConnected() {
        try {
            for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                if (ni.isUp() && (ni.getName().startsWith("tun") || ni.getName().startsWith("ppp"))) {
                    return true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    private static PackageInfo getPackageInfo(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public static int getIntVersionCode(Context context) {
        PackageInfo info = getPackageInfo(context);
        return info == null ? 0 : info.versionCode;
    }

    public static String getVersionName(Context context) {
        PackageInfo info = getPackageInfo(context);
        return info == null || info.versionName == null ? "" : info.versionName;
    }

    /**
     * Made once from the device id and kept in the preferences, so every request sends the same one.
     */
    public static String getDeviceId(Context context) {
        String deviceId = VpnPref.getDeviceId(context);
        if (TextUtils.isEmpty(deviceId)) {
            deviceId = String.valueOf(Tools.deviceId(context));
            VpnPref.setDeviceId(context, deviceId);
        }
        return deviceId;
    }

    public static String getPhoneModel() {
        return Build.MODEL;
    }

    public static String getManufactuer() {
        return Build.MANUFACTURER;
    }

    public static String getLocalLanguage() {
        return Locale.getDefault().getLanguage();
    }

    public static String getSdkVersionName() {
        return Build.VERSION.RELEASE;
    }

    /**
     * The SIM's country, else the locale's.
     */
    public static String getCountry(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String country = tm != null ? tm.getSimCountryIso() : null;
        return TextUtils.isEmpty(country) ? Locale.getDefault().getCountry() : country.toUpperCase(Locale.US);
    }

    /**
     * The IMSI's operator part (MCC + MNC), the part an app may read without a permission; empty
     * without a SIM.
     */
    public static String getSimImsi(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String operator = tm != null ? tm.getSimOperator() : null;
        return operator == null ? "" : operator;
    }

    /**
     * Closes the notification shade after a tap on the notification.
     */
    public static void collaspeStatusBar(Context context) {
        try {
            context.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }
}
