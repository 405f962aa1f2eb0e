/*
 * Polls the call state on each timer tick while the activity is reachable, and cancels itself once
 * the activity is collected. Throwables are caught so the Timer thread keeps running.
 */
package com.oblafen.service.flootingwindow;

import java.lang.ref.WeakReference;
import java.util.TimerTask;

final class WeakVideoCallTimerTask extends TimerTask
{
  private final WeakReference videoCallRef;

  public WeakVideoCallTimerTask(VideoCallActivity videoCall)
  {
    this.videoCallRef = new WeakReference(videoCall);
  }

  public void run()
  {
    try {
      VideoCallActivity video = (VideoCallActivity)videoCallRef.get();
      if (video != null)
        video.pollCallState();
      else
        cancel();

    }catch (Throwable t){
        t.printStackTrace();
    }
  }
}
