/*
 * Second step of the service shutdown, posted by KillServiceTask: it kills the service process by
 * name, but only when the stop attempt threw.
 */
package com.meldevo.beam.app;

import com.meldevo.utils.Log;
import com.meldevo.utils.SafeRunnable;

class ForceKillTask extends SafeRunnable {
    final KillServiceTask owner;
    final boolean forceKill;

    ForceKillTask(KillServiceTask owner, boolean forceKill) {
        this.owner = owner;
        this.forceKill = forceKill;
    }

    @Override
    public void doRun() {
        Log.logDebug("BeamApp: KillServiceTask: forceKill=", forceKill);
        if (forceKill) {
            owner.killProcessesNamed(BeamApp.getServiceProcessName(BeamApp.getInstance()));
        }
    }
}
