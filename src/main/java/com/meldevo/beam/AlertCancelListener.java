/*
 * Finishes the held AlertActivity when the dialog it listens to is cancelled rather than answered.
 */
package com.meldevo.beam;

import android.content.DialogInterface;

class AlertCancelListener implements DialogInterface.OnCancelListener {
	final AlertActivity activity;
	AlertCancelListener(AlertActivity activity){
		this.activity = activity;
	}
	@Override
	public void onCancel(DialogInterface dialog) {
		activity.finish();
	}
}
