/*
 * On the error dialog's OK button, cancels the dialog and finishes the activity that showed it.
 */
package com.meldevo.beam;

import android.content.DialogInterface;

class ErrorDialogOkListener implements DialogInterface.OnClickListener {
	final ErrorDialogTask dialogTask;

	ErrorDialogOkListener(ErrorDialogTask errorDialogTask) {
		dialogTask = errorDialogTask;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// cancel() also fires the dialog's cancel listener, so finish is requested from both
		// listeners.
		dialog.cancel();
		dialogTask.activity.finish();
	}
}
