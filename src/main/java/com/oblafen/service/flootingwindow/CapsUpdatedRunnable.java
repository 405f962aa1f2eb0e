package com.oblafen.service.flootingwindow;

/**
 * Refreshes the overlay buttons after the capabilities of the remote party changed.
 */
class CapsUpdatedRunnable extends com.meldevo.utils.SafeRunnable
{
    final DialerNativeOverlayController controller;
    final boolean incoming;

    CapsUpdatedRunnable(DialerNativeOverlayController paramController, boolean paramIncoming)
    {
        this.controller = paramController;
        this.incoming = paramIncoming;
    }

    public void doRun()
    {
        controller.pendingUpdate = true;
        controller.refreshCaps(incoming);
    }
}
