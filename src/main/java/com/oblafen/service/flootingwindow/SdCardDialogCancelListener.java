package com.oblafen.service.flootingwindow;

import android.content.DialogInterface;

/**
 * Back on the missing storage dialog: the activity closes.
 */
class SdCardDialogCancelListener implements DialogInterface.OnCancelListener
{
    final DialerNativeOverlayController$ShowSDCardMissingActiviy activity;

    SdCardDialogCancelListener(DialerNativeOverlayController$ShowSDCardMissingActiviy activity)
    {
        this.activity = activity;
    }

    @Override
    public void onCancel(DialogInterface dialog)
    {
        activity.finish();
    }
}
