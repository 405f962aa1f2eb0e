/*
 * Finishes the activity that showed the error dialog whenever the dialog is cancelled, for example
 * by the back key.
 */
package com.meldevo.beam;

import android.content.DialogInterface;

class ErrorDialogCancelListener implements DialogInterface.OnCancelListener {

	final ErrorDialogTask dialogTask;

	ErrorDialogCancelListener(ErrorDialogTask errorDialogTask) {
		dialogTask = errorDialogTask;
	}


	@Override
	public void onCancel(DialogInterface dialog) {
		dialogTask.activity.finish();
	}

}
