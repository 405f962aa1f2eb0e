/*
 * Posted when an incoming invitation arrives; it runs handleIncomingShare, which either
 * auto-accepts or shows the dialog.
 */
package com.meldevo.emoji;

import com.meldevo.utils.SafeRunnable;

class IncomingShareRunnable extends SafeRunnable {
    final VideoShareHandler videoShare;

    IncomingShareRunnable(VideoShareHandler videoShare) {
        this.videoShare = videoShare;
    }

    @Override
    public void doRun() {
        videoShare.handleIncomingShare();
    }
}
