/*
 * Drawer-close callback that asks the keypad screen to schedule its drawer update, the same call
 * the open listener makes.
 */
package com.meldevo.beam;

import android.widget.SlidingDrawer;

class DrawerClosedListener implements SlidingDrawer.OnDrawerCloseListener {

    final KeypadScreenFragment owner;

    DrawerClosedListener(KeypadScreenFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onDrawerClosed() {
        owner.scheduleDrawerUpdate();
    }

}
