/*
 * Positive-button handler for the incoming share dialog: it dismisses the dialog first, then has
 * the handler accept the incoming video share.
 */
package com.meldevo.emoji;

import android.content.DialogInterface;

class AcceptClickListener implements DialogInterface.OnClickListener {
    final VideoShareHandler videoShare;

    AcceptClickListener(VideoShareHandler videoShare) {
        this.videoShare = videoShare;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // handle accept
        dialog.dismiss();
        videoShare.acceptIncomingShare();
    }
}
