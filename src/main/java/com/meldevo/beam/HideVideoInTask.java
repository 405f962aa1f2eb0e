/*
 * Hides the camera preview view; releaseVideo posts it to that view after detaching it.
 */
package com.meldevo.beam;

import android.view.View;

import com.meldevo.utils.SafeRunnable;

class HideVideoInTask extends SafeRunnable {

    final HDVideoCallHandler handler;

    HideVideoInTask(final HDVideoCallHandler handler) {
        this.handler = handler;
    }

    @Override
    public void doRun() {
        handler.miniVideoIn.setVisibility(View.GONE);
    }
}
