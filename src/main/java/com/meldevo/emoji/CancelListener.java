/*
 * Handles the incoming share dialog being cancelled without a button by declining the share, the
 * same as the decline button does.
 */
package com.meldevo.emoji;

import android.content.DialogInterface;

class CancelListener implements DialogInterface.OnCancelListener {
    final VideoShareHandler videoShare;

    CancelListener(VideoShareHandler videoShare) {
        this.videoShare = videoShare;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        videoShare.declineIncomingShare();
    }
}
