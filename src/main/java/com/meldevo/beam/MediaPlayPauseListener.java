/*
 * Toggles audio preview playback. It pauses when a player exists and is playing; otherwise it
 * starts playing, including when no player exists yet.
 */
package com.meldevo.beam;

import android.view.View;

class MediaPlayPauseListener implements View.OnClickListener {
    
    MediaPreviewFragment owner;
    
    MediaPlayPauseListener(MediaPreviewFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View view) {
        owner.getView();

        if (owner.mediaPlayer != null && owner.mediaPlayer.isPlaying())
            owner.pausePlayingRecordAudio();
        else 
            owner.startPlayingRecordAudio();
    }
}
