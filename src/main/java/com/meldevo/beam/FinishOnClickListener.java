/*
 * Cancels the clicked dialog and then finishes SubmitLogCatActivity, closing the screen as well as
 * the dialog.
 */
package com.meldevo.beam;

import android.content.DialogInterface;

class FinishOnClickListener implements DialogInterface.OnClickListener {
   final SubmitLogCatActivity activity;

   FinishOnClickListener(SubmitLogCatActivity activity) {
      this.activity = activity;
   }
  @Override
  public void onClick(DialogInterface dialog, int which) {
     dialog.cancel();
     activity.finish();
  }
}
