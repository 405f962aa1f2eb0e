/*
 * Button handler for the sign-in timeout dialog: it dismisses the dialog, clears currentDialog,
 * and aborts sign-in.
 */
package com.meldevo.beam;

import android.content.DialogInterface;

class SignInTimeoutClickListener implements DialogInterface.OnClickListener
{
	final SignInTimeoutRunnable owner;

	SignInTimeoutClickListener(SignInTimeoutRunnable owner)
	{
		this.owner = owner;
	}

	@Override
	public void onClick(DialogInterface dialog, int which)
	{
		// Close current dialog
		dialog.dismiss();

		// Reset handle to current dialog
		owner.activity.currentDialog = null;

		// currentDialog is already null by the time this runs.
		owner.activity.abortSignIn();
	}
}
