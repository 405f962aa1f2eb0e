/*
 * Dialog button handler that dismisses the dialog and then finishes the alert activity it holds,
 * so one click closes the whole alert screen.
 */
package com.meldevo.beam;

import android.content.DialogInterface;

class AlertFinishListener implements DialogInterface.OnClickListener {
    final AlertActivity activity;

    AlertFinishListener(AlertActivity alertActivity) {
        this.activity = alertActivity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        activity.finish();
    }
}
