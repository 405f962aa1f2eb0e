/*
 * Reacts to the end of a fullscreen video session for the activity. It chooses between a no-answer
 * ended state, finishing with a result, and the activity's ordinary ended message. The choice
 * depends on flags read from the activity when the task runs and on the response code captured at
 * construction.
 */
package com.meldevo.beam;

import com.meldevo.portal.controllers.UIController;
import com.meldevo.utils.Log;
import com.meldevo.utils.SafeRunnable;

class FullscreenSessionTerminatedTask extends SafeRunnable {
    final VideoCallFullscreenActivity activity;
    private final int responseCode;

    FullscreenSessionTerminatedTask(VideoCallFullscreenActivity videocallfullscreenactivity, int code) {
        super();
        activity = videocallfullscreenactivity;
        responseCode = code;
    }

    @Override
    public void doRun() {
        Log.log("VideoCallFullscreenActivity: OnSessionTerminatedTask: response code :", Integer.valueOf(responseCode));
        // && binds tighter than ||, so sessionJustCreated alone is enough, while createSession
        // also needs a positive code; with sessionJustCreated false, createSession true and code
        // 0, the else branch runs.
        if (activity.sessionJustCreated || activity.createSession && responseCode > 0) {
            Log.log(new Object[] {
                "VideoCallFullscreenActivity: OnSessionTerminatedTask: log1"
            });
            // With native integration, a pending share-failed message is also posted through
            // UIController after the no-answer state is shown; otherwise only the no-answer state
            // appears.
            if (activity.isNativeIntegration) {
                Log.log(new Object[] {
                    "VideoCallFullscreenActivity: OnSessionTerminatedTask: log2"
                });
                activity.showEndedState(activity.getString(R.string.video_call_fullscreen_no_answer));
                UIController.postPendingTask(activity.getString(R.string.video_call_fullscreen_share_failed), true, false);
            } else
            {
                Log.log(new Object[] {
                    "VideoCallFullscreenActivity: OnSessionTerminatedTask: log3"
                });
                activity.showEndedState(activity.getString(R.string.video_call_fullscreen_no_answer));
            }
        } else
        {
            Log.log(new Object[] {
                "VideoCallFullscreenActivity: OnSessionTerminatedTask: log6"
            });
            if (activity.isForResult)
            {
                Log.log(new Object[] {
                    "VideoCallFullscreenActivity: OnSessionTerminatedTask: log7"
                });
                activity.finishWithResult(true);
            } else
            {
                Log.log(new Object[] {
                    "VideoCallFullscreenActivity: OnSessionTerminatedTask: log8"
                });
                activity.showEndedState(activity.endedMessage);
            }
        }
    }
}
