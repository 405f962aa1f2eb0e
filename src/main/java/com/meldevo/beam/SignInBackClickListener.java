/*
 * Dialog button handler that aborts sign-in on the activity; it does not clear currentDialog
 * itself.
 */
package com.meldevo.beam;

import android.content.DialogInterface;

class SignInBackClickListener implements DialogInterface.OnClickListener
{
	final SignInServiceActivity activity;

	SignInBackClickListener(SignInServiceActivity activity)
	{
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which)
	{
		activity.abortSignIn();
	}
}
