package com.meldevo.beam;

import android.content.DialogInterface;

/** Closes the error dialog and finishes its activity. */
class ErrorDialogOkListener3 implements DialogInterface.OnClickListener {

  final ErrorDialogTask3 task;

  ErrorDialogOkListener3(ErrorDialogTask3 task) { this.task = task; }

  @Override public void onClick(DialogInterface dialog, int which) {
    // cancel() also runs ErrorDialogCancelListener3, so both listeners call finish().
    dialog.cancel();
    task.activity.finish();
  }
}
