/*
 * Scroller that discards every requested duration and runs each scroll over scrollDuration
 * milliseconds, 300 by default, so all scrolls it drives last equally long.
 */
package com.meldevo.beam;

import android.content.Context;
import android.view.animation.Interpolator;
import android.widget.Scroller;

public class FixedDurationScroller extends Scroller {
    private int scrollDuration = 300;
    final HomeActivityPager pager;

    public FixedDurationScroller(HomeActivityPager pager, Context context, Interpolator interpolator) {
        super(context, interpolator);
        this.pager = pager;
    }

    @Override
    public void startScroll(int startX, int startY, int dx, int dy, int duration) {
        // A request for 1000 ms therefore still animates in 300 ms.
        super.startScroll(startX, startY, dx, dy, scrollDuration);
    }

    @Override
    public void startScroll(int startX, int startY, int dx, int dy) {
        super.startScroll(startX, startY, dx, dy, scrollDuration);
    }
}
