package com.oblafen.service.flootingwindow;

import android.content.DialogInterface;

/**
 * Back on the received image dialog: the activity goes with the dialog.
 */
class ImageDialogCancelListener implements DialogInterface.OnCancelListener
{
    final DialerNativeOverlayController$InCallDialogActivity activity;
    final String fileTransferUri;

    ImageDialogCancelListener(DialerNativeOverlayController$InCallDialogActivity activity, String fileTransferUri)
    {
        this.activity = activity;
        this.fileTransferUri = fileTransferUri;
    }

    @Override
    public void onCancel(DialogInterface dialog)
    {
        activity.finish();
    }
}
