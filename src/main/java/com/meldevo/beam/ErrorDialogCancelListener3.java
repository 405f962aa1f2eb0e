/*
 * Finishes the activity under an ErrorDialogTask3 dialog when that dialog is cancelled, as by the
 * back key.
 */
package com.meldevo.beam;

import android.content.DialogInterface;

class ErrorDialogCancelListener3 implements DialogInterface.OnCancelListener {

  final ErrorDialogTask3 task;

  ErrorDialogCancelListener3(ErrorDialogTask3 task) { this.task = task; }

  @Override public void onCancel(DialogInterface dialog) {
    task.activity.finish();
  }
}
