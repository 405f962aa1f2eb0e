/*
 * Retry button handler that closes its dialog and asks the remote service to connect again,
 * passing true for both arguments.
 */
package com.meldevo.beam;

import android.content.DialogInterface;

import com.meldevo.portal.controllers.UIController;

class MoreServiceRetryClickListener implements DialogInterface.OnClickListener
{
	final SettingsMoreActivity activity;

	MoreServiceRetryClickListener(SettingsMoreActivity activity)
	{
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which)
	{
		dialog.dismiss();

		try
		{
			// Any exception, including one from a null remoteService, is caught and reported to
			// the user through UIController.postMessage.
			activity.remoteService.connect(true, true);
		}
		catch (Exception e)
		{
			e.printStackTrace();

			UIController.postMessage(activity, activity.getString(R.string.dialog_error), "Failed to connect to service", true);
		}
	}
}
