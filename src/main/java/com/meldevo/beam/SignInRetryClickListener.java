/*
 * Dialog button handler that cancels the dialog, clears currentDialog, then aborts sign-in.
 */
package com.meldevo.beam;

import android.content.DialogInterface;

class SignInRetryClickListener implements DialogInterface.OnClickListener
{
	final SignInServiceActivity activity;

	SignInRetryClickListener(SignInServiceActivity activity)
	{
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which)
	{
		try
		{
			dialog.cancel();
			// Cleared before abortSignIn, so the field is already null when that call runs;
			// exceptions are printed and swallowed.
			activity.currentDialog = null;

			activity.abortSignIn();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
}
