/*
 * Handles OK on dialogs built by AlertDialogTask: cancels the dialog and, when the task is flagged
 * cancelable, finishes its activity if set.
 */
package com.meldevo.portal.controllers;

import android.content.DialogInterface;

class DialogClickListener implements DialogInterface.OnClickListener {
	final AlertDialogTask parentTask;

	DialogClickListener(AlertDialogTask parentTask){
		this.parentTask = parentTask;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.cancel();
		if (parentTask.cancelable){
			if (parentTask.activity != null) {
				parentTask.activity.finish();
			}
		}
	}
}
