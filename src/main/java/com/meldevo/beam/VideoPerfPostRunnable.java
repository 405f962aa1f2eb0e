/*
 * Refreshes the video performance settings UI; VideoPerfServiceConnection posts it once the
 * service is connected.
 */
package com.meldevo.beam;

import com.meldevo.utils.SafeRunnable;

class VideoPerfPostRunnable extends SafeRunnable
{
	final VideoPerfServiceConnection owner;

	VideoPerfPostRunnable(VideoPerfServiceConnection owner)
	{
		this.owner = owner;
	}

	public void doRun()
	{
		owner.activity.refreshUiSettings();
	}
}
