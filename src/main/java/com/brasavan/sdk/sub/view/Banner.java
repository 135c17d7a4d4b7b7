/*
 * The loader builds each page from one item of a shared data list, which the inner adapter reads;
 * setData swaps that list and installs a fresh adapter. Auto play is a Runnable that reposts
 * itself on the view's message queue, and callers start and stop it. A touch-down reports to an
 * optional listener before normal dispatch.
 */
package com.brasavan.sdk.sub.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * Banner carousel: one page per data item, made by the BannerLoader; auto play moves to the next
 * page every DELAY_TIME ms, scrolling with BannerScroller, and wraps round after the last.
 */
public class Banner extends ViewPager {

    public static final int DELAY_TIME = 3000;

    private BannerLoader bannerLoader;
    private BannerTouchListener touchListener;
    private final List<Object> data = new ArrayList<>();

    public interface BannerTouchListener {
        void onTouch();
    }

    /**
     * Steps one page forward modulo the item count, so with 3 items page 2 goes to 0. With 0 or 1
     * items it only reposts itself, so the loop keeps running until stopAutoPlay.
     */
    private final Runnable autoPlayTask = new Runnable() {
        @Override
        public void run() {
            int count = data.size();
            if (count > 1) {
                setCurrentItem((getCurrentItem() + 1) % count, true);
            }
            postDelayed(this, DELAY_TIME);
        }
    };

    public Banner(Context context) {
        this(context, null);
    }

    public Banner(Context context, AttributeSet attrs) {
        super(context, attrs);
        try {
            // Swaps ViewPager's private scroller field by reflection so page scrolling goes
            // through BannerScroller. If the lookup fails, construction still succeeds.
            Field scroller = ViewPager.class.getDeclaredField("mScroller");
            scroller.setAccessible(true);
            scroller.set(this, new BannerScroller(context));
        } catch (ReflectiveOperationException ignore) {
            // ViewPager keeps its own scroller
        }
    }

    public void setBannerLoader(BannerLoader bannerLoader) {
        this.bannerLoader = bannerLoader;
    }

    public void setPageTransformer(PageTransformer transformer) {
        setPageTransformer(true, transformer);
    }

    public void setOnBannerTouchListener(BannerTouchListener listener) {
        this.touchListener = listener;
    }

    /**
     * Replaces the pages, one per item, and shows the first.
     */
    public void setData(List<?> items) {
        data.clear();
        data.addAll(items);
        setAdapter(new BannerAdapter());
    }

    public void startAutoPlay() {
        // Removing first keeps at most one pending task, so repeated calls do not speed up paging.
        removeCallbacks(autoPlayTask);
        postDelayed(autoPlayTask, DELAY_TIME);
    }

    public void stopAutoPlay() {
        removeCallbacks(autoPlayTask);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Only the first event of a gesture notifies the listener. The event is passed on either
        // way, so swipes still page.
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN && touchListener != null) {
            touchListener.onTouch();
        }
        return super.dispatchTouchEvent(ev);
    }

    private class BannerAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            return data.size();
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
            return view == object;
        }

        @NonNull
        @Override
        @SuppressWarnings("unchecked")
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            // The loader must be set before data, since a new view is built and bound for each
            // position the pager instantiates. The returned view itself is the page key that
            // isViewFromObject compares.
            View page = bannerLoader.getView(getContext());
            bannerLoader.bindView(getContext(), data.get(position), page);
            container.addView(page);
            return page;
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            container.removeView((View) object);
        }
    }
}
