/*
 * Switches the enriched call preview to audio mode and shows the file's name. It then prepares a
 * MediaPlayer for that path but does not start playback.
 */
package com.meldevo.beam;

import android.media.MediaPlayer;
import android.view.View;

import com.meldevo.utils.Log;

import java.io.File;

class PlayAudioRunnable implements Runnable {
    final DisplayEnrichedInfoRunnable outer;
    final String path;
    PlayAudioRunnable(DisplayEnrichedInfoRunnable outer, String path) {
        this.outer = outer;
        this.path = path;
    }
    @Override
    public void run() {
        outer.activity.previewAudio.setVisibility(View.VISIBLE);
        outer.activity.previewImage.setVisibility(View.GONE);
        
        final File file = new File(path);
        // Only the last path segment is shown, so "/x/voice.amr" gives "voice.amr".
        final String name = file.getName();
        outer.activity.previewAudio.setText(name);

        // Prepare the player
        try {
            // The new player is stored on the activity before setDataSource. After a failure the
            // activity still holds a player that was never prepared; the error is printed and
            // logged, not rethrown.
            outer.activity.player = new MediaPlayer();
            outer.activity.player.setDataSource(path);
            outer.activity.player.prepare();
        } catch (Throwable t) {
            t.printStackTrace();
            Log.logStackTrace(t, new String [] {
                    EnrichedCallNotificationActivity.TAG, "Could not open file " + path + " for playback."
                });
        }
    }
}
