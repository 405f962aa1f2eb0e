/*
 * Dialog button that opens the system wireless settings and flags the activity to retry when it
 * resumes.
 */
package com.meldevo.beam;

import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;

class WirelessSettingsClickListener implements DialogInterface.OnClickListener
{
	final OtaAccessDialogActivity activity;
	
	WirelessSettingsClickListener(OtaAccessDialogActivity activity)
	{
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which)
	{
		// Set before launching, so the flag holds even if opening settings fails; that failure is
		// only printed.
		activity.autoRetryOnResume = true;
		
		try
		{
			Intent intent = new Intent(Settings.ACTION_WIRELESS_SETTINGS);
			activity.startActivity(intent);
		}
		catch (Throwable x)
		{
			x.printStackTrace();
		}
	}
}
