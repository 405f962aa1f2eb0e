/*
 * Sends the report data through two reporter calls in turn and hands the outcome to
 * LogUploadResultTask. Each call is guarded separately, so a throw from the first does not stop
 * the second.
 */
package com.meldevo.beam;

import com.meldevo.utils.Log;
import com.meldevo.utils.SafeRunnable;

class LogUploadTask extends SafeRunnable {
   final SubmitLogCatActivity activity;

   LogUploadTask(SubmitLogCatActivity activity) {
      this.activity = activity;
   }

   @Override
   public void doRun() {
      
      // The result starts as an error and becomes success only if postToMantis returns normally.
      boolean errorResult = true;

      // first upload to Mantis; only its outcome decides the result
      try {
         activity.reporter.postToMantis(activity.reportData);
         Log.logDebug("SubmitLogCatActivity: uploaded to Mantis");
         errorResult = false;
      } catch (Throwable error) {
         error.printStackTrace();
      }
      
      // then upload to CAP
      try {
         activity.reporter.postToCap(activity.reportData);
         Log.logDebug("SubmitLogCatActivity: uploaded to CAP");
      } catch (Throwable error) {
         error.printStackTrace();
      }
      
      // The result task changes dialogs, so it is handed to the UI thread.
      activity.runOnUiThread(new LogUploadResultTask(this, errorResult));
   }
}
