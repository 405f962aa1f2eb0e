/*
 * Touch listener that never handles a touch. Returning false leaves each event to the view's
 * normal touch handling.
 */
package com.meldevo.beam;

import android.view.MotionEvent;
import android.view.View;

class PassThroughTouchListener
implements View.OnTouchListener {
    final ChatActivity activity;

    PassThroughTouchListener(ChatActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return false;
    }
}
