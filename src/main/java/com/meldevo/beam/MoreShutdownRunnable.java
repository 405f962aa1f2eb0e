/*
 * Runs the shutdown sequence off the UI thread. It broadcasts a shutdown intent, asks the remote
 * service to shut down, unbinds, and stops the service. It then posts MoreShutdownFinishRunnable
 * to the UI handler, together with a flag saying whether a forced kill is needed.
 */
package com.meldevo.beam;

import android.content.Intent;

import com.meldevo.utils.Log;
import com.meldevo.utils.SafeRunnable;

class MoreShutdownRunnable extends SafeRunnable
{
	final SettingsMoreActivity activity;

	MoreShutdownRunnable(SettingsMoreActivity activity)
	{
		this.activity = activity;
	}

	public void doRun()
	{
		// Becomes true if any step throws; the finishing runnable then kills the service process.
		boolean forceKill = false;

		try
		{
			Log.logDebug("ServiceControlActivity: sending shutdown intent");
			Intent shutdownIntent = new Intent("com.meldevo.beam.shutdown");
			activity.sendBroadcast(shutdownIntent);

			Log.logDebug("ServiceControlActivity: invoking shutdown");
			try
			{
				// A failure here, including one from a null remoteService, still lets the unbind
				// and stop steps run.
				activity.remoteService.shutdown();
			}
			catch (Exception e)
			{
				e.printStackTrace();
				forceKill = true;
			}

			Log.logDebug("ServiceControlActivity: unbind from monitoring service");
			activity.unbindMonitoringService();

			Log.logDebug("ServiceControlActivity: stop service");
			Intent svcIntent = new Intent();
			svcIntent.setAction("com.oblafen.service");
			activity.stopService(svcIntent);
		}
		catch (Throwable t)
		{
			// Catching Throwable covers errors as well, so the finishing step is posted on every
			// path.
			t.printStackTrace();
			forceKill = true;
		}

		Log.logDebug("ServiceControlActivity: shutdown complete: forceKill=", forceKill);
		// The finishing step runs on uiHandler's thread, where finishing the activity is allowed.
		activity.uiHandler.post(new MoreShutdownFinishRunnable(this, forceKill));
	}
}
