/*
 * Refreshes a weakly referenced VideoCallActivity's pending views after an audio route change, and
 * does nothing once the activity is collected.
 */
package com.meldevo.beam;

import com.meldevo.utils.SafeRunnable;

import java.lang.ref.WeakReference;

class SpeakerRouteTask extends SafeRunnable {
    private final int route;
    private final WeakReference activityRef;

    public SpeakerRouteTask(int route, VideoCallActivity videocallactivity) {
        this.route = route;
        activityRef = new WeakReference(videocallactivity);
    }

    @Override
    public void doRun() {
        if (activityRef == null)
            return;
        VideoCallActivity videocallactivity = (VideoCallActivity)activityRef.get();
        if (videocallactivity == null)
            return;
        // Only route 1 keeps waitingVisible as the first argument; every other route passes false,
        // while the second argument is always true.
        if (route == 1)
            videocallactivity.refreshPendingViews(videocallactivity.waitingVisible, true);
        else
            videocallactivity.refreshPendingViews(false, true);
    }
}
