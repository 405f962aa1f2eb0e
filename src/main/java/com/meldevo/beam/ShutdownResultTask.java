package com.meldevo.beam;

import com.meldevo.beam.app.BeamApp;
import com.meldevo.utils.Log;
import com.meldevo.utils.SafeRunnable;

/**
 * Posted to the activity handler once the shutdown steps are done.
 */
class ShutdownResultTask extends SafeRunnable {
	final ShutdownServiceTask task;
	final boolean forceKill;

	ShutdownResultTask(ShutdownServiceTask task, boolean forceKill) {
		this.task = task;
		this.forceKill = forceKill;
	}

	@Override
	public void doRun() {
		Log.logDebug("ServiceControlActivity: forceKill=", forceKill);
		// Only a failed shutdown kills the service process by name; sessionFlag is set before
		// finishing either way.
		if (forceKill) {
			/* this hard kills the core */
			task.activity.killServiceProcess(BeamApp.getServiceProcessName(task.activity));
		}

		/* finish out the activity */
		task.activity.sessionFlag = true;
		task.activity.finish();
	}
}
