/*
 * Builds and shows the sign-in timeout info dialog, and stores it as the activity's currentDialog.
 */
package com.meldevo.beam;

import android.app.AlertDialog;

import com.meldevo.utils.SafeRunnable;

class SignInTimeoutRunnable extends SafeRunnable
{
	final SignInServiceActivity activity;

	SignInTimeoutRunnable(SignInServiceActivity activity)
	{
		this.activity = activity;
	}

	@Override
	public void doRun()
	{
		// Skipped when the activity is finishing or another dialog is open, so only one sign-in
		// dialog shows at a time.
		if (activity.isFinishing() || (activity.currentDialog != null))
		{
			return;
		}

		// On a restart the button reads cancel, otherwise exit; either way it leads to
		// abortSignIn.
		int titleRes = activity.isRestart ? R.string.dialog_cancel : R.string.dialog_exit;

		AlertDialog.Builder okBuilder = new AlertDialog.Builder(activity);
		okBuilder.setTitle(activity.getString(R.string.dialog_info));
		okBuilder.setMessage(activity.getString(R.string.signin_timeout_max_delay));
		okBuilder.setPositiveButton(activity.getString(titleRes), new SignInTimeoutClickListener(this));

		activity.currentDialog = okBuilder.create();
		activity.currentDialog.show();
	}
}
