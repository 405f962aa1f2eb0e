/*
 * Runs after the collapse has finished. It shows plusSide again and starts the collapse listener's
 * stored animation on it.
 */
package com.meldevo.beam;

import android.view.View;

class RestoreViewRunnable implements Runnable {
    final CollapseAnimationListener outer;
    RestoreViewRunnable(CollapseAnimationListener outer) {
        this.outer = outer;
    }
    @Override
    public void run() {
        outer.activity.plusSide.setVisibility(View.VISIBLE);
        outer.activity.plusSide.startAnimation(outer.animation);
    }
}
