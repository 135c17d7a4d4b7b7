package ad.inflater;

import android.content.Context;
import android.util.Log;

/**
 * Writes the inflaters' events and caught exceptions to Logcat.
 */
public final class AdInflaterLogger {
    public static final String TAG = "AdInflater";
    public static AdInflaterLogger instance;

    public static synchronized AdInflaterLogger getInstance(Context context) {
        if (instance == null) {
            instance = new AdInflaterLogger();
        }
        return instance;
    }

    public void log(Exception e) {
        Log.e(TAG, "error", e);
    }

    /**
     * One line per event, e.g. "home fan_nt_success".
     */
    public void log(String placement, String event) {
        Log.d(TAG, placement + " " + event);
    }
}
