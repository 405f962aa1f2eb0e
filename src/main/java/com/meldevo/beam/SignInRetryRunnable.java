/*
 * Shows a network warning during sign-in: the Wi-Fi dialog when TimeFormatter.isOnWifi is true,
 * otherwise the CDMA dialog when UIController.isConnectedToCdma1xRtt is true.
 */
package com.meldevo.beam;

import com.meldevo.portal.controllers.UIController;
import com.meldevo.utils.SafeRunnable;

class SignInRetryRunnable extends SafeRunnable
{
	final SignInServiceActivity activity;

	SignInRetryRunnable(SignInServiceActivity activity)
	{
		this.activity = activity;
	}

	@Override
	public void doRun()
	{
		if (TimeFormatter.isOnWifi(activity))
		{
			// Each dialog appears only when no other dialog is open.
			if (activity.currentDialog == null)
			{
				activity.showWifiDialog();
			}
		}
		else
		{
			if (UIController.isConnectedToCdma1xRtt(activity))
			{
				if (activity.currentDialog == null)
				{
					activity.showCdmaDialog();
				}
			}
		}
	}
}
