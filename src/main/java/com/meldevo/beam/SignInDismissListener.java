/*
 * Clears the activity's currentDialog when its dialog is cancelled, letting the timeout and retry
 * code show another dialog.
 */
package com.meldevo.beam;

import android.content.DialogInterface;

class SignInDismissListener implements DialogInterface.OnCancelListener
{
	final SignInServiceActivity activity;

	SignInDismissListener(SignInServiceActivity activity)
	{
		this.activity = activity;
	}

	@Override
	public void onCancel(DialogInterface dialog)
	{
		activity.currentDialog = null;
	}
}
