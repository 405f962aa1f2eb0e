/*
 * Handles the positive button of the agreement dialog. It dismisses the dialog, then finishes
 * UserAgreementActivity with true when the message type is 4, and otherwise accepts the agreement.
 */
package com.meldevo.beam;

import android.content.DialogInterface;

class AgreementAcceptListener implements DialogInterface.OnClickListener {
  final UserAgreementActivity activity;

  AgreementAcceptListener(UserAgreementActivity activity) {
     this.activity = activity;
  }

  @Override
  public void onClick(DialogInterface dialog, int which) {
     dialog.dismiss();
     if (activity.endUserMessage.type == 4) {
        // Handle service control
        activity.finishActivity(true);
     } else {
        activity.acceptAgreement();
     }
  }
}
