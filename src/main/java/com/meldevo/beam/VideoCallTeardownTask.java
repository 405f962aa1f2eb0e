/*
 * Posted task that calls updateNetworkIssue(true) on the fullscreen activity, printing any
 * Throwable instead of letting it escape the run.
 */
package com.meldevo.beam;

import com.meldevo.utils.SafeRunnable;

class VideoCallTeardownTask extends SafeRunnable {
    final VideoCallFullscreenActivity activity;

    VideoCallTeardownTask(VideoCallFullscreenActivity videocallfullscreenactivity) {
        super();
        activity = videocallfullscreenactivity;
    }

    @Override
    public void doRun() {
    	try {
    		activity.updateNetworkIssue(true);
		} catch(Throwable ex) {
			ex.printStackTrace();
		}
    }
}
