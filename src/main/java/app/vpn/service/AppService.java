package app.vpn.service;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;

import app.vpn.utils.NotificationUtil;

import vpn.core.fastezvpn.http.Tools;

/**
 * The app's background service: fetches the servers when started and, while it runs, refreshes
 * the status notification once a second (the speed shown is the traffic since the last refresh).
 */
public class AppService extends Service implements Runnable {

    public static volatile AppService instance;

    public Handler handler;

    /**
     * The running service, or null.
     */
    public static AppService instance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        handler = new Handler();
        // The first refresh then shows one second of traffic, not all since boot.
        NotificationUtil.instance().snapshotTraffic();
        handler.postDelayed(this, 1000);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Tools.retryFetchingServers(this);
        return START_STICKY;
    }

    @Override
    public void run() {
        NotificationUtil.instance().updateNotification(this);
        handler.postDelayed(this, 1000);
    }

    @Override
    public void onDestroy() {
        handler.removeCallbacks(this);
        instance = null;
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
