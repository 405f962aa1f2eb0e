package com.meldevo.beam;

import android.content.DialogInterface;

class AlertFinishClickListener implements DialogInterface.OnClickListener
{
    final AlertActivity activity;


    AlertFinishClickListener(AlertActivity alertActivity)
    {
        activity = alertActivity;
    }


    /**
     * Causes this activity to be removed from the UI
     */
    @Override
    public void onClick(DialogInterface dialog, int which)
    {
        // Cancels the dialog first, so it is closed before the activity finishes.
        dialog.cancel();
        activity.finish();
    }
}
