/*
 * Maintains one status-bar notification that shows VPN state and traffic, through a lazily created
 * singleton. The constructor builds the channel and the builder and registers a receiver; the
 * notification's tap and dismiss actions return to that receiver as broadcasts. updateNotification
 * picks the connected or disconnected form from VpnStub and fills it with a flag or default icon
 * and the bytes moved since the last snapshot. showNotification then posts it and moves AppService
 * in or out of the foreground. Flags on the instance record which form is showing and whether the
 * user dismissed the disconnected one.
 */
package app.vpn.utils;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.TrafficStats;
import android.os.Build;
import android.text.TextUtils;

import androidx.annotation.DrawableRes;
import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import app.vpn.controllers.ConnStatus;
import app.vpn.controllers.VpnStub;
import app.vpn.pref.VpnPref;
import app.vpn.service.AppService;

import fast.unblockproxy.secureconnect.vpn.MyApplication;
import fast.unblockproxy.secureconnect.vpn.R;
import fast.unblockproxy.secureconnect.vpn.activity.MainActivity;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 *
 * 通知栏连接状态管理类
 */
public class NotificationUtil {
    public Bitmap icon;                                    // 通知栏大图标
    public NotificationManager notificationManager;        // 管理通知
    public NotificationCompat.Builder builder;             // 通知生成器
    public Map<String, Bitmap> bitmapCache;                // 图片缓存对象

    /**
     * Both baselines start at 0, so the first getTrafficText reports all traffic since boot.
     */
    public long rxBaseline = 0;                            // 上次统计时的接收字节数
    public long txBaseline = 0;                            // 上次统计时的发送字节数

    /**
     * Set by the dismiss broadcast and cleared on connect; while true, the disconnected form is
     * cancelled instead of shown.
     */
    public boolean suppressed = false;                     // 用户已移除通知，不再显示未连接通知
    public boolean connected = false;                      // 是否正在显示已连接通知
    public boolean deleteIntentSet = false;                // 是否正在显示未连接通知
    /**
     * Tracks the AppService foreground state so stopForeground runs only after a startForeground.
     */
    public boolean notInForeground = true;                 // 服务未处于前台

    public static Context context;
    public static NotificationUtil instance = null;
    public NotificationReceiver receiver;

    /**
     * 初始化状态栏
     */
    public NotificationUtil() {
        // The application context is kept in a static field, so the singleton holds no activity.
        context = MyApplication.getContext();
        notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        bitmapCache = new HashMap<>();
        try {
            // A builder failure is logged and leaves builder null, after which updateNotification
            // does nothing.
            initBuilder(context, R.mipmap.icon_notification);
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (receiver == null) {
            receiver = new NotificationReceiver();
        }
        // This action string matches the one createBroadcastIntent sets, so tap and dismiss
        // broadcasts reach this receiver.
        context.registerReceiver(receiver, new IntentFilter("NotificationUtil"));
    }

    public static Context getContext() {
        return context;
    }

    /**
     * 获取单例
     */
    public static NotificationUtil instance() {
        // Double-checked lazy creation; the first call also registers the receiver, and later
        // calls reuse that instance.
        if (instance == null) {
            synchronized (NotificationUtil.class) {
                if (instance == null) {
                    instance = new NotificationUtil();
                }
            }
        }
        return instance;
    }

    /**
     * 查看设置是否展示网速通知
     */
    public final boolean isNetSpeedEnabled() {
        // When the setting is off, updateNotification returns before showing or cancelling
        // anything.
        return VpnPref.allowShowNetSpeedNotification(context);
    }


    public final Bitmap getDefaultIcon() {
        // Decoded once and cached under a fixed key; the icon field is updated as a side effect.
        if (!bitmapCache.containsKey("default_icon")) {
            icon = BitmapFactory.decodeResource(context.getResources(), com.brasavan.splashad.R.mipmap.ic_launcher);
            bitmapCache.put("default_icon", icon);
        }
        return bitmapCache.get("default_icon");
    }

    // 取消通知
    public void cancel() {
        if (notificationManager != null) {
            // -1 is the id used by notify and startForeground in showNotification, so this removes
            // that notification.
            notificationManager.cancel(-1);
        }
    }

    /**
     * 获取流量文字显示
     */
    public final String getTrafficText() {
        try {
            // Reports the bytes moved since the previous snapshot, then resets the baseline. E.g.
            // a baseline of 10,000 and a total of 12,048 give 2,048, which formatBytes shows as "
            // 2.0" with the KB speed unit. A negative difference, such as after a counter reset,
            // shows as 0.
            long rx = TrafficStats.getTotalRxBytes() - rxBaseline;
            long tx = TrafficStats.getTotalTxBytes() - txBaseline;
            if (rx < 0) {
                rx = 0;
            }
            if (tx < 0) {
                tx = 0;
            }
            String txt = formatSpeed(rx, tx);
            snapshotTraffic();
            return txt;
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Reached only if reading the counters throws; shows zero for both directions.
        return formatSpeed(0, 0);
    }

    public final void openMainActivity() {
        Intent mainIntent = new Intent(context, MainActivity.class);
        // NEW_TASK is needed because the context is the application context, not an activity.
        mainIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(mainIntent);
    }

    /**
     * 更新状态栏通知
     */
    public void updateNotification(Context ctx) {
        // Without a manager, a builder or the user setting, the notification is left as it is.
        if (notificationManager == null || builder == null || !isNetSpeedEnabled()) {
            return;
        }

        try {
            VpnStub stub = VpnStub.instance(ctx);
            boolean vpnConnected = stub.isServiceAlive();
            // state records the flag before this update; on the connected path, connected ends
            // true whichever value it had.
            Integer state = connected ? 1 : null;

            if (vpnConnected) {
                int msg = R.string.op_connected;
                // A live service that is still connecting shows the connecting text instead.
                if (stub.getCurrentConnectStatus() == ConnStatus.CONNECTING) {
                    msg = R.string.op_connecting;
                }
                // Connecting clears the dismissal, so a later disconnect shows the tap-to-connect
                // form again.
                suppressed = false;
                deleteIntentSet = false;
                if (state == null) {
                    connected = true;
                }
                // The previous icon stays when no server or no server info is known.
                if (stub.getVpnServer() != null && stub.getVpnServer().server != null) {
                    this.icon = getFlagBitmap(stub.getVpnServer().server.country());
                }
                showNotification(ctx, true, context.getResources().getString(msg), getTrafficText(), this.icon);
                return;
            }

            if (!suppressed) {
                connected = false;
                // The delete intent is attached once per disconnected display, so swiping the
                // notification away sends "secure_delete" to the receiver.
                if (!deleteIntentSet) {
                    deleteIntentSet = true;
                    builder.setDeleteIntent(createBroadcastIntent(context, "secure_delete", 2003, PendingIntent.FLAG_CANCEL_CURRENT));
                }
                this.icon = getDefaultIcon();
                showNotification(ctx, false, context.getResources().getString(R.string.op_tap_connect), getTrafficText(), this.icon);
            } else {
                // After a dismissal, only a notification still flagged as showing is cancelled;
                // nothing new is posted.
                clearNotification();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public boolean clearNotification() {
        // Cancels only when one of the forms is marked as showing, and reports whether it did.
        if (connected || deleteIntentSet) {
            connected = false;
            deleteIntentSet = false;
            cancel();
            return true;
        }
        return false;
    }

    public final boolean snapshotTraffic() {
        boolean hasRx = false;
        boolean hasTx = false;
        try {
            rxBaseline = TrafficStats.getTotalRxBytes();
            // UNSUPPORTED (-1) means the platform has no total; the result is true only when both
            // totals are available, and an exception keeps the flags set so far.
            hasRx = rxBaseline != TrafficStats.UNSUPPORTED;
            txBaseline = TrafficStats.getTotalTxBytes();
            hasTx = txBaseline != TrafficStats.UNSUPPORTED;
            return hasRx && hasTx;
        } catch (Exception e) {
        }
        return hasRx && hasTx;
    }

    public final PendingIntent createBroadcastIntent(Context ctx, String action, int id, int flags) {
        Intent intent = new Intent();
        // The fixed action routes the broadcast to the receiver, and the extra says which action
        // fired. The distinct request codes 2002 and 2003 keep the tap and delete intents apart,
        // and FLAG_CANCEL_CURRENT replaces an earlier intent with the same code.
        intent.setAction("NotificationUtil");
        intent.putExtra("secure_key_action", action);
        return PendingIntent.getBroadcast(ctx, id, intent, flags);
    }

    public class NotificationReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getStringExtra("secure_key_action");
            if (TextUtils.equals(action, "secure_content")) {
                openMainActivity();

            } else if (TextUtils.equals(action, "secure_delete")) {
                // Dismissal sets suppressed, so updateNotification stops reposting the
                // disconnected form until the next connection.
                suppressed = true;
                cancel();
            }

            // Runs for every action, including unknown ones.
            AppUtils.collaspeStatusBar(getContext());
        }
    }

    /**
     * 获取国家图标
     */
    public final Bitmap getFlagBitmap(String country) {
        if (!bitmapCache.containsKey(country)) {
            // Looks up the drawable "flag_" plus the lowercase code, e.g. "US" gives "flag_us";
            // Locale.US keeps the lowercasing independent of device language. Each country is
            // decoded once and then served from the cache.
            bitmapCache.put(country, BitmapFactory.decodeResource(context.getResources(), context.getResources().getIdentifier("flag_" + country.toLowerCase(Locale.US), "drawable", context.getPackageName())));
        }

        return bitmapCache.get(country);
    }

    /**
     * 展示通知栏信息
     */
    public final void showNotification(Context ctx, boolean isConnected, String title, String text, Bitmap img) {
        // Ongoing while connected, so the user cannot swipe the connected form away.
        builder.setOngoing(isConnected);
        builder.setContentTitle(title);
        builder.setContentText(text);
        builder.setLargeIcon(img);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            builder.setCategory(Notification.CATEGORY_SERVICE);
        }

        Notification notification = builder.build();
        notificationManager.notify(-1, notification);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if (ctx instanceof AppService) {
                AppService svc = (AppService) ctx;
                if (isConnected) {
                    notInForeground = false;
                    // Uses the same id as the notify call above, so the posted notification
                    // becomes the foreground one.
                    svc.startForeground(-1, notification);
                } else if (!notInForeground) {
                    // The notification just posted under the same id stays.
                    svc.stopForeground(false);
                    notInForeground = true;
                }
            }
        }
    }

    public final void initBuilder(Context ctx, @DrawableRes int resId) {
        if (notificationManager == null) {
            return;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String channelId = ctx.getPackageName();
            // The channel id is the package name, the same id the builder below uses; low
            // importance keeps updates silent.
            NotificationChannel channel = new NotificationChannel(channelId, ctx.getString(ad.inflater.R.string.app_name), NotificationManager.IMPORTANCE_LOW);
            notificationManager.createNotificationChannel(channel);
        }

        builder = new NotificationCompat.Builder(ctx, ctx.getPackageName());
        builder.setSmallIcon(resId);
        // Repeated notify calls with the same id update the text without alerting again.
        builder.setOnlyAlertOnce(true);
        builder.setColor(ContextCompat.getColor(context, R.color.color_deep_blue));
        builder.setShowWhen(false);
        builder.setContentIntent(createBroadcastIntent(ctx, "secure_content", 2002, PendingIntent.FLAG_CANCEL_CURRENT));
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // VISIBILITY_SECRET hides the notification on a secure lock screen.
            builder.setVisibility(NotificationCompat.VISIBILITY_SECRET);
        }
    }

    public final String formatSpeed(long rx, long tx) {
        // context is null only if no instance was ever constructed; the text is then empty.
        if (context == null)
            return "";
        String msg = context.getString(R.string.label_down) + formatBytes(context, rx, true);
        msg += "  " + context.getString(R.string.label_up) + formatBytes(context, tx, true);
        return msg;
    }

    /**
     * 转换流量显示形式
     */
    public static String formatBytes(Context context, long bytes, boolean speed) {
        float result = bytes;
        // The sign is stripped before scaling and restored on output, so -2048 prints as " -2.0"
        // plus the unit.
        Integer negative = result < 0 ? 1 : null;
        if (negative != null) {
            result = -result;
        }

        int unit = speed ? R.string.unit_speed_byte : R.string.unit_b;
        long divide = 1;
        // Each step divides by 1024 while the value exceeds 900, up to PB, so 950 bytes becomes
        // 0.93 KB rather than 950 B.
        if (result > 900) {
            unit = speed ? R.string.unit_speed_kb : R.string.unit_kb;
            divide = 1024L;
            result /= 1024;
        }
        if (result > 900) {
            unit = speed ? R.string.unit_speed_mb : R.string.unit_mb;
            divide = 1024L * 1024;
            result /= 1024;
        }
        if (result > 900) {
            unit = speed ? R.string.unit_speed_gb : R.string.unit_gb;
            divide = 1024L * 1024 * 1024;
            result /= 1024;
        }
        if (result > 900) {
            unit = speed ? R.string.unit_speed_tb : R.string.unit_tb;
            divide = 1024L * 1024 * 1024 * 1024;
            result /= 1024;
        }
        if (result > 900) {
            unit = speed ? R.string.unit_speed_pb : R.string.unit_pb;
            divide = 1024L * 1024 * 1024 * 1024 * 1024;
            result /= 1024;
        }

        // Scaled values under 1 get two decimals and those under 10 get one; plain bytes and
        // values of 10 or more get none. E.g. 950 bytes prints " 0.93" with the KB unit.
        String format = "%.0f";
        if (divide != 1 && result < 100) {
            if (result < 1) {
                format = "%.2f";
            } else if (result < 10) {
                format = "%.1f";
            }
        }
        // String.format uses the default locale, so the decimal mark follows the device language.
        return String.format(" %s %s", String.format(format, negative != null ? -result : result), context.getResources().getString(unit));
    }
}
