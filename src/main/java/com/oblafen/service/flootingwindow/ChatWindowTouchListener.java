package com.oblafen.service.flootingwindow;

import android.view.MotionEvent;
import android.view.View;

/**
 * Hands touches on a view of window 4 to the drag handler of the window.
 */
class ChatWindowTouchListener implements View.OnTouchListener
{
    final FloatingChatWindow window;

    ChatWindowTouchListener(FloatingChatWindow paramWindow)
    {
        this.window = paramWindow;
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
