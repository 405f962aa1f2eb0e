package com.meldevo.beam;

import android.content.Intent;

import com.meldevo.utils.Log;
import com.meldevo.utils.SafeRunnable;

/**
 * SettingsServiceConnection starts this on a new thread. Any failure sets forceKill, so the result
 * task kills the service process.
 */
class ShutdownServiceTask extends SafeRunnable {
	final BeamSettingsActivity activity;

	ShutdownServiceTask(BeamSettingsActivity activity) { this.activity = activity; }

	@Override
	public void doRun() {
		boolean forceKill = false;

		try {
			/* shutdown portal app */
			Log.logDebug("ServiceControlActivity: sending shutdown intent");
			Intent shutdownIntent = new Intent("com.meldevo.beam.shutdown");
			activity.sendBroadcast(shutdownIntent);

			/* shutdown core service */
			Log.logDebug("ServiceControlActivity: invoking shutdown");
			try {
				// A failed shutdown call does not stop the remaining steps; it only sets
				// forceKill.
				activity.service.shutdown();
			} catch (Exception ex) {
				ex.printStackTrace();
				forceKill = true;
			}

			/* unbind from the core service */
			Log.logDebug("ServiceControlActivity: unbind from monitoring service");
			activity.unbindMonitoringService();

			/* finally, stop the core service */
			Log.logDebug("ServiceControlActivity: stop service");
			Intent serviceIntent = new Intent();
			serviceIntent.setAction("com.oblafen.service");
			activity.stopService(serviceIntent);
		} catch (Throwable e) {
			e.printStackTrace();
			forceKill = true;
		}

		Log.logDebug("ServiceControlActivity: shutdown complete: forceKill=", Boolean.valueOf(forceKill));

		// on the UI thread, handle the completion of the shutdown process
		activity.handler.post(new ShutdownResultTask(this, forceKill));
	}
}
