package com.oblafen.service.flootingwindow;

/**
 * The second refresh of the overlay buttons, a moment after the overlay started.
 */
class DelayedRefreshRunnable extends com.meldevo.utils.SafeRunnable
{
    final DialerNativeOverlayController controller;

    DelayedRefreshRunnable(DialerNativeOverlayController controller)
    {
        this.controller = controller;
    }

    public void doRun()
    {
        controller.refreshCaps(false);
    }
}
