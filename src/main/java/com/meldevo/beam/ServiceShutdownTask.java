/*
 * Shuts the service down for UserAgreementActivity. It sends a permission-restricted shutdown
 * broadcast, then stops the service by action, and finally posts a ServiceForceKillTask carrying
 * whether either step failed.
 */
package com.meldevo.beam;

import android.content.Intent;

import com.meldevo.utils.Log;
import com.meldevo.utils.SafeRunnable;

class ServiceShutdownTask extends SafeRunnable {
   final UserAgreementActivity activity;

   ServiceShutdownTask(UserAgreementActivity activity) {
      this.activity = activity;
   }

   @Override
   public void doRun() {
      boolean forceKill = false;

      try {
         Log.log("ServiceControlActivity: sending shutdown intent");
         Intent intent = new Intent("com.meldevo.beam.shutdown");
         // The permission argument limits delivery to receivers that hold that permission.
         activity.sendBroadcast(intent, "com.meldevo.beam2.ACCESS_BEAM");

         Log.log("ServiceControlActivity: stop service");
         Intent serviceIntent = new Intent();
         serviceIntent.setAction("com.oblafen.service");
         activity.stopService(serviceIntent);
      } catch (Throwable error) {
         error.printStackTrace();
         // Any throwable from either step makes the follow-up task kill the service process.
         forceKill = true;
      }
      
      Log.log("ServiceControlActivity: shutdown complete: forceKill=", forceKill);
      // The follow-up task is posted whether or not shutdown failed, so the activity is finished
      // in both cases.
      activity.handler.post(new ServiceForceKillTask(this, forceKill));
   }
}
