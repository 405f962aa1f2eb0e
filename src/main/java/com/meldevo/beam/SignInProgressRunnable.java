/*
 * Shows the sign-in progress text in the status view once; progressTextShown stops later runs from
 * setting it again.
 */
package com.meldevo.beam;

import com.meldevo.utils.SafeRunnable;

class SignInProgressRunnable extends SafeRunnable
{
	final SignInServiceActivity activity;

	SignInProgressRunnable(SignInServiceActivity activity)
	{
		this.activity = activity;
	}

	@Override
	public void doRun()
	{
		if (!activity.progressTextShown)
		{
			activity.statusText.setText(activity.getString(R.string.service_signin_progress));

			activity.progressTextShown = true;
		}
	}
}
