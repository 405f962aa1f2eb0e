/*
 * Handles the skip button by reporting result code 1 with an empty string to
 * UserAgreementConfirmationActivity, then dismissing the dialog and finishing the activity.
 */
package com.meldevo.beam;

import android.content.DialogInterface;

class ConfirmationSkipListener implements DialogInterface.OnClickListener {
   final UserAgreementConfirmationActivity activity;

   public ConfirmationSkipListener(UserAgreementConfirmationActivity activity) {
      this.activity = activity;
   }

   @Override
   public void onClick(DialogInterface dialog, int which) {
      activity.reportResult(1, "");
      dialog.dismiss();
      activity.finish();
   }
}
