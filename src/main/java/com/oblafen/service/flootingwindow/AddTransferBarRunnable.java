package com.oblafen.service.flootingwindow;

import com.meldevo.beam.views.FileTransferViewBar;

/**
 * Adds the bar of a new file transfer to the image share bar of the overlay, on the thread of
 * that bar.
 */
class AddTransferBarRunnable extends com.meldevo.utils.SafeRunnable
{
    final DialerNativeOverlayController controller;
    final FileTransferViewBar bar;

    AddTransferBarRunnable(DialerNativeOverlayController paramController, FileTransferViewBar paramBar)
    {
        this.controller = paramController;
        this.bar = paramBar;
    }

    public void doRun()
    {
        controller.imageShareBar.addView(bar.getView());
    }
}
