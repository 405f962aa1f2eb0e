package com.oblafen.service.flootingwindow;

/**
 * Hands touches on a view of window 4 to the drag handler of the window.
 */
class ChatWindowTouchListener extends BackToCallTouchListener
{
    ChatWindowTouchListener(FloatingChatWindow window)
    {
        super(window);
    }
}
