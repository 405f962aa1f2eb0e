/*
 * When the dialog it is attached to is cancelled, calls exitAndKillService on the AlertActivity
 * given to the constructor.
 */
package com.meldevo.beam;

import android.content.DialogInterface;

class AlertCancelListener3 implements DialogInterface.OnCancelListener {
    final AlertActivity activity;

    AlertCancelListener3(AlertActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        this.activity.exitAndKillService();
    }
}
