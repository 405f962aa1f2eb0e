/*
 * Cancels the clicked dialog but leaves SubmitLogCatActivity running, unlike
 * FinishOnClickListener, which also finishes it.
 */
package com.meldevo.beam;

import android.content.DialogInterface;

class CancelOnClickListener implements DialogInterface.OnClickListener {
   final SubmitLogCatActivity activity;

   CancelOnClickListener(SubmitLogCatActivity activity) {
      this.activity = activity;
   }

   @Override
   public void onClick(DialogInterface dialog, int which) {
      dialog.cancel();
   }
}
