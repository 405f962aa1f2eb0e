/*
 * Timer task that asks a weakly referenced VideoCallActivity to end the call through
 * postFinishCall(true).
 */
package com.meldevo.beam;

import java.lang.ref.WeakReference;
import java.util.TimerTask;

final class VideoCallTimeoutTask extends TimerTask {
    private final WeakReference activityRef;

    public VideoCallTimeoutTask(VideoCallActivity videocallactivity) {
        activityRef = new WeakReference(videocallactivity);
    }

    @Override
    public void run() {
        try {
        	if (activityRef == null)
				return;
			VideoCallActivity videocallactivity = (VideoCallActivity)activityRef.get();
			if (videocallactivity == null) {
				// Once the activity is collected, the task cancels itself, so a repeating timer no
				// longer runs it.
				cancel();
				return;
			}
			videocallactivity.postFinishCall(true);
		} catch(Throwable ex) {
			ex.printStackTrace();
		}
    }
}
