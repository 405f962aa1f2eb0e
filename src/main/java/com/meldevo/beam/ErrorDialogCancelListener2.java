/*
 * Finishes the activity that showed the error dialog whenever the dialog is cancelled, whether by
 * the back key or by the OK button's cancel() call.
 */
package com.meldevo.beam;

import android.content.DialogInterface;

class ErrorDialogCancelListener2 implements DialogInterface.OnCancelListener {
    private final ErrorDialogTask2 dialogTask;
    
    ErrorDialogCancelListener2(final ErrorDialogTask2 dialogTask) {
        this.dialogTask = dialogTask;
    }
    
    @Override
    public void onCancel(final DialogInterface dialog) {
        dialogTask.activity.finish();
      }
  }
