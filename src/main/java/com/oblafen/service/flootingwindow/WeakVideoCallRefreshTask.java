/*
 * Calls refreshState only while the activity is still reachable; the weak reference keeps a queued
 * task from holding the activity in memory.
 */
package com.oblafen.service.flootingwindow;

import java.lang.ref.WeakReference;

class WeakVideoCallRefreshTask extends com.meldevo.utils.SafeRunnable
{
  private final WeakReference videoCallRef;

  public WeakVideoCallRefreshTask(VideoCallActivity videoCall)
  {
      videoCallRef = new WeakReference(videoCall);
  }

  public void doRun()
  {
      VideoCallActivity video = (VideoCallActivity)videoCallRef.get();
      if (video != null)
          video.refreshState();

  }
}
