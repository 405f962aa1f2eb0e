/*
 * Runs on the handler after ServiceShutdownTask. When shutdown failed, it kills the process named
 * by BeamApp.getServiceProcessName before finishing UserAgreementActivity.
 */
package com.meldevo.beam;

import com.meldevo.beam.app.BeamApp;
import com.meldevo.utils.Log;
import com.meldevo.utils.SafeRunnable;

/**
 * Finishes the activity, killing the service process first if needed.
 */
class ServiceForceKillTask extends SafeRunnable {
   final boolean forceKill;
   final ServiceShutdownTask task;
   
   ServiceForceKillTask(ServiceShutdownTask task, boolean forceKill) {
      this.task = task;
      this.forceKill = forceKill;
   }    
   
   @Override
   public void doRun() {
      Log.log("ServiceControlActivity: forceKill=", forceKill);

      // forceKill is true only when the shutdown broadcast or the service stop threw.
      if (forceKill) {
         task.activity.killProcessByName(BeamApp.getServiceProcessName(task.activity));
      }

      task.activity.finish();
   }
}
