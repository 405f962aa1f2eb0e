/*
 * Click listener for an OtaAccessDialogActivity dialog: any button it is attached to calls
 * proceed(true), whichever button was pressed.
 */
package com.meldevo.beam;

import android.content.DialogInterface;

class AccessDismissButtonListener implements DialogInterface.OnClickListener
{
	final OtaAccessDialogActivity activity;
	
	AccessDismissButtonListener(OtaAccessDialogActivity activity)
	{
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which)
	{
		activity.proceed(true);
	}
}
