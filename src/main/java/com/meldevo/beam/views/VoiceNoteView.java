package com.meldevo.beam.views;

import android.app.Activity;
import android.content.Context;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.meldevo.beam.R;
import com.meldevo.utils.Log;

import java.io.File;
import java.io.IOException;

/**
 * The voice note panel of a chat: record a note of up to MAX_SECONDS, listen to it, send it
 * through the bottom bar (as the audio recorder does) or throw it away. The play state is
 * 0 idle, 1 recording, 2 recorded, 3 playing.
 */
public class VoiceNoteView extends RelativeLayout implements View.OnClickListener {
    public static final int STATE_IDLE = 0;
    public static final int STATE_RECORDING = 1;
    public static final int STATE_RECORDED = 2;
    public static final int STATE_PLAYING = 3;
    static final int MAX_SECONDS = 60;

    private ChatBottomBarView bottomBar;
    private VoiceNoteProgressCircleView progressView;
    private TextView timeView;
    private MediaRecorder recorder;
    private MediaPlayer player;
    private File noteFile;
    private int playState = STATE_IDLE;
    private long startTime;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable ticker = new Runnable() {
        @Override
        public void run() {
            tick();
        }
    };

    public VoiceNoteView(Context context) {
        super(context);
    }

    public VoiceNoteView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setBottomBar(ChatBottomBarView bottomBar) {
        this.bottomBar = bottomBar;
    }

    /** Builds the panel's content and shows it idle. */
    public void init() {
        if (findViewById(R.id.voice_note_record) == null) {
            LayoutInflater.from(getContext()).inflate(R.layout.voice_note_view, this, true);
        }
        progressView = (VoiceNoteProgressCircleView) findViewById(R.id.voice_note_progress);
        if (progressView != null) {
            progressView.setVoiceNoteView(this);
        }
        timeView = (TextView) findViewById(R.id.voice_note_time);
        for (int id : new int[]{R.id.voice_note_record, R.id.voice_note_play, R.id.voice_note_send, R.id.voice_note_cancel}) {
            View v = findViewById(id);
            if (v != null) {
                v.setOnClickListener(this);
            }
        }
        reset();
    }

    public int getPlayState() {
        return playState;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.voice_note_record) {
            if (playState == STATE_RECORDING) {
                stopRecording();
            } else {
                startRecording();
            }
        } else if (id == R.id.voice_note_play) {
            if (playState == STATE_PLAYING) {
                stopPlaying();
            } else if (playState == STATE_RECORDED) {
                startPlaying();
            }
        } else if (id == R.id.voice_note_send) {
            send();
        } else if (id == R.id.voice_note_cancel) {
            cancelRecording();
        }
    }

    void startRecording() {
        releaseMedia();
        if (noteFile != null) {
            noteFile.delete();
            noteFile = null;
        }
        try {
            noteFile = File.createTempFile("voice_note_", ".amr", getContext().getCacheDir());
            recorder = new MediaRecorder();
            recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            recorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
            recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
            recorder.setMaxDuration(MAX_SECONDS * 1000);
            recorder.setOutputFile(noteFile.getAbsolutePath());
            recorder.prepare();
            recorder.start();
            setState(STATE_RECORDING);
        } catch (IOException | RuntimeException e) {
            Log.logStackTrace(e, "VoiceNoteView: cannot record");
            releaseMedia();
            if (noteFile != null) {
                noteFile.delete();
                noteFile = null;
            }
            reset();
        }
    }

    void stopRecording() {
        if (recorder != null) {
            try {
                recorder.stop();
            } catch (RuntimeException e) {
                Log.logStackTrace(e, "VoiceNoteView: stop");
            }
            recorder.release();
            recorder = null;
        }
        setState(noteFile != null ? STATE_RECORDED : STATE_IDLE);
    }

    void startPlaying() {
        try {
            player = new MediaPlayer();
            player.setDataSource(noteFile.getAbsolutePath());
            player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    stopPlaying();
                }
            });
            player.prepare();
            player.start();
            setState(STATE_PLAYING);
        } catch (IOException | RuntimeException e) {
            Log.logStackTrace(e, "VoiceNoteView: cannot play");
            stopPlaying();
        }
    }

    void stopPlaying() {
        if (player != null) {
            player.release();
            player = null;
        }
        setState(STATE_RECORDED);
    }

    /** Hands the recorded note to the bottom bar, which sends it like a recorded audio note. */
    void send() {
        if (playState == STATE_RECORDING) {
            stopRecording();
        }
        if (noteFile == null || bottomBar == null) {
            return;
        }
        stopMedia();
        Bundle args = new Bundle();
        args.putString("recordAudioPath", noteFile.getAbsolutePath());
        noteFile = null;
        bottomBar.onPickerResult(Activity.RESULT_OK, args);
        reset();
    }

    /** Stops a recording or playback and throws the note away. */
    public void cancelRecording() {
        releaseMedia();
        if (noteFile != null) {
            noteFile.delete();
            noteFile = null;
        }
        reset();
    }

    public void onPause() {
        if (playState == STATE_RECORDING) {
            stopRecording();
        } else if (playState == STATE_PLAYING) {
            stopPlaying();
        }
    }

    /** Back to idle; a recorded note not yet sent is kept only by cancelRecording's caller. */
    public void reset() {
        releaseMedia();
        setState(noteFile != null ? STATE_RECORDED : STATE_IDLE);
        if (progressView != null) {
            progressView.reset();
            progressView.invalidate();
        }
    }

    private void stopMedia() {
        if (player != null) {
            player.release();
            player = null;
        }
    }

    private void releaseMedia() {
        handler.removeCallbacks(ticker);
        if (recorder != null) {
            try {
                recorder.stop();
            } catch (RuntimeException e) {
                // nothing was recorded yet
            }
            recorder.release();
            recorder = null;
        }
        stopMedia();
    }

    private void setState(int state) {
        playState = state;
        View play = findViewById(R.id.voice_note_play);
        if (play != null) {
            play.setEnabled(state == STATE_RECORDED || state == STATE_PLAYING);
            play.setSelected(state == STATE_PLAYING);
        }
        View send = findViewById(R.id.voice_note_send);
        if (send != null) {
            send.setEnabled(state == STATE_RECORDED || state == STATE_RECORDING);
        }
        View record = findViewById(R.id.voice_note_record);
        if (record != null) {
            record.setSelected(state == STATE_RECORDING);
        }
        handler.removeCallbacks(ticker);
        if (state == STATE_RECORDING || state == STATE_PLAYING) {
            startTime = System.currentTimeMillis();
            tick();
        }
    }

    private void tick() {
        double seconds = (System.currentTimeMillis() - startTime) / 1000.0;
        if (timeView != null) {
            timeView.setText(String.valueOf((int) seconds));
        }
        if (progressView != null) {
            progressView.updateProgress(MAX_SECONDS, Math.min(seconds, MAX_SECONDS));
        }
        if (playState == STATE_RECORDING && seconds >= MAX_SECONDS) {
            stopRecording();
            return;
        }
        handler.postDelayed(ticker, 500);
    }
}
