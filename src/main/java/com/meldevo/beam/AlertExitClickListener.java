/*
 * Dialog button handler that cancels the dialog first, then has the activity exit and stop its
 * service.
 */
package com.meldevo.beam;

import android.content.DialogInterface;

class AlertExitClickListener implements DialogInterface.OnClickListener {
    final AlertActivity activity;

    AlertExitClickListener(AlertActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.cancel();
        activity.exitAndKillService();
    }
}
