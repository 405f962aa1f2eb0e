/*
 * Handles the submit button of the confirmation dialog. When a response is required, it reports
 * code 0 with the typed text, or with an empty string when no PIN is asked for. It then always
 * dismisses the dialog and finishes the activity.
 */
package com.meldevo.beam;

import android.content.DialogInterface;
import android.widget.EditText;

class ConfirmationSubmitListener implements DialogInterface.OnClickListener {
   final UserAgreementConfirmationActivity activity;
   private final EditText inputField;

   public ConfirmationSubmitListener(UserAgreementConfirmationActivity activity,
         EditText editText) {
      this.activity = activity;
      inputField = editText;
   }

   @Override
   public void onClick(DialogInterface dialog, int which) {
      String authCode = "";
      if (activity.confirmation.isResponseRequired()) {
         authCode = inputField.getText().toString();
         // the entered text is only passed on when the confirmation asks for it
         if (!activity.confirmation.isPinRequired()) {
            authCode = "";
         }
         // When no response is required, nothing is reported, but the dialog still closes.
         activity.reportResult(0, authCode);
      }

      dialog.dismiss();
      activity.finish();
   }
}
