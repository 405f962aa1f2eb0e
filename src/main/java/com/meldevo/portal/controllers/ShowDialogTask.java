/*
 * Shows a prebuilt dialog when run. The caller must set the dialog field before the task runs.
 */
package com.meldevo.portal.controllers;

import android.app.AlertDialog;

import com.meldevo.utils.SafeRunnable;

final class ShowDialogTask extends SafeRunnable {

	AlertDialog dialog;

	/* (non-Javadoc)
	 * @see com.meldevo.utils.SafeRunnable#doRun()
	 */
	@Override
	public void doRun() {
		dialog.show();
	}
}
