/*
 * A dialog button handler that dismisses the dialog and then restarts the video acceptance flow on
 * the video call screen.
 */
package com.meldevo.beam;

import android.content.DialogInterface;

class EndCallDialogListener implements DialogInterface.OnClickListener{
    final VideoCallActivity activity;
    EndCallDialogListener(VideoCallActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
      dialog.dismiss();
      activity.restartAcceptVideo();
    }
  }
