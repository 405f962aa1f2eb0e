package com.oblafen.service.flootingwindow;

import java.util.Timer;

/**
 * Runs on the window's timer after a drag ends: moves the back-to-call window to the nearer side
 * edge of the screen the way {@link EdgeSnapTask} does for the chat window.
 */
class MoveTask extends EdgeSnapTask
{
    MoveTask(BackToCallWindow window)
    {
        super(window, window.handler, window.windowSize);
    }

    @Override
    Timer timer()
    {
        return ((BackToCallWindow) window).timer;
    }
}
