/*
 * Closes the dialog when a button is pressed, then posts a CloseActivityTask on the activity's
 * handler to run 200 ms later; a failure while posting is printed and ignored.
 */
package com.meldevo.beam;

import android.content.DialogInterface;

class AlertDismissListener implements DialogInterface.OnClickListener {

	final AlertActivity activity;

	AlertDismissListener(AlertActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {

		dialog.dismiss();
		try {
			this.activity.handler.postDelayed(new CloseActivityTask(AlertDismissListener.this), 200L);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
