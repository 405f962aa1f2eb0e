package com.meldevo.beam;

import android.widget.SlidingDrawer;

class DrawerOpenedListener implements SlidingDrawer.OnDrawerOpenListener {

    final KeypadScreenFragment owner;

    DrawerOpenedListener(KeypadScreenFragment t) {
        this.owner = t;
    }

    @Override
    public void onDrawerOpened() {
        owner.scheduleDrawerUpdate();
    }
}
