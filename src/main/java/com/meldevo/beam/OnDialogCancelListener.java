/*
 * Cancel listener that sends a cancelled dialog, for example one closed with the back key, through
 * the activity's dismissSecondaryDialog.
 */
package com.meldevo.beam;

import android.content.DialogInterface;

class OnDialogCancelListener implements android.content.DialogInterface.OnCancelListener {
    final VideoCallFullscreenActivity activity;

    OnDialogCancelListener(VideoCallFullscreenActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        activity.dismissSecondaryDialog();
    }
}
