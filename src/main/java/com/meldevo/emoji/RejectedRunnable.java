/*
 * Posted when an outgoing invitation drops from pending to none; it runs onOutgoingRejected to
 * hide own video and notify the user.
 */
package com.meldevo.emoji;

import com.meldevo.utils.SafeRunnable;

class RejectedRunnable extends SafeRunnable {
    final VideoShareHandler videoShare;

    RejectedRunnable(VideoShareHandler videoShare) {
        this.videoShare = videoShare;
    }

    @Override
    public void doRun() {
        videoShare.onOutgoingRejected();
    }
}
