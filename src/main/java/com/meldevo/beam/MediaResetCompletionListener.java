/*
 * On playback completion, restores the play button image and resets the fragment's playPosition to
 * 0.
 */
package com.meldevo.beam;

import android.media.MediaPlayer;

class MediaResetCompletionListener implements MediaPlayer.OnCompletionListener {
    
    MediaPreviewFragment owner;
    
    MediaResetCompletionListener(MediaPreviewFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        owner.audioPlayButton.setImageResource(R.drawable.audio_recorder_preview_button);
        owner.playPosition = 0;
    }
}
