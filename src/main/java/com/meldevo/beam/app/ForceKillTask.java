package com.meldevo.beam.app;

import com.meldevo.utils.Log;
import com.meldevo.utils.SafeRunnable;

class ForceKillTask extends SafeRunnable {
    final KillServiceTask owner;
    final boolean forceKill;

    ForceKillTask(KillServiceTask ownerService, boolean argForceKill) {
        this.owner = ownerService;
        this.forceKill = argForceKill;
    }

    @Override
    public void doRun() {
        Log.logDebug("BeamApp: KillServiceTask: forceKill=", forceKill);
        // Kills nothing unless the shutdown in KillServiceTask threw; then targets processes named
        // as the app's service process.
        if (forceKill) {
            owner.killProcessesNamed(BeamApp.getServiceProcessName(BeamApp.getInstance()));
        }
    }
}
