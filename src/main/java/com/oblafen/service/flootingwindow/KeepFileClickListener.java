package com.oblafen.service.flootingwindow;

import android.app.Activity;
import android.content.DialogInterface;

/**
 * "No" of the cancel file dialog: the transfer goes on, the dialog closes.
 */
class KeepFileClickListener implements DialogInterface.OnClickListener
{
    final Activity activity;

    KeepFileClickListener(Activity activity)
    {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which)
    {
        dialog.dismiss();
        activity.finish();
    }
}
