/*
 * Handles the end of a VideoCallActivity session through a weak reference, logging the response
 * code first even when the activity is gone. Depending on flags read at run time, it shows a
 * no-answer terminated view, finishes with a result, or shows the activity's ended text.
 */
package com.meldevo.beam;

import com.meldevo.portal.controllers.UIController;
import com.meldevo.utils.Log;
import com.meldevo.utils.SafeRunnable;

import java.lang.ref.WeakReference;

class SessionTerminatedTask extends SafeRunnable {
    private final int responseCode;
    private final WeakReference activityRef;

    SessionTerminatedTask(int responseCode, VideoCallActivity videocallactivity) {
        this.responseCode = responseCode;
        activityRef = new WeakReference(videocallactivity);
    }

    @Override
    public void doRun() {
        Log.log("VideoCallActivity: OnSessionTerminatedTask: response code :", Integer.valueOf(responseCode));
        if (activityRef == null)
            return;
        VideoCallActivity videocallactivity = (VideoCallActivity)activityRef.get();
        if (videocallactivity == null)
            return;
        // Because && binds before ||, awaitingSessionConnect alone selects the no-answer path,
        // while createSessionRequested also needs a response code above 0; code 0 with only
        // createSessionRequested set falls to the else branch.
        if (videocallactivity.awaitingSessionConnect || videocallactivity.createSessionRequested && responseCode > 0) {
            Log.log(new Object[] {
                "VideoCallActivity: OnSessionTerminatedTask: log1"
            });
            // Both no-answer branches pass 10000L; with native integration, a pending share-failed
            // message is also posted through UIController.
            if (videocallactivity.nativeIntegration) {
                Log.log(new Object[] {
                    "VideoCallActivity: OnSessionTerminatedTask: log2"
                });
                videocallactivity.showVideoTerminatedUI(videocallactivity.getString(R.string.video_call_fullscreen_no_answer), true, 10000L);
                UIController.postPendingTask(videocallactivity.getString(R.string.video_call_fullscreen_share_failed), true, false);
            } else
            {
                Log.log(new Object[] {
                    "VideoCallActivity: OnSessionTerminatedTask: log3"
                });
                videocallactivity.showVideoTerminatedUI(videocallactivity.getString(R.string.video_call_fullscreen_no_answer), true, 10000L);
            }
        } else
        {
            Log.log(new Object[] {
                "VideoCallActivity: OnSessionTerminatedTask: log6"
            });
            if (videocallactivity.forResult)
            {
                Log.log(new Object[] {
                    "VideoCallActivity: OnSessionTerminatedTask: log7"
                });
                videocallactivity.finishWithResult(true);
            } else
            {
                Log.log(new Object[] {
                    "VideoCallActivity: OnSessionTerminatedTask: log8"
                });
                // The ordinary ended text gets 2500L instead of the 10000L used on the no-answer
                // path.
                videocallactivity.showVideoTerminatedUI(videocallactivity.endedText, true, 2500L);
            }
        }
    }
}
