/*
 * Builds an alert with the given title and message on the held activity and shows it. Creating and
 * showing the dialog has to happen on the UI thread. Both the OK button and cancelling lead to the
 * activity being finished, so this dialog ends the screen it appears on.
 */
package com.meldevo.beam;

import android.app.Activity;
import android.app.AlertDialog;

import com.meldevo.utils.SafeRunnable;

final class ErrorDialogTask extends SafeRunnable {
	final Activity activity;
	final String title;
	final String message;

	ErrorDialogTask(Activity activity, String title, String message) {
		this.activity = activity;
		this.title = title;
		this.message = message;
	}

	@Override
	public void doRun() {
		AlertDialog.Builder dialog = new AlertDialog.Builder(this.activity);
		dialog.setTitle(title);
		dialog.setMessage(message);
		dialog.setPositiveButton(this.activity.getString(R.string.dialog_ok), new ErrorDialogOkListener(this));
		// Without this listener, dismissing by back or outside touch would leave the activity
		// open.
		dialog.setOnCancelListener(new ErrorDialogCancelListener(this));
		AlertDialog alert = dialog.create();
		alert.show();
	}
}
