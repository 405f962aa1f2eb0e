package com.meldevo.beam.views;

import android.view.MotionEvent;
import android.view.View;

/**
 * Shows the send button pressed while a finger is on it; the click itself is left to its click
 * listener.
 */
class SendButtonTouchListener implements View.OnTouchListener {
    final ChatBottomBarView bottomBar;

    SendButtonTouchListener(ChatBottomBarView bottomBar) {
        this.bottomBar = bottomBar;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                v.setPressed(true);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                v.setPressed(false);
                break;
            default:
                break;
        }
        return false;
    }
}
