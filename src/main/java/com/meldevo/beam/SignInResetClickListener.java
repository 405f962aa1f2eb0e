/*
 * Dialog button handler that cancels the dialog and clears currentDialog. It then kills the
 * service and exits the app.
 */
package com.meldevo.beam;

import android.content.DialogInterface;

import com.meldevo.beam.app.BeamApp;

class SignInResetClickListener implements DialogInterface.OnClickListener
{
	final SignInServiceActivity activity;

	SignInResetClickListener(SignInServiceActivity activity)
	{
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which)
	{
		dialog.cancel();
		activity.currentDialog = null;

		// killService(true) is called before exitApp.
		BeamApp.getInstance().killService(true);
		BeamApp.exitApp(activity);
	}
}
