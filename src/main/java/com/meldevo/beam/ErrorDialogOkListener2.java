/*
 * OK handler for the error dialog. cancel() also fires ErrorDialogCancelListener2, which finishes
 * the activity, and finish() is then called again here.
 */
package com.meldevo.beam;

import android.content.DialogInterface;

class ErrorDialogOkListener2 implements DialogInterface.OnClickListener {
    private final ErrorDialogTask2 dialogTask;
    
    ErrorDialogOkListener2(final ErrorDialogTask2 dialogTask) {
        this.dialogTask = dialogTask;
    }
    
    @Override
    public void onClick(final DialogInterface dialog, int which) {
      dialog.cancel();
      dialogTask.activity.finish();
    }
}
