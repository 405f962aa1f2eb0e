package com.oblafen.service.flootingwindow;

/**
 * Refreshes the overlay buttons after the video share state changed.
 */
class VideoShareChangedRunnable extends com.meldevo.utils.SafeRunnable
{
    final DialerNativeOverlayController controller;
    final boolean refreshFromServer;

    VideoShareChangedRunnable(DialerNativeOverlayController controller, boolean refreshFromServer)
    {
        this.controller = controller;
        this.refreshFromServer = refreshFromServer;
    }

    public void doRun()
    {
        controller.refreshCaps(refreshFromServer);
    }
}
