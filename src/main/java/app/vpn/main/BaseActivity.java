/*
 * Base for activities that inflate the layout from getLayout, bind views with ButterKnife and
 * track through isForeground whether the activity is in front. onPause clears isForeground and
 * onResume sets it again. A subclass that returns true from canUpdateView gets updateView run
 * once, queued after onCreate returns.
 */
package app.vpn.main;

import android.os.Bundle;
import android.os.Handler;

import androidx.annotation.LayoutRes;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;

import butterknife.ButterKnife;

public abstract class BaseActivity extends AppCompatActivity {

    /**
     * Starts true, so checks made before the first onResume treat the activity as being in front.
     */
    public boolean isForeground = true;

    /**
     * Created with no Looper argument, so it posts to the thread that builds the activity, which
     * is the main thread.
     */
    public Handler handler = new Handler();

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before ButterKnife.bind, because binding looks up views inside
        // it.
        setContentView(getLayout());
        ButterKnife.bind(this);
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);

        if (canUpdateView()) {
            // Posting through the decor view and then the handler delays updateView until after
            // onCreate, so the bound views already exist when it runs.
            getWindow().getDecorView().post(() -> handler.post(this::updateView));
        }

    }

    @Override
    public void onPause() {
        // This is set false on pause and set true again in onResume.
        isForeground = false;
        super.onPause();
    }

    @Override
    public void onResume() {
        isForeground = true;
        super.onResume();
    }

    /**
     * Returns false by default, so updateView is never scheduled unless a subclass overrides this.
     */
    public boolean canUpdateView() {
        return false;
    }

    @LayoutRes
    public abstract int getLayout();

    public abstract void updateView();
}
