/*
 * Releases the activity's releaseHelper at most once. The finally block drops the reference even
 * when release throws, so every later run returns at once. A collected activity is skipped but
 * still uses up the single run.
 */
package com.oblafen.service.flootingwindow;

import java.lang.ref.WeakReference;

public class WeakVideoCallReleaseTask extends com.meldevo.utils.SafeRunnable
{
  private WeakReference videoCallRef;

  public WeakVideoCallReleaseTask(VideoCallActivity videoCall)
  {
    videoCallRef = new WeakReference(videoCall);
  }

  public void doRun()
  {
    if (videoCallRef == null){
        return;

    }

    VideoCallActivity video;

    try {
        video = (VideoCallActivity)videoCallRef.get();
        if (video != null) {
            video.releaseHelper.release();
        }
    }finally {
        videoCallRef = null;
    }
  }
}
