/*
 * Dialog button that resumes sign-in on the activity without Wi-Fi, then finishes the activity.
 */
package com.meldevo.beam;

import android.content.DialogInterface;

class ExitClickListener implements DialogInterface.OnClickListener
{
	final OtaAccessDialogActivity activity;
	
	ExitClickListener(OtaAccessDialogActivity activity)
	{
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which)
	{
		activity.resumeSigninWithoutWifi();
		activity.finish();
	}
}
