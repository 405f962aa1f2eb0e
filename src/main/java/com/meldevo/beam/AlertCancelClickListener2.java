/*
 * Dialog button handler for the alert screen: for any button it cancels the dialog and then calls
 * exitAndKillService on the owning activity.
 */
package com.meldevo.beam;

import android.content.DialogInterface;

class AlertCancelClickListener2 implements DialogInterface.OnClickListener
{
    final AlertActivity activity;


    AlertCancelClickListener2(AlertActivity alertActivity)
    {
        activity = alertActivity;
    }


    @Override
    public void onClick(DialogInterface dialog, int which)
    {
        dialog.cancel();
        activity.exitAndKillService();
    }
}
