package com.oblafen.service.flootingwindow;

/**
 * Refreshes the overlay buttons after the video share state changed.
 */
class VideoShareChangedRunnable extends com.meldevo.utils.SafeRunnable
{
    final DialerNativeOverlayController controller;
    final boolean refreshFromServer;

    VideoShareChangedRunnable(DialerNativeOverlayController paramController, boolean paramRefresh)
    {
        this.controller = paramController;
        this.refreshFromServer = paramRefresh;
    }

    public void doRun()
    {
        controller.refreshCaps(refreshFromServer);
    }
}
