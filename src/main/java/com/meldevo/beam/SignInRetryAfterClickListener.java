/*
 * Dialog button handler that retries sign-in: prepareRetry runs first, then performRetry with the
 * index given at construction.
 */
package com.meldevo.beam;

import android.content.DialogInterface;

class SignInRetryAfterClickListener implements DialogInterface.OnClickListener
{
	final SignInServiceActivity activity;
	final int retryIndex;

	SignInRetryAfterClickListener(SignInServiceActivity activity, int retryIndex)
	{
		this.activity = activity;
		this.retryIndex = retryIndex;
	}

	@Override
	public void onClick(DialogInterface dialog, int which)
	{
		try
		{
			activity.prepareRetry();

			activity.performRetry(retryIndex);
		}
		catch (Exception e)
		{
			// Exceptions from either step are printed and go no further.
			e.printStackTrace();
		}
	}
}
