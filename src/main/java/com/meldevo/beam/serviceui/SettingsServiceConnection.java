package com.meldevo.beam.serviceui;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.meldevo.utils.Log;
import com.oblafen.service.remote.RemoteServiceInterface;

/**
 * Hands the settings binder to the settings screen while it is bound.
 */
class SettingsServiceConnection implements ServiceConnection {

    final ServiceSettingsActivity activity;

    SettingsServiceConnection(ServiceSettingsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        Log.log("ServiceSettingsActivity: onServiceConnected");
        activity.settingsService = RemoteServiceInterface.Stub.asInterface(service);
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        Log.log("ServiceSettingsActivity: onServiceDisconnected");
        activity.settingsService = null;
    }
}
