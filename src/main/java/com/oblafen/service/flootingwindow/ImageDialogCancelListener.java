package com.oblafen.service.flootingwindow;

import android.content.DialogInterface;

/**
 * Back on the received image dialog: the activity goes with the dialog.
 */
class ImageDialogCancelListener implements DialogInterface.OnCancelListener
{
    final DialerNativeOverlayController$InCallDialogActivity activity;
    final String fileTransferUri;

    ImageDialogCancelListener(DialerNativeOverlayController$InCallDialogActivity paramActivity, String paramFileTransferUri)
    {
        this.activity = paramActivity;
        this.fileTransferUri = paramFileTransferUri;
    }

    @Override
    public void onCancel(DialogInterface dialog)
    {
        activity.finish();
    }
}
