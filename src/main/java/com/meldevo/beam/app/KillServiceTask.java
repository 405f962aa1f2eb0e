/*
 * Shuts the service down in two steps. It broadcasts a shutdown intent and stops the service by
 * its action, then posts a ForceKillTask to the app's handler carrying whether either call threw.
 * On failure that task kills the service process through killProcessesNamed.
 */
package com.meldevo.beam.app;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningServiceInfo;
import android.content.Context;
import android.content.Intent;
import android.os.Process;

import com.meldevo.utils.Log;
import com.meldevo.utils.SafeRunnable;

class KillServiceTask extends SafeRunnable {
    final BeamApp app;

    KillServiceTask(BeamApp app) {
        this.app = app;
    }

    @Override
    public void doRun() {
        boolean forceKill = false;
        try {
            Log.logDebug("BeamApp: KillServiceTask: sending shutdown intent");
            final Intent shutdownIntent = new Intent("com.meldevo.beam.shutdown");
            app.sendBroadcast(shutdownIntent);
            Log.logDebug("BeamApp: KillServiceTask: stop service");
            final Intent intent = new Intent();
            intent.setAction("com.oblafen.service");
            app.stopService(intent);
        } catch (Throwable t) {
            t.printStackTrace();
            // Any throwable, errors included, switches to killing the process.
            forceKill = true;
        }
        Log.logDebug("BeamApp: KillServiceTask: shutdown complete: forceKill=", forceKill);
        // Posted on success too, when the task only logs.
        app.handler.post(new ForceKillTask(this, forceKill));
    }

    final void killProcessesNamed(String name) {
        ActivityManager serviceList = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
        // Checks at most 500 running services and kills the pid of each whose process equals the
        // name, so two services in one process kill the same pid twice.
        for (RunningServiceInfo service : serviceList.getRunningServices(500)) {
            Log.logDebug("Running service: pid=", service.pid, ", name=", service.process);
            if (service.process.equals(name)) {
                Process.killProcess(service.pid);
            }
        }
    }
}
