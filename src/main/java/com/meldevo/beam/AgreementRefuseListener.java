/*
 * Handles the refuse button of the agreement dialog by dismissing the dialog and then calling
 * declineAgreement on the UserAgreementActivity given at construction.
 */
package com.meldevo.beam;

import android.content.DialogInterface;

class AgreementRefuseListener implements DialogInterface.OnClickListener {

  final UserAgreementActivity activity;

   AgreementRefuseListener(UserAgreementActivity activity) {
     this.activity = activity;
  }

  @Override
  public void onClick(DialogInterface dialog, int which) {
     dialog.dismiss();
     // Handle decline agreement
     activity.declineAgreement();
  }

}
