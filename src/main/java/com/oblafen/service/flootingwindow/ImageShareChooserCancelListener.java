package com.oblafen.service.flootingwindow;

import android.content.DialogInterface;

/**
 * Back on the image source chooser: nothing is shared, the activity closes.
 */
class ImageShareChooserCancelListener implements DialogInterface.OnCancelListener
{
    final DialerNativeOverlayController$ShowSendImageShareActiviy activity;

    ImageShareChooserCancelListener(DialerNativeOverlayController$ShowSendImageShareActiviy activity)
    {
        this.activity = activity;
    }

    @Override
    public void onCancel(DialogInterface dialog)
    {
        activity.finish();
    }
}
