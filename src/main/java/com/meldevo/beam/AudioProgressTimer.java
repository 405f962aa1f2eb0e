/*
 * A countdown that keeps the recorder screen's seek bar in step with playback. On every tick, and
 * once more when the countdown ends, it converts the player's current position through
 * getPlayingProgress.
 */
package com.meldevo.beam;

import android.os.CountDownTimer;

class AudioProgressTimer extends CountDownTimer{
  final AudioRecorderActivity activity;
  AudioProgressTimer(AudioRecorderActivity activity, long millisInFuture, long countDownInterval) {
    super(millisInFuture, countDownInterval);
    this.activity = activity;
  }

  @Override
  public void onTick(long millisUntilFinished) {
      activity.seekBar.setProgress(activity.getPlayingProgress(activity.mediaPlayer.getCurrentPosition()));
  }

  @Override
  public void onFinish() {
    activity.seekBar.setProgress(activity.getPlayingProgress(activity.mediaPlayer.getCurrentPosition()));
  }
}
