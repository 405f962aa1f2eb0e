package com.meldevo.beam;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.oblafen.service.remote.RemoteServiceInterface;
import com.meldevo.beam.app.BeamApp;

class VideoPerfServiceConnection implements ServiceConnection
{
	final SettingsVideoPerformanceActivity activity;

	VideoPerfServiceConnection(SettingsVideoPerformanceActivity activity)
	{
		this.activity = activity;
	}

	@Override
	public void onServiceConnected(ComponentName name, IBinder service)
	{
		// This is called when the connection with the service has been
		// established, giving us the object we can use to
		// interact with the service.
		activity.remoteService = RemoteServiceInterface.Stub.asInterface(service);

		// The refresh is posted only after remoteService is assigned, so the refresh sees the
		// connected service.
		BeamApp.getInstance().getHandler().post(new VideoPerfPostRunnable(this));
	}

	@Override
	public void onServiceDisconnected(ComponentName name)
	{
		// This is called when the connection with the service has been
		// unexpectedly disconnected
		activity.remoteService = null;
	}
}
