/*
 * Ends the owning AlertActivity as soon as the dialog this listener is registered on gets
 * cancelled.
 */
package com.meldevo.beam;

import android.content.DialogInterface;

class AlertCancelListener2 implements DialogInterface.OnCancelListener {
    final AlertActivity activity;

    AlertCancelListener2(AlertActivity activity) {
        this.activity = activity;
    }

    public void onCancel(DialogInterface dialogInterface) {
        activity.finish();
    }
}
