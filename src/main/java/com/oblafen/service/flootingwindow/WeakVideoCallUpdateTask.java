/*
 * Updates the video overlay while the activity is still reachable; once the activity has been
 * collected, the run does nothing.
 */
package com.oblafen.service.flootingwindow;

import java.lang.ref.WeakReference;

class WeakVideoCallUpdateTask extends com.meldevo.utils.SafeRunnable
{
  private final WeakReference videoCallRef;

  public WeakVideoCallUpdateTask(VideoCallActivity videoCall)
  {
    this.videoCallRef = new WeakReference(videoCall);
  }

  public void doRun()
  {
    VideoCallActivity video = (VideoCallActivity)videoCallRef.get();
    if (video != null)
      video.updateVideoOverlay();
  }
}
