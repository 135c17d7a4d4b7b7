/*
 * Runs doingBackground on a new thread and reports through a Handler: code 0 before the work, then
 * 1 with a non-null result, or 2 when the result is null or the work threw. MessageHandler maps
 * these codes to OnTaskListener calls. After code 1 or 2 it calls cancel to interrupt and drop the
 * worker thread. Call setListener before exect, or the prepare call can be missed.
 */
package app.vpn.tasks;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Message;

public abstract class BaseTask implements Runnable {

    public OnTaskListener listener;
    /**
     * The no-argument Handler constructor binds to the Looper of the thread that creates the task,
     * so listener callbacks run there and not on the worker thread.
     */
    public Handler mHandler = new MessageHandler();
    public Thread mThread;

    public interface OnTaskListener {
        void onPrepare();

        void onSuccess(Object obj);

        void onError();
    }

    public void exect() {
        mThread = new Thread(this);
        mThread.start();
    }

    public void setListener(OnTaskListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        Object result = null;
        postResult(0, null);
        try {
            result = doingBackground();
        } catch (Throwable e) {
            e.printStackTrace();
        }
        // Only null maps to code 2; a result such as Boolean.FALSE still goes to onSuccess.
        postResult(result == null ? 2 : 1, result);
    }

    public final void postResult(int what, Object obj) {
        Message message = mHandler.obtainMessage();
        message.what = what;
        if (obj != null) {
            message.obj = obj;
        }
        mHandler.sendMessage(message);
    }

    public abstract Object doingBackground();

    /**
     * If mThread is already null, the NullPointerException from interrupt is caught and printed.
     */
    public final void cancel() {
        try {
            mThread.interrupt();
            mThread = null;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @SuppressLint("HandlerLeak")
    public class MessageHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    if (listener != null) {
                        listener.onPrepare();
                    }
                    return;
                case 1:
                    if (listener != null) {
                        listener.onSuccess(msg.obj);
                    }
                    cancel();
                    return;
                case 2:
                    if (listener != null) {
                        listener.onError();
                    }
                    cancel();
                    return;
                default:
                    return;
            }
        }
    }
}
