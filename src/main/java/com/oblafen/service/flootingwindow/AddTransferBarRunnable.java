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

    AddTransferBarRunnable(DialerNativeOverlayController controller, FileTransferViewBar bar)
    {
        this.controller = controller;
        this.bar = bar;
    }

    public void doRun()
    {
        controller.imageShareBar.addView(bar.getView());
    }
}
