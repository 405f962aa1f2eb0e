/*
 * Drawer-open callback that asks the keypad screen to schedule its drawer update once the sliding
 * drawer has opened.
 */
package com.meldevo.beam;

import android.widget.SlidingDrawer;

class DrawerOpenedListener implements SlidingDrawer.OnDrawerOpenListener {

    final KeypadScreenFragment owner;

    DrawerOpenedListener(KeypadScreenFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onDrawerOpened() {
        owner.scheduleDrawerUpdate();
    }
}
