/*
 * Dialog button handler for the debug settings screen that throws a RuntimeException on purpose
 * when clicked.
 */
package com.meldevo.beam;

import android.content.DialogInterface;

class DebugCrashClickListener implements DialogInterface.OnClickListener
{
	final SettingsDebugActivity activity;

	DebugCrashClickListener(SettingsDebugActivity activity)
	{
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which)
	{
		// Thrown from the click callback and not caught here.
		throw new RuntimeException("Fake crash to test CAP");
	}
}
