/*
 * Finishes a video call activity that is held only weakly, so a task still waiting in a queue
 * never keeps a destroyed activity alive.
 */
package com.meldevo.beam;

import java.lang.ref.WeakReference;

import com.meldevo.utils.SafeRunnable;

public class ActivityFinishTask extends SafeRunnable {
    private WeakReference activityRef;

    public ActivityFinishTask(VideoCallActivity activity) {
        activityRef = new WeakReference<VideoCallActivity>(activity);
    }

    @Override
    public void doRun() {
        if (activityRef != null) {
            try {
                VideoCallActivity activity = (VideoCallActivity) activityRef.get();
                if (activity != null) {
                    activity.finish();
                }
            } finally {
                // The reference is cleared in finally, so a second run does nothing even if finish
                // threw.
                activityRef = null;
            }
        }
    }
}
