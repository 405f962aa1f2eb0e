/*
 * Dismisses AudioRecorderActivity's progress dialog when one is set and then clears the field, so
 * a second run or a run with no dialog does nothing.
 */
package com.meldevo.beam;

import com.meldevo.utils.SafeRunnable;

class DismissProgressTask extends SafeRunnable {
   final AudioRecorderActivity activity;
   
   DismissProgressTask(AudioRecorderActivity activity) {
      this.activity = activity;
   }

      @Override
      public void doRun() {
      if (activity.progressDialog != null) {
         activity.progressDialog.dismiss();
         activity.progressDialog = null;
      }
   }
}
