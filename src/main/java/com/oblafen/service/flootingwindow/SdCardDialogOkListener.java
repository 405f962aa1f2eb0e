package com.oblafen.service.flootingwindow;

import android.content.DialogInterface;

/**
 * "OK" of the missing storage dialog: closes the dialog and its activity.
 */
class SdCardDialogOkListener implements DialogInterface.OnClickListener
{
    final DialerNativeOverlayController$ShowSDCardMissingActiviy activity;

    SdCardDialogOkListener(DialerNativeOverlayController$ShowSDCardMissingActiviy paramActivity)
    {
        this.activity = paramActivity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which)
    {
        dialog.dismiss();
        activity.finish();
    }
}
