/*
 * Checks that BannerDisplayer finds the Banner through its id name, fills it with one image page
 * per drawable resource and steps through the pages on the main looper. The banner is measured and
 * laid out by hand at 480 by 200, so its first page view exists and holds a decoded bitmap.
 */
package com.brasavan.sdk.sub.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import com.bralevex.boom.Boom;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class BannerDisplayerTest {

    @Test
    public void bindsDrawablePagesAndAutoPlays() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Banner banner = new Banner(activity);
        // any id the app declares serves as the banner's name
        banner.setId(Boom.getId(activity, "zimba_dialog"));
        activity.setContentView(banner);

        BannerDisplayer displayer = new BannerDisplayer(activity, "zimba_dialog");
        displayer.bindData(Arrays.asList(android.R.drawable.star_big_on, android.R.drawable.star_big_off,
                android.R.drawable.ic_delete));
        banner.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY));
        banner.layout(0, 0, 480, 200);
        assertEquals(3, banner.getAdapter().getCount());
        ImageView first = (ImageView) banner.getChildAt(0);
        assertNotNull(((BitmapDrawable) first.getDrawable()).getBitmap());

        displayer.startAutoPlay();
        for (int expected : new int[]{1, 2, 0}) {
            // Each wait of one delay plus 100 ms advances one page, and after the third page the
            // banner wraps back to 0.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Banner.DELAY_TIME + 100));
            assertEquals(expected, banner.getCurrentItem());
        }
        displayer.stopAutoPlay();
        // Once stopped, two full delays pass without the page moving.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2 * Banner.DELAY_TIME));
        assertEquals(0, banner.getCurrentItem());
    }
}
