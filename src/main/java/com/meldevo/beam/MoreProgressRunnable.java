/*
 * Shows or updates the activity's shared progress dialog, using a message taken from a string
 * resource.
 */
package com.meldevo.beam;

import android.app.ProgressDialog;

import com.meldevo.utils.SafeRunnable;

class MoreProgressRunnable extends SafeRunnable
{
	final SettingsMoreActivity activity;
	final int messageResId;

	MoreProgressRunnable(SettingsMoreActivity activity, int messageResId)
	{
		this.activity = activity;
		this.messageResId = messageResId;
	}

	@Override
	public void doRun()
	{
		// The dialog is created once and kept on the activity; later runs reuse it and only change
		// the message.
		if (activity.progressDialog == null)
		{
			activity.progressDialog = new ProgressDialog(activity);
			activity.progressDialog.setIndeterminate(true);
			// Indeterminate and not cancelable, so the back key cannot dismiss it.
			activity.progressDialog.setCancelable(false);
		}

		activity.progressDialog.setMessage(activity.getString(messageResId));

		// Avoids calling show again while the dialog is already visible.
		if (!activity.progressDialog.isShowing())
		{
			activity.progressDialog.show();
		}
	}
}
