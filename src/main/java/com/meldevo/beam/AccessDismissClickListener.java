/*
 * Click listener for an OtaAccessDialogActivity dialog: a click on any button it serves calls
 * proceed(true) on the activity.
 */
package com.meldevo.beam;

import android.content.DialogInterface;

class AccessDismissClickListener implements DialogInterface.OnClickListener
{
	final OtaAccessDialogActivity activity;
	
	AccessDismissClickListener(OtaAccessDialogActivity activity)
	{
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which)
	{
		activity.proceed(true);
	}
}
