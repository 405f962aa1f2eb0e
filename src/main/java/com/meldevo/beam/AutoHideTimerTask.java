/*
 * A timer task that starts session creation on the video call screen. Exceptions are printed and
 * do not escape the timer thread.
 */
package com.meldevo.beam;

import java.util.TimerTask;

class AutoHideTimerTask extends TimerTask {
  final VideoCallActivity activity;
  AutoHideTimerTask(VideoCallActivity activity) {
    this.activity = activity;
  }
  
  @Override
  public void run() {
    try {
      activity.createSession();
    } catch (Exception e) {
      e.printStackTrace();
    }
  }
}
