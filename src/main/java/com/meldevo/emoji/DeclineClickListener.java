/*
 * Negative-button handler for the incoming share dialog: it dismisses the dialog, then has the
 * handler reject the incoming video share.
 */
package com.meldevo.emoji;

import android.content.DialogInterface;

class DeclineClickListener implements DialogInterface.OnClickListener {
    final VideoShareHandler videoShare;

    DeclineClickListener(VideoShareHandler videoShare) {
        this.videoShare = videoShare;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        videoShare.declineIncomingShare();
    }
}
