/*
 * Runs after the log upload. It cancels the activity's progress dialog, which must be set, then
 * shows the error dialog when errorResult is true and the success dialog otherwise.
 */
package com.meldevo.beam;

import com.meldevo.utils.SafeRunnable;

class LogUploadResultTask extends SafeRunnable {
   final LogUploadTask owner;
   final boolean errorResult;

   LogUploadResultTask(LogUploadTask owner, boolean errorResult) {
      this.owner = owner;
      this.errorResult = errorResult;
   }

   @Override
   public void doRun() {
      owner.activity.progressDialog.cancel();
      if (errorResult) {
         owner.activity.showErrorDialog();
      } else {
         owner.activity.showSuccessDialog();
      }
   }
}
