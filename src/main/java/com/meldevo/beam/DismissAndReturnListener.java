/*
 * Dialog button listener that dismisses the dialog before calling rejectVideoOffer on the
 * fullscreen video activity, so the dialog is gone before the offer is handled.
 */
package com.meldevo.beam;

import android.content.DialogInterface;

class DismissAndReturnListener implements android.content.DialogInterface.OnClickListener {
    final VideoCallFullscreenActivity activity;

    DismissAndReturnListener(VideoCallFullscreenActivity videocallfullscreenactivity) {
        activity = videocallfullscreenactivity;
    }

    @Override
    public void onClick(DialogInterface dialoginterface, int which) {
        dialoginterface.dismiss();
        activity.rejectVideoOffer();
    }
}
