/*
 * Posted when the incoming share stops while outgoing goes on; it runs onIncomingStopped to roll
 * the views back.
 */
package com.meldevo.emoji;

import com.meldevo.utils.SafeRunnable;

class EndedRunnable extends SafeRunnable {
    final VideoShareHandler videoShare;

    EndedRunnable(VideoShareHandler videoShare) {
        this.videoShare = videoShare;
    }

    @Override
    public void doRun() {
        videoShare.onIncomingStopped();
    }
}
