/*
 * Drives a playback seek bar. On each tick it maps the media player's current position through
 * getPlayingProgress, and when the countdown ends it pauses playback if still playing.
 */
package com.meldevo.beam;

import android.os.CountDownTimer;

class ProgressTimer extends CountDownTimer {
    final AudioRecorderDialog player;

    ProgressTimer(AudioRecorderDialog audioRecorderDialog, long time, long interval) {
        super(time, interval);

        player = audioRecorderDialog;
    }

    @Override
    public void onTick(long millisUntilFinished) {
        player.seekBar.setProgress(player.getPlayingProgress(player.mediaPlayer.getCurrentPosition()));
    }

    @Override
    public void onFinish() {
        if (player.mediaPlayer.isPlaying()) {
            player.pausePlayback();
        }

    }
}
