package com.meldevo.beam;

import com.meldevo.utils.SafeRunnable;

/**
 * Finishes the portrait call activity; this task is public.
 */
public class PortraitFinishTask extends SafeRunnable {
    final VideoCallPortraitActivity activity;

    public PortraitFinishTask(VideoCallPortraitActivity videocallportraitactivity) {
        super();
        activity = videocallportraitactivity;
    }

    @Override
    public void doRun() {
        activity.finish();
    }
}
