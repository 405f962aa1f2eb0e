/*
 * Dialog button handler that closes the dialog, clears currentDialog, and opens the system
 * wireless settings screen.
 */
package com.meldevo.beam;

import android.content.DialogInterface;
import android.content.Intent;

class SignInWirelessSettingsClickListener implements DialogInterface.OnClickListener
{
	final SignInServiceActivity activity;

	SignInWirelessSettingsClickListener(SignInServiceActivity activity)
	{
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which)
	{
		dialog.cancel();
		activity.currentDialog = null;

		try
		{
			// Any failure to start the settings screen is printed and ignored; the dialog has
			// already been closed.
			activity.startActivity(new Intent(android.provider.Settings.ACTION_WIRELESS_SETTINGS));
		}
		catch (Throwable t)
		{
			t.printStackTrace();
		}
	}
}
