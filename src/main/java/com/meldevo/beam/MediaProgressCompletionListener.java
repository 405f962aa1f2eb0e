/*
 * On playback completion, sets the owning fragment's audio seek bar progress to 100.
 */
package com.meldevo.beam;

import android.media.MediaPlayer;

class MediaProgressCompletionListener implements MediaPlayer.OnCompletionListener {
    
    MediaPreviewFragment owner;
    
    MediaProgressCompletionListener(MediaPreviewFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        owner.audioSeekBar.setProgress(100);
    }
}
