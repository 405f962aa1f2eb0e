/*
 * Handles the settings button of the agreement dialog. It cancels the dialog, finishes
 * UserAgreementActivity with false, and opens the service settings screen through an implicit
 * intent action.
 */
package com.meldevo.beam;

import android.content.DialogInterface;
import android.content.Intent;

class AgreementSettingsListener implements DialogInterface.OnClickListener {

   final UserAgreementActivity activity;

   AgreementSettingsListener(UserAgreementActivity activity) {
      this.activity = activity;
   }

   @Override
   public void onClick(DialogInterface dialog, int id) {
      dialog.cancel();
      activity.finishActivity(false);
      Intent intent = new Intent(
            "com.meldevo.beam.IMS_SERVICE_SETTINGS");
      intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
      // The KILL_SERVER flag is passed as true to whichever component handles this action.
      intent.putExtra("KILL_SERVER", true);
      activity.startActivity(intent);
   }
}
