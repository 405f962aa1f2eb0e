package com.meldevo.beam.views;

import android.content.Context;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.meldevo.beam.R;
import com.meldevo.utils.Log;

import java.io.IOException;

/**
 * A voice note or other sound in a chat: a play button that plays the file and shows it is
 * playing. One player serves every row, so starting one note stops the other.
 */
public class AudioFiletransferView extends FiletransferView {

    public AudioFiletransferView(Context context) {
        super(context);
    }

    public AudioFiletransferView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void bind() {
        super.bind();
        ImageView play = (ImageView) findViewById(R.id.ft_audio_play);
        if (play != null) {
            play.setOnClickListener(this);
            play.setSelected(MyAudioPlayer.getInstance().isPlaying(entry.content));
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.ft_audio_play && entry != null && entry.content != null) {
            MyAudioPlayer.getInstance().toggle(entry.content);
            v.setSelected(MyAudioPlayer.getInstance().isPlaying(entry.content));
            return;
        }
        super.onClick(v);
    }

    /** The one player of voice notes shown in chats. */
    public static class MyAudioPlayer implements MediaPlayer.OnCompletionListener {
        private static MyAudioPlayer instance;

        private MediaPlayer player;
        private String playingPath;

        public static synchronized MyAudioPlayer getInstance() {
            if (instance == null) {
                instance = new MyAudioPlayer();
            }
            return instance;
        }

        public synchronized boolean isPlaying(String path) {
            return player != null && path != null && path.equals(playingPath);
        }

        /** Plays the file, or stops it when it is the one playing. */
        public synchronized void toggle(String path) {
            boolean wasPlaying = isPlaying(path);
            releaseAll();
            if (wasPlaying) {
                return;
            }
            try {
                player = new MediaPlayer();
                player.setDataSource(path);
                player.setOnCompletionListener(this);
                player.prepare();
                player.start();
                playingPath = path;
            } catch (IOException | RuntimeException e) {
                Log.logStackTrace(e, "AudioFiletransferView: cannot play ", path);
                releaseAll();
            }
        }

        public synchronized void releaseAll() {
            if (player != null) {
                player.release();
            }
            player = null;
            playingPath = null;
        }

        @Override
        public void onCompletion(MediaPlayer mp) {
            releaseAll();
        }
    }
}
