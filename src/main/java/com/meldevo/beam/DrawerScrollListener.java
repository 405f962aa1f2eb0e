/*
 * Drawer scroll callback. At the end of each scroll it flips the screen's needsTabRefresh flag, so
 * two scrolls restore the old value, and schedules a drawer update; scroll start does nothing.
 */
package com.meldevo.beam;

import android.widget.SlidingDrawer;

class DrawerScrollListener implements SlidingDrawer.OnDrawerScrollListener {

    final KeypadScreenFragment owner;

    DrawerScrollListener(KeypadScreenFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onScrollStarted() {

    }

    @Override
    public void onScrollEnded() {
        owner.needsTabRefresh = !owner.needsTabRefresh;
        owner.scheduleDrawerUpdate();
    }
}
