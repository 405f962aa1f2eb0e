package com.meldevo.beam;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;

import com.oblafen.service.remote.RemoteServiceInterface;
import com.meldevo.utils.Log;

class SettingsServiceConnection implements ServiceConnection {
	final BeamSettingsActivity activity;

	SettingsServiceConnection(BeamSettingsActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onServiceConnected(ComponentName className, IBinder service) {
		Log.logDebug("ServiceControlActivity: onServiceConnected");
		// Stored on the activity, where the RCS refresh and shutdown tasks call through it.
		activity.service = RemoteServiceInterface.Stub.asInterface(service);

		try {
			activity.refreshRcsSettings();
		} catch (RemoteException e) {
			e.printStackTrace();
			// on an exception, shutdown everything
			new Thread(new ShutdownServiceTask(activity)).start();
		}
	}

	@Override
	public void onServiceDisconnected(ComponentName className) {
		Log.logDebug("ServiceControlActivity: onServiceDisconnected");
		// Cleared here, so activity.service stays null until the next connection.
		activity.service = null;
	}
}
