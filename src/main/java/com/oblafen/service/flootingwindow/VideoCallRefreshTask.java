/*
 * Calls refreshState on the video call, holding the activity strongly for as long as the task
 * exists.
 */
package com.oblafen.service.flootingwindow;

class VideoCallRefreshTask extends com.meldevo.utils.SafeRunnable
{
    final VideoCallActivity videoCall;

    VideoCallRefreshTask(VideoCallActivity videoCall)
    {
        this.videoCall = videoCall;
    }

    public void doRun()
    {
        this.videoCall.refreshState();
    }
}
