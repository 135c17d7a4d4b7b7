package app.vpn.views;

import static org.junit.Assert.assertSame;

import android.app.Activity;
import android.widget.ListView;

import fast.unblockproxy.secureconnect.vpn.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Pull to refresh: the scrollable child that a layout names. */
@RunWith(RobolectricTestRunner.class)
public class CustomSwipeRefreshTest {

    @Test
    public void theChildNamedInTheLayoutIsFoundOnceInflated() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        CustomSwipeRefresh swipe = new CustomSwipeRefresh(activity,
                Robolectric.buildAttributeSet().addAttribute(R.attr.scrollableChildId, "@id/server_list").build());
        ListView list = new ListView(activity);
        list.setId(R.id.server_list);
        // as the inflater does: the children are added after the constructor, then it finishes
        swipe.addView(list);
        swipe.onFinishInflate();
        assertSame(list, swipe.scrollableChildView);
    }
}
