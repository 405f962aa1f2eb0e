package com.oblafen.service.flootingwindow;

import android.content.DialogInterface;

/**
 * "Close" of the received image dialog: closes the dialog and its activity.
 */
class CloseImageClickListener implements DialogInterface.OnClickListener
{
    final DialerNativeOverlayController$InCallDialogActivity activity;
    final String fileTransferUri;

    CloseImageClickListener(DialerNativeOverlayController$InCallDialogActivity activity, String fileTransferUri)
    {
        this.activity = activity;
        this.fileTransferUri = fileTransferUri;
    }

    @Override
    public void onClick(DialogInterface dialog, int which)
    {
        dialog.dismiss();
        activity.finish();
    }
}
