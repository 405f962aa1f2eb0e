/*
 * Dialog button handler for the debug settings screen whose only effect is to dismiss the dialog
 * it belongs to.
 */
package com.meldevo.beam;

import android.content.DialogInterface;

class DebugDismissClickListener implements DialogInterface.OnClickListener
{
	final SettingsDebugActivity activity;

	DebugDismissClickListener(SettingsDebugActivity activity)
	{
		this.activity = activity;
	}

	public void onClick(DialogInterface dialog, int which)
	{
		dialog.dismiss();
	}
}
