/*
 * When playback completes, sets the recorder screen's seek bar to 100, overriding the last value
 * the progress timer wrote.
 */
package com.meldevo.beam;

import android.media.MediaPlayer;

class MediaCompletionListener implements MediaPlayer.OnCompletionListener {
  final AudioRecorderActivity activity;
  
  MediaCompletionListener(AudioRecorderActivity activity) {
    this.activity = activity;
  }
  
  @Override
  public void onCompletion(MediaPlayer mp) {
    activity.seekBar.setProgress(100);
  }
}
