/*
 * Dialog button handler for the more-settings screen whose click adds nothing beyond the dialog's
 * own handling.
 */
package com.meldevo.beam;

import android.content.DialogInterface;

class MoreNoopClickListener implements DialogInterface.OnClickListener
{
	final SettingsMoreActivity activity;

	MoreNoopClickListener(SettingsMoreActivity activity)
	{
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which)
	{
		// ignore this
	}
}
