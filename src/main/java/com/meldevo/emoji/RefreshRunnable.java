/*
 * Posted by listener callbacks and requestRefresh so that refreshCallState runs through the
 * handler.
 */
package com.meldevo.emoji;

import com.meldevo.utils.SafeRunnable;

class RefreshRunnable extends SafeRunnable {

    final VideoShareHandler videoShare;

    RefreshRunnable(VideoShareHandler videoShare) {
        this.videoShare = videoShare;
    }

    @Override
    public void doRun() {
        videoShare.refreshCallState();
    }
}
