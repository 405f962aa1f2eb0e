/*
 * Sets up the video call's layout with true. Any Throwable from setupLayout is printed and
 * swallowed, so nothing reaches the caller.
 */
package com.oblafen.service.flootingwindow;

class VideoCallStartTask extends com.meldevo.utils.SafeRunnable
{
    final VideoCallActivity videoCall;

    VideoCallStartTask(VideoCallActivity videoCall)
    {
        this.videoCall = videoCall;
    }

    public void doRun()
    {
        try
        {
            this.videoCall.setupLayout(true);
            return;
        }
        catch (Throwable t)
        {
            t.printStackTrace();
        }
    }
}
