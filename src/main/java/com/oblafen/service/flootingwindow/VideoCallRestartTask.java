/*
 * Like VideoCallRefreshTask, it holds the activity strongly and calls refreshState on each run.
 */
package com.oblafen.service.flootingwindow;

class VideoCallRestartTask extends com.meldevo.utils.SafeRunnable
{
    final VideoCallActivity videoCall;

    VideoCallRestartTask(VideoCallActivity videoCall)
    {
        this.videoCall = videoCall;
    }

    public void doRun()
    {
        videoCall.refreshState();
    }
}
