/*
 * A button handler that only dismisses its dialog. The activity passed in is kept, but the click
 * does not use it.
 */
package com.meldevo.beam;

import android.content.DialogInterface;

class DismissDialogListener2 implements DialogInterface.OnClickListener {
  final VideoCallActivity activity;
  
  DismissDialogListener2(VideoCallActivity activity) {
    this.activity = activity;
  }
  
  @Override
  public void onClick(DialogInterface dialog, int which) {
    dialog.dismiss();
  }
}
