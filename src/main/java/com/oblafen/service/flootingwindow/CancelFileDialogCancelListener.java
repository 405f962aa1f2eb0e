package com.oblafen.service.flootingwindow;

import android.content.DialogInterface;

/**
 * Back on the cancel file dialog: the transfer goes on, the activity closes.
 */
class CancelFileDialogCancelListener implements DialogInterface.OnCancelListener
{
    final DialerNativeOverlayController$InCallDialogActivity activity;

    CancelFileDialogCancelListener(DialerNativeOverlayController$InCallDialogActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void onCancel(DialogInterface dialog)
    {
        activity.finish();
    }
}
