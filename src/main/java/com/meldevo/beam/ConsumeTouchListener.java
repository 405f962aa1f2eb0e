/*
 * Touch listener that swallows every touch on the view it is attached to.
 */
package com.meldevo.beam;

import android.view.MotionEvent;
import android.view.View;

class ConsumeTouchListener
implements View.OnTouchListener {
    final ChatActivity activity;

    ConsumeTouchListener(ChatActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Returning true marks the event as consumed, so the view's own onTouchEvent never
        // receives it.
        return true;
    }
}
