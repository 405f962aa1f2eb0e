/*
 * A dialog button handler that closes the dialog and then rejects the pending video offer on the
 * video call screen.
 */
package com.meldevo.beam;

import android.content.DialogInterface;

class CancelCallDialogListener implements DialogInterface.OnClickListener {
    final VideoCallActivity activity;
    CancelCallDialogListener(VideoCallActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
      dialog.dismiss();
      activity.rejectVideoOffer();
    }
  }
