/*
 * Ties the more-settings activity to the remote service. On connect it stores the interface and
 * refreshes the roaming setting; on disconnect it clears the reference.
 */
package com.meldevo.beam;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;

import com.oblafen.service.remote.RemoteServiceInterface;
import com.meldevo.utils.Log;

class MoreServiceConnection implements ServiceConnection
{
	final SettingsMoreActivity activity;

	MoreServiceConnection(SettingsMoreActivity activity)
	{
		this.activity = activity;
	}

	@Override
	public void onServiceConnected(ComponentName name, IBinder service)
	{
		Log.logDebug("ServiceControlActivity: onServiceConnected: SettingsMoreActivity");

		activity.remoteService = RemoteServiceInterface.Stub.asInterface(service);

		try
		{
			// refreshRoamingSetting runs after remoteService is assigned above, so that ordering
			// must be kept.
			activity.refreshRoamingSetting();
		}
		catch (RemoteException re)
		{
			// A remote failure here starts the full shutdown sequence on a new thread rather than
			// on the callback's thread.
			re.printStackTrace();

			(new Thread(new MoreShutdownRunnable(activity))).start();
		}
	}

	@Override
	public void onServiceDisconnected(ComponentName name)
	{
		Log.logDebug("ServiceControlActivity: onServiceDisconnected");

		// Code that reads remoteService later must expect null after this point.
		activity.remoteService = null;
	}
}
