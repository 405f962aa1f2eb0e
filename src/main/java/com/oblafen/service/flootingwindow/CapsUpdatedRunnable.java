package com.oblafen.service.flootingwindow;

/**
 * Refreshes the overlay buttons after the capabilities of the remote party changed.
 */
class CapsUpdatedRunnable extends com.meldevo.utils.SafeRunnable
{
    final DialerNativeOverlayController controller;
    final boolean incoming;

    CapsUpdatedRunnable(DialerNativeOverlayController controller, boolean incoming)
    {
        this.controller = controller;
        this.incoming = incoming;
    }

    public void doRun()
    {
        controller.pendingUpdate = true;
        controller.refreshCaps(incoming);
    }
}
