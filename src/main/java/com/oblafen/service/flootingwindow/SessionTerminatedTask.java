/*
 * Reacts to the end of a session on a weakly held VideoCallActivity by choosing which overlay to
 * show, or by dismissing the video.
 */
package com.oblafen.service.flootingwindow;

import com.meldevo.beam.R;
import com.meldevo.portal.controllers.UIController;
import com.meldevo.utils.Log;

import java.lang.ref.WeakReference;

class SessionTerminatedTask extends com.meldevo.utils.SafeRunnable
{
    private final int responseCode;
    private final WeakReference<VideoCallActivity> videoCallRef;


    SessionTerminatedTask(int responseCode, VideoCallActivity videoCall)
    {
        this.responseCode = responseCode;
        this.videoCallRef = new WeakReference(videoCall);
    }

    public void doRun()
    {
        Log.log(new Object[] { "VideoCallActivity: OnSessionTerminatedTask: response code :", Integer.valueOf(this.responseCode) });
        VideoCallActivity videoCall = this.videoCallRef.get();
        if (videoCall == null){
            return;
        }

        // Example: with sessionEnded false, callDurationActive true and responseCode 0, this test
        // fails. The method then falls through to the pending-fullscreen check.
        if ((videoCall.sessionEnded) || ((videoCall.callDurationActive) && (this.responseCode > 0)))
        {
            Log.log(new Object[] { "VideoCallActivity: OnSessionTerminatedTask: log1" });
            // While sharing the screen, the no-answer overlay shows for 10 s and a share-failed
            // message is also queued through UIController.
            if (videoCall.sharingScreen)
            {
                Log.log(new Object[] { "VideoCallActivity: OnSessionTerminatedTask: log2" });
                videoCall.showOverlay(videoCall.activity.getString(R.string.video_call_fullscreen_no_answer), true, 10000L);
                UIController.postPendingTask(videoCall.activity.getString(R.string.video_call_fullscreen_share_failed), true, false);
                return;
            }


            Log.log(new Object[] { "VideoCallActivity: OnSessionTerminatedTask: log3" });
            videoCall.showOverlay(videoCall.activity.getString(R.string.video_call_fullscreen_no_answer), true, 10000L);
            return;
        }

        Log.log(new Object[] { "VideoCallActivity: OnSessionTerminatedTask: log6" });
        // A pending fullscreen request dismisses the video; otherwise the activity's messageView
        // overlay is shown for 2500 ms.
        if (videoCall.fullscreenPending)
        {
            Log.log(new Object[] { "VideoCallActivity: OnSessionTerminatedTask: log7" });
            videoCall.dismissVideo(true);
            return;
        }

        Log.log(new Object[] { "VideoCallActivity: OnSessionTerminatedTask: log8" });
        videoCall.showOverlay(videoCall.messageView, true, 2500L);
    }
}
