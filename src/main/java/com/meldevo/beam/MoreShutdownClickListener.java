/*
 * Dialog button handler that starts the shutdown sequence on a new thread, which keeps the remote
 * shutdown calls off the UI thread.
 */
package com.meldevo.beam;

import android.content.DialogInterface;

class MoreShutdownClickListener implements DialogInterface.OnClickListener
{
	final SettingsMoreActivity activity;

	MoreShutdownClickListener(SettingsMoreActivity activity)
	{
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which)
	{
		(new Thread(new MoreShutdownRunnable(activity))).start();
	}
}
