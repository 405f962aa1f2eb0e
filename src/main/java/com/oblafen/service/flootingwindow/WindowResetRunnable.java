/*
 * Refreshes the in-call window's icons, then clears the window's pendingRunnable field once that
 * refresh has finished.
 */
package com.oblafen.service.flootingwindow;

class WindowResetRunnable implements Runnable
{
    final FloatingIncallEnrichedWindow window;

    WindowResetRunnable(FloatingIncallEnrichedWindow window)
    {
        this.window = window;
    }

    public void run()
    {
        this.window.refreshIcons();
        this.window.pendingRunnable = null;
    }
}
