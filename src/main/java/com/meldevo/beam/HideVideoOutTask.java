/*
 * Hides the remote video view; releaseVideo runs it on the current activity's UI thread after
 * releasing that view.
 */
package com.meldevo.beam;

import android.view.View;

import com.meldevo.utils.SafeRunnable;

class HideVideoOutTask extends SafeRunnable {
    final HDVideoCallHandler handler;

    HideVideoOutTask(final HDVideoCallHandler handler) {
        this.handler = handler;
    }

    @Override
    public void doRun() {
        handler.videoOut.setVisibility(View.GONE);
    }
}
