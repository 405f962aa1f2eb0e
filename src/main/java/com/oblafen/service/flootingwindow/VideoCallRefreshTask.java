package com.oblafen.service.flootingwindow;

/**
 * Refreshes the activity state through a strong reference, unlike WeakVideoCallRefreshTask.
 */
class VideoCallRefreshTask extends com.meldevo.utils.SafeRunnable
{
    final VideoCallActivity videoCall;

    VideoCallRefreshTask(VideoCallActivity paramVideoCallActivity)
    {
        this.videoCall = paramVideoCallActivity;
    }

    public void doRun()
    {
        this.videoCall.refreshState();
    }
}
