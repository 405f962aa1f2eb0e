/*
 * Animates a PullToRefreshBase scroll from fromY to toY over about 240 ms along a decelerating
 * curve. It reposts itself on the handler every 16 ms until it reaches toY or is cancelled.
 */
package com.meldevo.beam.pulling;

import android.os.Handler;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;

final class SmoothScrollRunnable implements Runnable {
    final PullToRefreshBase target;
    private boolean running;
    private final Handler handler;
    private final Interpolator interpolator;
    private final int fromY;
    private final int toY;
    private int currentPosition;
    private long startTime;

    public SmoothScrollRunnable(PullToRefreshBase target, Handler handler, int fromY, int toY) {
        this.target = target;
        this.running = true;
        this.currentPosition = -1;
        this.startTime = -1L;
        this.handler = handler;
        this.fromY = fromY;
        this.toY = toY;
        this.interpolator = new DecelerateInterpolator();
    }

    @Override
    public void run() {
        // The first run only records the start time, and movement begins on the next frame. For
        // example, 120 ms in gives 1000*120/240 = 500 and interpolation(0.5) = 0.75, so a scroll
        // from 0 to -100 gets yDiff 75 and position -75.
        if (startTime == -1L) {
            startTime = System.currentTimeMillis();
        } else {
            long numberOfSecondsFromAnimationStart = Math.max(Math.min(1000L * (System.currentTimeMillis() - startTime) / 240L, 1000L), 0L);
            int yDiff = Math.round((fromY - toY) * this.interpolator.getInterpolation(numberOfSecondsFromAnimationStart / 1000.0F));
            currentPosition = (fromY - yDiff);
            target.setHeaderScroll(currentPosition);
        }
        if ((running) && (toY != currentPosition)) {
            handler.postDelayed(this, 16L);
        }
    }

    public void cancel() {
        running = false;
        handler.removeCallbacks(this);
    }
}
