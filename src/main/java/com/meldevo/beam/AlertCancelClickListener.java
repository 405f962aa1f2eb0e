/*
 * Dialog button listener that cancels the dialog and then has the alert activity exit and kill its
 * service, in that order.
 */
package com.meldevo.beam;

import android.content.DialogInterface;

class AlertCancelClickListener implements DialogInterface.OnClickListener
{
    final AlertActivity activity;

    AlertCancelClickListener(AlertActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which)
    {
        dialog.cancel();
        activity.exitAndKillService();
    }
}
