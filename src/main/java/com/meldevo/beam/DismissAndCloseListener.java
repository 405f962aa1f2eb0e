/*
 * Dialog button listener that dismisses the dialog before calling acceptVideoOffer on the
 * fullscreen video activity, so the dialog is gone before the offer is handled.
 */
package com.meldevo.beam;

import android.content.DialogInterface;

class DismissAndCloseListener implements android.content.DialogInterface.OnClickListener {
    final VideoCallFullscreenActivity activity;

    DismissAndCloseListener(VideoCallFullscreenActivity videocallfullscreenactivity) {
        activity = videocallfullscreenactivity;
    }

    @Override
    public void onClick(DialogInterface dialoginterface, int which) {
        dialoginterface.dismiss();
        activity.acceptVideoOffer();
    }
}
