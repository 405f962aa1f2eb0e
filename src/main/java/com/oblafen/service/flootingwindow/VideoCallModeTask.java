/*
 * Reapplies the video mode on a weakly held activity. Mode 1 keeps the activity's current
 * videoMode and any other mode switches video off; both pass true as the second argument. A
 * collected activity is skipped.
 */
package com.oblafen.service.flootingwindow;

import java.lang.ref.WeakReference;

class VideoCallModeTask extends com.meldevo.utils.SafeRunnable
{
    private final int mode;
    private final WeakReference<VideoCallActivity> videoCallRef;

    public VideoCallModeTask(int mode, VideoCallActivity videoCall)
    {
        this.mode = mode;
        this.videoCallRef = new WeakReference(videoCall);
    }

    public void doRun()
    {
        VideoCallActivity video = this.videoCallRef.get();
        if (video != null)
        {
            if (this.mode == 1)
            {
                video.setVideoMode(video.videoMode, true);
                return;
            }
            video.setVideoMode(false, true);
        }
    }
}
