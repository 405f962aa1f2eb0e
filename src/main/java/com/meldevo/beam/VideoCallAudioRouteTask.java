/*
 * Refreshes the fullscreen activity's pending views for an audio route: route 1 passes the
 * activity's isVisibleState, any other route passes false, and the second argument is always true.
 */
package com.meldevo.beam;

import com.meldevo.utils.SafeRunnable;

class VideoCallAudioRouteTask extends SafeRunnable {
    final VideoCallFullscreenActivity activity;
    private final int route;

    VideoCallAudioRouteTask(VideoCallFullscreenActivity videocallfullscreenactivity, int route) {
        super();
        activity = videocallfullscreenactivity;
        this.route = route;
    }

    @Override
    public void doRun() {
        if (route == 1)
            activity.refreshPendingViews(activity.isVisibleState, true);
        else
            activity.refreshPendingViews(false, true);
    }
}
