/*
 * Posted task that simply finishes the VideoCallPortraitActivity it holds strongly.
 */
package com.meldevo.beam;

import com.meldevo.utils.SafeRunnable;

public class PortraitFinishTask extends SafeRunnable {
    final VideoCallPortraitActivity activity;

    public PortraitFinishTask(VideoCallPortraitActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void doRun() {
        activity.finish();
    }
}
