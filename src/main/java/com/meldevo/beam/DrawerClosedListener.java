package com.meldevo.beam;

import android.widget.SlidingDrawer;

class DrawerClosedListener implements SlidingDrawer.OnDrawerCloseListener {

    final KeypadScreenFragment owner;

    DrawerClosedListener(KeypadScreenFragment t) {
        this.owner = t;
    }

    @Override
    public void onDrawerClosed() {
        owner.scheduleDrawerUpdate();
    }

}
