/*
 * Cancel listener for an OtaAccessDialogActivity dialog: cancelling the dialog calls proceed(true)
 * on the owning activity.
 */
package com.meldevo.beam;

import android.content.DialogInterface;

class AccessDismissCancelListener implements DialogInterface.OnCancelListener
{
	final OtaAccessDialogActivity activity;
	
	AccessDismissCancelListener(OtaAccessDialogActivity activity)
	{
		this.activity = activity;
	}

	@Override
	public void onCancel(DialogInterface dialog)
	{
		activity.proceed(true);
	}
}
