/*
 * Runs initUnholdSession and then refreshState on a weakly referenced VideoCallActivity, and does
 * nothing once the activity is collected.
 */
package com.meldevo.beam;

import com.meldevo.utils.SafeRunnable;

import java.lang.ref.WeakReference;

class ActivityResetTask extends SafeRunnable {
    private final WeakReference activityRef;

    public ActivityResetTask(VideoCallActivity videocallactivity) {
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
            // refreshState runs after initUnholdSession, so it reflects whatever that call
            // changed.
            videocallactivity.initUnholdSession();
            videocallactivity.refreshState();
            return;
        }
    }
}
