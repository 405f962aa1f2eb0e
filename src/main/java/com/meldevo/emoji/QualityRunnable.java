/*
 * Posted on each call health change; it runs updateCallHealth with the changed flag set and prints
 * any failure instead of throwing it.
 */
package com.meldevo.emoji;

import com.meldevo.utils.SafeRunnable;

class QualityRunnable extends SafeRunnable {
    final VideoShareHandler videoShare;

    QualityRunnable(VideoShareHandler videoShare) {
        this.videoShare = videoShare;
    }

    @Override
    public void doRun() {
        try {
            videoShare.updateCallHealth(true);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }
}
