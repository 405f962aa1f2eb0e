/*
 * Dialog button handler that closes the dialog and sets the activity's connect-roaming preference
 * back to unchecked.
 */
package com.meldevo.beam;

import android.content.DialogInterface;

class MoreUncheckClickListener implements DialogInterface.OnClickListener
{
	final SettingsMoreActivity activity;

	MoreUncheckClickListener(SettingsMoreActivity activity)
	{
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which)
	{
		dialog.dismiss();
		activity.connectRoamingPref.setChecked(false);
	}
}
