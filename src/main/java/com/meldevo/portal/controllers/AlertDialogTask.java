/*
 * Shows an alert dialog with the given title and message, the app dialog icon and one OK button.
 * The button's DialogClickListener reads this task's cancelable flag and activity to decide
 * whether pressing OK also finishes the activity.
 */
package com.meldevo.portal.controllers;

import android.app.Activity;
import android.app.AlertDialog;

import com.meldevo.beam.R;
import com.meldevo.utils.SafeRunnable;

final class AlertDialogTask extends SafeRunnable {
	final Activity activity;
	final String title;
	final String message;
	final boolean cancelable;

	AlertDialogTask(Activity activity, String title, String message, boolean cancelable) {
		this.activity = activity;
		this.title = title;
		this.message = message;
		this.cancelable = cancelable;
	}

	/* (non-Javadoc)
	 * @see com.meldevo.utils.SafeRunnable#doRun()
	 */
	@Override
	public void doRun() {
		AlertDialog.Builder alert = new AlertDialog.Builder(activity);
		alert.setTitle(title);
		alert.setMessage(message);
		alert.setCancelable(!cancelable);
		alert.setIcon(R.drawable.dialog_icon);
		// The OK label comes from the application context, while the dialog itself is built on the
		// activity.
		alert.setPositiveButton(UIController.getAppContext().getString(R.string.dialog_ok), new DialogClickListener(this));
		alert.create().show();
	}
}
