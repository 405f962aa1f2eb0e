package com.oblafen.service.flootingwindow;

import android.view.MotionEvent;
import android.view.View;

/**
 * Hands touches on a view of window 4 to the drag handler of the window.
 */
class BackToCallTouchListener implements View.OnTouchListener
{
    final StandOutWindow window;

    BackToCallTouchListener(StandOutWindow window)
    {
        this.window = window;
    }

    @Override
    public boolean onTouch(View view, MotionEvent event)
    {
        FloatingWindowView state = window.getWindow(4);
        if (state == null)
        {
            return false;
        }
        window.onDragTouch(4, state, view, event);
        // The whole gesture is wanted, so that the up event reaches the drag handler too.
        return true;
    }
}
