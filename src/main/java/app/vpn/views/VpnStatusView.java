/*
 * Shows the VPN connection state: a connect button whose background and label follow the status
 * from VpnStub, the last ping, and a running hh:mm:ss connection clock. handleStatus is the entry
 * point. It clears pending main-thread callbacks, then, depending on the status, starts the timer,
 * resets the display, arms a 30-second connect timeout or asks VpnStub to disconnect. It finishes
 * with refreshButton, which in turn calls updateInfo. The Timer runs on its own thread but posts
 * each tick to the handler, where updateConnectTime computes elapsed time from the start time
 * stored in VpnPref.
 */
package app.vpn.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.vpn.controllers.ConnStatus;
import app.vpn.controllers.VpnStub;
import app.vpn.pref.VpnPref;

import fast.unblockproxy.secureconnect.vpn.R;

import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

public class VpnStatusView extends FrameLayout {

  public Timer timer;
  public TextView pingText;
  public boolean timerRunning = false;
  public Context context;
  /**
   * Posted by handleStatus while connecting; if no later handleStatus removes it within 30 s,
   * VpnStub is told the connect failed.
   */
  public Runnable connectTimeoutTask = new Runnable() {
    @Override public void run() {
      vpnStub.onConnectFailed();
    }
  };
  public TextView connectTimeText;
  public VpnStub vpnStub;
  public Button connectButton;

  public VpnStatusView(@NonNull Context context) {
    this(context, null);
  }

  public VpnStatusView(@NonNull Context context, @Nullable AttributeSet attrs) {
    super(context, attrs);
    initView(context);
  }

  // updates the connected time display on each timer tick
  public Runnable timerTickTask = () -> updateConnectTime();

  /**
   * Bound to the looper of the constructing thread, normally the main thread, so posted ticks
   * update views there; handleStatus clears all its callbacks at once.
   */
  @SuppressLint("HandlerLeak") public Handler handler = new Handler();

  public final void initView(Context context) {
    if (context != null) {
      vpnStub = VpnStub.instance(context);
      this.context = context;
      LayoutInflater.from(context).inflate(R.layout.view_vpn_status, this);
      connectTimeText = findViewById(R.id.vpn_connect_time);
      pingText = findViewById(R.id.vpn_pingdelay);

      connectButton = findViewById(R.id.btn_connect);
      resetDisplay();
    }
  }

  //reset time and ping display
  public final void resetDisplay() {
    setPing(0);
    setConnectTime("00:00:00");
  }

  //set connect server time
  private void setConnectTime(String time) {
    connectTimeText.setText(time);
  }

  private void setPing(int ping) {
    pingText.setText(String.valueOf(ping));
  }

  /**
   * Clearing both the flag and the reference lets restartTimer start a fresh timer later.
   */
  public void cancelTimer() {
    timerRunning = false;
    if (timer != null) {
      timer.cancel();
      timer = null;
    }
  }

  // enable or disable connect start button
  public void enableConnectButton(boolean enable) {
    if (connectButton != null) {
      connectButton.setEnabled(enable);
    }
  }

  public final void refreshButton() {
    int activeBg;
    int label; //text on button
    ConnStatus status = vpnStub.getCurrentConnectStatus();//get different stage status
    // This check comes before the status checks, so a connected-or-idle stub always gets the
    // connected look; when it is false, any status not listed below, such as ERROR or FAIL, gets
    // the retry label.
    if (vpnStub.isConnectedOrIdle()) {
      activeBg = R.drawable.btn_connect_connected;
      label = R.string.op_connected;
    } else if (status == ConnStatus.CONNECTING) {
      activeBg = R.drawable.btn_connect_connecting;
      label = R.string.op_connecting;
    } else if (status == ConnStatus.DISCONNECT
        || status == ConnStatus.NET_ERROR
        || status == ConnStatus.IDLE
        || (status == ConnStatus.CONNECTED && !vpnStub.isServiceAlive())) {
      activeBg = R.drawable.btn_connect;
      label = R.string.op_connect;
    } else {
      activeBg = R.drawable.btn_connect_connected;
      label = R.string.op_retry;
    }
    connectButton.setBackground(getResources().getDrawable(activeBg));
    connectButton.setText(label);
    updateInfo();
  }

  public void handleStatus() {
    // Dropping every pending callback cancels an earlier connect timeout and any queued tick
    // before the new status is handled.
    handler.removeCallbacksAndMessages(null);
    connectButton.setEnabled(true);
    ConnStatus connStatus = vpnStub.getCurrentConnectStatus();
    if (connStatus == ConnStatus.IDLE) {
      if (vpnStub.isServiceAlive()) {
        restartTimer();
      } else {
        resetStatus();
      }
    } else if (connStatus == ConnStatus.CONNECTING) {
      handler.postDelayed(connectTimeoutTask, 30 * 1000);
    } else if (connStatus == ConnStatus.CONNECTED) {
      restartTimer();
    } else if (connStatus == ConnStatus.ERROR) {
      vpnStub.syncDisconnVpn(null);
    } else if (connStatus == ConnStatus.FAIL) {
      vpnStub.syncDisconnVpn(null);
    } else if (connStatus == ConnStatus.DISCONNECT) {
      resetStatus();
    } else if (connStatus == ConnStatus.NET_ERROR) {
      onNetworkError();
    }
    refreshButton();
  }

  public void onNetworkError() {

  }

  /**
   * A new timer starts only when connected or idle and no timer is marked running, so repeated
   * calls do not stack timers; the first tick comes after 1 s, then one every second.
   */
  public void restartTimer() {
    // only if not connecting or disconnect
    if (vpnStub != null
        && vpnStub.isConnectedOrIdle()
        && (timer == null || !timerRunning)) {
      if (timer != null) {
        timer.cancel();
        timer = null;
      }
      timerRunning = true;
      timer = new Timer();
      timer.schedule(new TimerTask() {
        @Override public void run() {
          handler.post(timerTickTask);
        }
      }, 1000, 1000);
    }
  }

  public void resetStatus() {
    resetDisplay();
    cancelTimer();
  }

  /**
   * Ping is shown only when connected or idle and a server is set; otherwise the ping text keeps
   * its last value.
   */
  public void updateInfo() {
    if (vpnStub.isConnectedOrIdle()) {
      connectButton.setText(R.string.op_connected);
      if (vpnStub.getVpnServer() != null) {
        setPing(vpnStub.getPing());
      }
    }
  }

  // shows the elapsed connection time as hh:mm:ss
  public final void updateConnectTime() {
    // A missing or non-positive stored start time is replaced by now, so the clock starts at
    // 00:00:00.
    long createdTime = VpnPref.getConnectedTime(context);
    if (createdTime <= 0) {
      createdTime = System.currentTimeMillis();
      VpnPref.setConnectedTime(context, createdTime);
    }
    long runningTimeSec = (System.currentTimeMillis() - createdTime) / 1000;
    if (runningTimeSec < 0) {
      // for uncorrect current time
      VpnPref.setConnectedTime(context, System.currentTimeMillis());
      runningTimeSec = 0;
    }
    String result;

    int days = 0;
    int hours = 0;
    int mins = 0;
    int secs = 0;
    if (runningTimeSec >= 86400) {//24 * 3600,more than 24hours,one day
      days = (int) (runningTimeSec / 86400);
      runningTimeSec = runningTimeSec - days * 86400;
      hours = (int) (runningTimeSec / 3600);
      runningTimeSec = runningTimeSec - hours * 3600;
      mins = (int) (runningTimeSec / 60);
      secs = (int) (runningTimeSec % 60);
    } else if (runningTimeSec < 86400 && runningTimeSec >= 3600) {//more than 1 hours,less than one day
      hours = (int) (runningTimeSec / 3600);
      runningTimeSec = runningTimeSec - hours * 3600;
      mins = (int) (runningTimeSec / 60);
      secs = (int) (runningTimeSec % 60);
    } else if (runningTimeSec < 3600 && runningTimeSec >= 60) {//less than one hour,more than one min
      mins = (int) (runningTimeSec / 60);
      secs = (int) (runningTimeSec % 60);
    } else {
      secs = (int) runningTimeSec;
    }
    // Days are folded back into hours, so hours can exceed 23 and grow past two digits after 99,
    // e.g. 90061 s is 1 day, 1 h, 1 min, 1 s and shows 25:01:01.
    if (days > 0) {
      hours += days * 24;
    }
    String strHour = String.format(Locale.US, "%02d", hours);
    String strMins = String.format(Locale.US, "%02d", mins);
    String strSec = String.format(Locale.US, "%02d", secs);
    result = String.format(Locale.US, "%s:%s:%s", strHour, strMins, strSec);
    setConnectTime(result);
  }
}
