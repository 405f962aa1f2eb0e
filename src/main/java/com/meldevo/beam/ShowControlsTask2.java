/*
 * Posted task whose only work is calling showShareDialog on the fullscreen video activity it
 * holds.
 */
package com.meldevo.beam;

import com.meldevo.utils.SafeRunnable;

class ShowControlsTask2 extends SafeRunnable {
    final VideoCallFullscreenActivity activity;

    ShowControlsTask2(VideoCallFullscreenActivity videocallfullscreenactivity) {
        super();
        activity = videocallfullscreenactivity;
    }

    @Override
    public void doRun() {
        activity.showShareDialog();
    }
}
