/*
 * Triggers refreshState on a VideoCallActivity reached through a weak reference; if the activity
 * has already been collected the run does nothing, so a late run has no effect.
 */
package com.meldevo.beam;

import com.meldevo.utils.SafeRunnable;

import java.lang.ref.WeakReference;

class ActivityRefreshTask extends SafeRunnable {
    private final WeakReference activityRef;

    public ActivityRefreshTask(VideoCallActivity videocallactivity) {
        activityRef = new WeakReference(videocallactivity);
    }

    @Override
    public void doRun() {
        if (activityRef == null)
            return;
        VideoCallActivity videocallactivity = (VideoCallActivity)activityRef.get();
        if (videocallactivity == null)
        {
            return;
        } else
        {
            videocallactivity.refreshState();
            return;
        }
    }
}
