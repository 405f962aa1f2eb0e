/*
 * Shuts down the background service from a worker, then hands the last step back to the activity's
 * handler. The broadcast reaches only receivers holding the named permission, and the service is
 * stopped by action. A Throwable from either step sets forceKill, which makes ForceKillTask call
 * killServiceProcesses.
 */
package com.meldevo.beam;

import java.util.List;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;

import com.meldevo.utils.Log;
import com.meldevo.utils.SafeRunnable;

/**
 * Broadcasts the shutdown and stops the service, then posts ForceKillTask to handler, which
 * finishes the activity.
 */
class ShutdownTask extends SafeRunnable
{
	final OtaAccessDialogActivity activity;

	ShutdownTask(OtaAccessDialogActivity activity)
	{
		super();
		this.activity = activity;
	}

	@Override
	public void doRun()
	{
		boolean forceKill = false;

		try
		{
			Log.log("OtaAccessDialogActivity: sending shutdown intent");
			
			Intent i = new Intent("com.meldevo.beam.shutdown");
			activity.sendBroadcast(i, "com.meldevo.beam2.ACCESS_BEAM");

			Log.log("OtaAccessDialogActivity: stop service");
			
			i = new Intent();
			i.setAction("com.oblafen.service");
			activity.stopService(i);
		}
		catch (Throwable x)
		{
			x.printStackTrace();
			forceKill = true;
		}

		Log.log("OtaAccessDialogActivity: shutdown complete: forceKill=", forceKill);

		activity.handler.post(new ForceKillTask(this, forceKill));
	}

	final void killServiceProcesses(String serviceProcessName)
	{
		ActivityManager am = (ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE);
		// Checks at most 500 running services and kills the pid of each whose process name
		// matches. A process hosting several services is therefore killed once per entry.
		List<ActivityManager.RunningServiceInfo> l = am.getRunningServices(500);

		for (ActivityManager.RunningServiceInfo x : l)
		{
			Log.log("Running service: pid=", x.pid, ", name=", x.process);

			if (x.process.equals(serviceProcessName))
				android.os.Process.killProcess(x.pid);
		}
	}
};
