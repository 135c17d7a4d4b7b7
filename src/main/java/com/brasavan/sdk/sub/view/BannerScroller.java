/*
 * A Scroller that runs every startScroll over one fixed duration, 800 ms by default, and ignores
 * any duration the caller passes.
 */
package com.brasavan.sdk.sub.view;

import android.content.Context;
import android.widget.Scroller;

public class BannerScroller extends Scroller {

    public int duration = 800;

    public BannerScroller(Context context) {
        super(context);
    }

    @Override
    public void extendDuration(int duration) {
        this.duration = duration;
    }

    @Override
    public void startScroll(int startX, int startY, int dx, int dy, int duration) {
        // 忽略传入的时长，统一使用 duration
        super.startScroll(startX, startY, dx, dy, this.duration);
    }

    @Override
    public void startScroll(int startX, int startY, int dx, int dy) {
        super.startScroll(startX, startY, dx, dy, duration);
    }
}
