/*
 * Last step of ShutdownTask, run on the activity's handler. When forceKill is set it kills
 * processes matching BeamApp's service process name; in every case it then finishes the activity.
 */
package com.meldevo.beam;

import android.content.Context;

import com.meldevo.beam.app.BeamApp;
import com.meldevo.utils.Log;
import com.meldevo.utils.SafeRunnable;

class ForceKillTask extends SafeRunnable
{
	final ShutdownTask shutdownTask;
	final boolean forceKill;

	ForceKillTask(ShutdownTask shutdownTask, boolean forceKill)
	{
		super();
		this.shutdownTask = shutdownTask;
		this.forceKill = forceKill;
	}

	@Override
	public void doRun()
	{
		Log.log("ServiceControlActivity: forceKill=", forceKill);
		
		if (forceKill)
			shutdownTask.killServiceProcesses(BeamApp.getServiceProcessName((Context) shutdownTask.activity));
		
		shutdownTask.activity.finish();
	}
};
