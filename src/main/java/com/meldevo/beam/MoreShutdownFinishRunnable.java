/*
 * Final step of the shutdown sequence, run through the activity's uiHandler: it may kill the
 * service process, then finishes the activity.
 */
package com.meldevo.beam;

import com.meldevo.beam.app.BeamApp;
import com.meldevo.utils.Log;
import com.meldevo.utils.SafeRunnable;

class MoreShutdownFinishRunnable extends SafeRunnable
{
	final MoreShutdownRunnable owner;
	final boolean forceKill;

	MoreShutdownFinishRunnable(MoreShutdownRunnable owner, boolean forceKill)
	{
		this.owner = owner;
		this.forceKill = forceKill;
	}

	@Override
	public void doRun()
	{
		Log.logDebug("ServiceControlActivity: forceKill=", forceKill);

		// forceKill is true when any step in MoreShutdownRunnable threw.
		if (forceKill)
		{
			// The process name comes from BeamApp.getServiceProcessName for this activity.
			owner.activity.killRunningProcess(BeamApp.getServiceProcessName(owner.activity));
		}

		// The flag is raised before finish() is called.
		owner.activity.roamingSettingSuppressed = true;
		owner.activity.finish();
	}
}
