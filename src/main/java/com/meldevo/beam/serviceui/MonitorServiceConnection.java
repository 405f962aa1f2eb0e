package com.meldevo.beam.serviceui;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.meldevo.utils.Log;
import com.meldevo.utils.TaskScheduler;
import com.oblafen.service.remote.RemoteServiceInterface;

/**
 * Connects the control screen to the service's settings binder: shows the current state at
 * once and then polls it every second while bound.
 */
class MonitorServiceConnection implements ServiceConnection {

    private static final long POLL_MS = 1000L;

    final ServiceControlActivity activity;

    MonitorServiceConnection(ServiceControlActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        Log.log("ServiceControlActivity: Monitoring: onServiceConnected");
        try {
            activity.serviceApi = RemoteServiceInterface.Stub.asInterface(service);
            activity.updateRcsState();
            activity.updateStatusText();
        } catch (Exception e) {
            e.printStackTrace();
        }
        activity.cancelStatusPoll();
        activity.statusTask = new StatusPollTask(activity);
        TaskScheduler.getInstance().schedule(activity.statusTask, POLL_MS, POLL_MS);
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        Log.log("ServiceControlActivity: Monitoring: onServiceDisconnected");
        activity.serviceApi = null;
        activity.cancelStatusPoll();
    }
}
