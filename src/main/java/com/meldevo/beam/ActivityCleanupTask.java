/*
 * Calls refreshSwitchCallArea on a VideoCallActivity held only through a weak reference, so a
 * queued task neither keeps the activity alive nor touches it once it has been collected.
 */
package com.meldevo.beam;

import com.meldevo.utils.SafeRunnable;

import java.lang.ref.WeakReference;

class ActivityCleanupTask extends SafeRunnable {
    private final WeakReference activityRef;

    public ActivityCleanupTask(VideoCallActivity videocallactivity) {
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
            videocallactivity.refreshSwitchCallArea();
            return;
        }
    }
}
