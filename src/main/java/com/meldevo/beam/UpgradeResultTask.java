package com.meldevo.beam;

import android.content.Intent;

import com.meldevo.beam.app.BeamApp;
import com.meldevo.utils.Log;
import com.meldevo.utils.SafeRunnable;

/**
 * Exits the app after a cancelled download, otherwise starts the installation intent.
 */
class UpgradeResultTask extends SafeRunnable {
   final UpgradeActivity activity;

   private final boolean finishAfter;
   private final Intent intent;

   public UpgradeResultTask(UpgradeActivity activity, boolean finishAfter,
         Intent intent) {
      this.activity = activity;
      this.finishAfter = finishAfter;
      this.intent = intent;
   }

   @Override
   public void doRun() {
      if (finishAfter) {
         // Do shutdown

         Log.log("UpgradeActivity: triggerCancel: finish");
         BeamApp
               .exitApp(activity);
         activity.finish();
      } else {
         // Take user to installer
         activity.startActivity(intent);
      }
   }
}
