/*
 * Hands the bound settings service to the Allow Roaming dialog activity once the binding is up,
 * and clears it when the binding drops. The activity's settingsService field is therefore set only
 * between these two callbacks.
 */
package com.meldevo.beam;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.oblafen.service.settings.SettingsServiceBinder;
import com.meldevo.utils.Log;

/**
 * Tracks the connection between the Allow Roaming dialog activity and its bound service.
 */
public class AllowRoamingServiceConnection implements ServiceConnection {
    final AllowRoamingDialogActivity activity;

    public AllowRoamingServiceConnection(AllowRoamingDialogActivity allowRoamingDialogActivity) {
        this.activity = allowRoamingDialogActivity;
    }

    @Override
    public void onServiceConnected(ComponentName className, IBinder service) {
        Log.log("AllowRoamingDialogActivity: Monitoring: onServiceConnected");
        try {
            // If asInterface throws, the exception is only printed and settingsService keeps
            // whatever value it had before.
            this.activity.settingsService = SettingsServiceBinder.asInterface(service);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        Log.log("SignInServiceActivity: Monitoring: onServiceDisconnected");
        // Cleared so the activity no longer calls through a binder whose service has gone away.
        this.activity.settingsService = null;
    }
}
