/*
 * Records a voice note from the microphone into the public Music directory, lets the user play it
 * back with a seek bar, and hands the file path to an EmoticonPickerDialogListener on send, or a
 * cancel result on close. The integer field state drives the screen: onClick and the recorder and
 * player methods set it, then call refreshState, which shows or hides the zones for 0 (start), 1
 * (recording), 2 (recorded), 10 (playing) and 11 (paused). The sequence is: onStart names the
 * file, start creates and starts a MediaRecorder plus a countdown, stop releases it and prepares a
 * MediaPlayer, and preview and pause drive that player. Counters are shown in tenths of a second
 * while playbackPosition holds milliseconds, so callers divide it by 100 before displaying it.
 */
package com.meldevo.beam;

import android.annotation.TargetApi;
import android.app.Activity;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Environment;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.meldevo.beam.views.EmoticonPickerDialog;
import com.meldevo.beam.views.EmoticonPickerDialogListener;

import java.io.File;

@TargetApi(11)
public class AudioRecorderDialog extends Fragment
        implements MediaRecorder.OnErrorListener,
        View.OnClickListener,
        SeekBar.OnSeekBarChangeListener,
        EmoticonPickerDialog.EmoticonWrapper {


    //-------------------------------------------------------------------------------------

    private final int maxProgress = 100;
    /**
     * Scale that getPlayingProgress uses to turn milliseconds into bar steps; with 100, position
     * 30000 of a 60000 ms clip gives 50.
     */
    private final int maxProgressStep = 100;
    private final boolean seekEnabled = false;


    /**
     * Receives the picker result; while it is null, close and send report nothing.
     */
    private EmoticonPickerDialogListener listener;

    private TextView minCounter;
    private TextView secCounter;
    private TextView msecCounter;

    private TextView recordedTime;
    private TextView description;
    private TextView avatarName;

    private ImageView avatar;
    SeekBar seekBar;

    private RelativeLayout startZone;
    private RelativeLayout stopZone;
    private RelativeLayout previewZone;
    private RelativeLayout pausePreviewZone;
    private RelativeLayout timeCounterZone;

    private TextView recordAgainBtn;
    private TextView sendBtnText;
    private Button sendButton;



    /**
     * Set on each onStart from the current time in seconds; record-again keeps it, so a new
     * recording writes to the same path.
     */
    private String audioFileName;
    /**
     * Full path of the recording, built in startRecording; it stays null until a recording has
     * started, and send passes it as it is.
     */
    private String audioPath;

    /**
     * Playback player for the recording; several paths release it and set it to null, and
     * startPlaying rebuilds it through prepareAudio when it is null.
     */
    MediaPlayer mediaPlayer;
    private MediaRecorder mediaRecorder;

    /**
     * Created for each recording with a 100 ms tick; stopRecording and onDestroy cancel it.
     */
    private CountDownTimer recordTimer;
    /**
     * Countdown over the remaining playback time; pause, stop and onDestroy cancel it.
     */
    private CountDownTimer playTimer;

    /**
     * State transitions and Button states.
     */
    public int state = 0;
    /**
     * True after a pause that was not caused by a seek drag; startPlaying then resumes from
     * playbackPosition instead of from 0, and onStopTrackingTouch does not resume on its own.
     */
    private boolean pausedPlayback = false;
    /**
     * Set when the user starts dragging the seek bar; it makes startPlaying resume at
     * playbackPosition and keeps pausePlaying from setting pausedPlayback.
     */
    private boolean seekingChanged = false;
    /**
     * True once prepareAudio has set the data source and prepared; startRecording clears it so the
     * new file gets prepared again.
     */
    private boolean playerPrepared = false;
    /**
     * Zeroed by startRecording and resetCounter; stopRecording shows 600 minus this value, in
     * tenths of a second, as the total time.
     */
    int recordedSeconds = 0;
    /**
     * Position in milliseconds where playback resumes; pausePlaying sets it from the player,
     * onProgressChanged from the bar, and stop and a fresh start reset it to 0.
     */
    private int playbackPosition = 0;
    /* Handler for posting tasks to UI thread. */
    private final Handler mainHandler = new Handler();
    //-------------------------------------------------------------------------------------


    public static AudioRecorderDialog newInstance() {

        // Built with an empty argument Bundle; the listener has to be supplied separately through
        // setListener.
        final AudioRecorderDialog frag = new AudioRecorderDialog();
        final Bundle args = new Bundle();
        frag.setArguments(args);

        return frag;
    }



    public void setListener(EmoticonPickerDialogListener listener) {
        this.listener = listener;
    }



    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }



    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Caches the views and registers this fragment as click and seek listener; later methods
        // use these references directly, so they rely on onCreateView having run.
        final View rootView = inflater.inflate(R.layout.audio_recorder_dialog, container, false);
        Log.i("AudioRecorderDialog", ": onCreate");

        avatar = (ImageView) rootView.findViewById(R.id.audio_recorder_avatar);
        minCounter = (TextView) rootView.findViewById(R.id.audio_recorder_min_counter);
        secCounter = (TextView) rootView.findViewById(R.id.audio_recorder_sec_counter);
        msecCounter = (TextView) rootView.findViewById(R.id.audio_recorder_100msec_counter);

        recordedTime = (TextView) rootView.findViewById(R.id.audio_recorder_recorded_time);
        description = (TextView) rootView.findViewById(R.id.audio_recorder_description);
        avatarName = (TextView) rootView.findViewById(R.id.audio_recorder_avatar_name);

        seekBar = (SeekBar) rootView.findViewById(R.id.audio_recorder_seek_bar);
        seekBar.setOnSeekBarChangeListener(this);

        startZone = (RelativeLayout) rootView.findViewById(R.id.audio_recorder_start_zone);
        rootView.findViewById(R.id.audio_recorder_start).setOnClickListener(this);
        stopZone = (RelativeLayout) rootView.findViewById(R.id.audio_recorder_stop_zone);
        rootView.findViewById(R.id.audio_recorder_stop).setOnClickListener(this);
        previewZone = (RelativeLayout) rootView.findViewById(R.id.audio_recorder_preview_zone);
        previewZone.setOnClickListener(this);
        pausePreviewZone = (RelativeLayout) rootView.findViewById(R.id.audio_recorder_pause_preview_zone);
        pausePreviewZone.setOnClickListener(this);

        timeCounterZone = (RelativeLayout) rootView.findViewById(R.id.audio_recorder_time_counter_zone);

        recordAgainBtn = (TextView) rootView.findViewById(R.id.audio_recorder_record_again_btn);
        recordAgainBtn.setOnClickListener(this);

        sendBtnText = (TextView) rootView.findViewById(R.id.audio_recorder_send_btn);
        sendBtnText.setOnClickListener(this);

        sendButton = (Button) rootView.findViewById(R.id.audio_recorder_send);
        sendButton.setOnClickListener(this);


        return rootView;
    }



    @Override
    public void onStart() {
        super.onStart();
        // Each onStart picks a new file name and redraws the current state; the state itself is
        // not reset here.
        try {
            initRecorderState();
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }



    private void initRecorderState() {
        try {
            // Without an activity the fragment is not attached, so nothing is set up.
            if (getActivity() == null) {
                return;
            }

            // Seconds since the epoch name the file, so two starts within the same second produce
            // the same name.
            long timestamp = System.currentTimeMillis() / 1000;
            audioFileName = Long.valueOf(timestamp).toString() + ".m4a";
            Log.i("AudioRecorderDialog", ": init: audioFullName=" + audioFileName);

            // 600 tenths of a second shows 01:00:0 and sets the bar to 600 * 100 / 60000 * 100 =
            // 100.
            displayRecordTime(600);

            refreshState();
        }
        catch (Exception e) {
            e.printStackTrace();
            Log.i("AudioRecorderDialog", ": init: ERROR");
        }
    }



    /**
     * Start recording the audio
     */
    private void startRecording() {
        Log.i("AudioRecorderDialog", ": startRecording");

        try {
            // A new recorder is created for each recording; the error listener routes recorder
            // failures to notifyRecordError.
            mediaRecorder = new MediaRecorder();
            mediaRecorder.setOnErrorListener(this);

            recordedSeconds = 0;
            // recordedSeconds was zeroed on the line above, so this is always 60000.
            int initialRecordTime = 60000 - recordedSeconds;
            recordTimer = new WhiteBoardCountDownTimer(this, initialRecordTime, 100L);
            // Clearing playerPrepared makes startPlaying prepare the new file instead of reusing
            // an old one.
            playerPrepared = false;

            // MediaRecorder needs the source, then the output format, then the encoder in this
            // order, all before setOutputFile and prepare.
            mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
            mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);

            String albumName = Environment.DIRECTORY_MUSIC;
            File folder = new File(Environment.getExternalStoragePublicDirectory(albumName).getAbsolutePath());
            boolean ok = true;
            // The mkdirs result only reaches the log; a folder that is still missing surfaces as
            // an exception from createNewFile or prepare, which the catch handles.
            if (!folder.exists()) {
                ok = folder.mkdirs();
            }
            Log.i("AudioRecorderDialog", ": folder=" + folder + ", exists" + ok);

            audioPath = folder.getAbsolutePath() + "/" + audioFileName;
            File audioFile = new File(audioPath);
            ok = true;
            if (!audioFile.exists()) {
                ok = audioFile.createNewFile();
            }
            Log.i("AudioRecorderDialog", ": setOutputFile=" + audioPath + ", exists=" + ok);
            mediaRecorder.setOutputFile(audioPath);

            mediaRecorder.prepare();

            mediaRecorder.start();
            // The countdown starts only after mediaRecorder.start() succeeds, so a failed start
            // never leaves a timer running.
            recordTimer.start();

            state = 1;     // RECORD_RECORDING
            refreshState();
        }
        catch (Exception e) {
            e.printStackTrace();
            notifyRecordError();
            // The failed recorder is released and dropped, so nothing takes it for an active
            // recording.
            mediaRecorder.release();
            mediaRecorder = null;
        }
    }



    /**
     * Stop recording
     */
    final void stopRecording() {
        try {
            Log.i("AudioRecorderDialog", ": stopRecording: recorder=" + mediaRecorder);

            // Stop and release are paired through finally, so the recorder is released and cleared
            // even when stop throws; that exception still reaches the outer catch.
            if (mediaRecorder != null) {
                try {
                    mediaRecorder.stop();
                } finally {
                    mediaRecorder.release();

                    mediaRecorder = null;
                }
            }

            // With recordedSeconds at 0 this shows " / 01:00"; a value of 754 tenths would show "
            // / 01:15".
            recordedTime.setText(formatTime(600 - recordedSeconds));

            if (recordTimer != null) {
                recordTimer.cancel();
            }
            // resetCounter zeroes recordedSeconds, so it has to come after the total time above is
            // formatted.
            resetCounter();

            // The bar stays disabled until startPlaying enables it.
            seekBar.setProgress(0);
            seekBar.setEnabled(false);

            // Prepares a player on the new file; refreshState for state 2 releases any player, so
            // startPlaying prepares again on the first play.
            prepareAudio(audioPath);

            state = 2;     // RECORD_RECORD_COMPLETED
            refreshState();
        }
        catch (Exception e) {
            e.printStackTrace();
            // A failed stop leaves no usable recording: the countdown ends and the dialog goes
            // back to its start state.
            recordTimer.cancel();
            state = 0;     // DIALOG_CREATED
            refreshState();
            notifyRecordError();
        }
    }



    /**
     * Shows a time given in tenths of a second as mm: ss :t and fills the progress bar. For 754
     * the digits are 754 % 10 = 4, 754 / 10 % 60 = 15 and 754 / 600 = 1, shown as 01: 15 :4. The
     * bar value is value * 100 / 60000 * 100, so 300 gives 50 and 600 gives 100. Any exception,
     * such as a missing view before onCreateView, is printed and swallowed.
     */
    void displayRecordTime(int recordedMsec) {
        try {
            int decimalDigit = recordedMsec % 10;
            int unitDigit = (recordedMsec / 10) % 60;
            int tensDigit = recordedMsec / 600;

            String msecString = Integer.toString(decimalDigit);
            String secString = padTwoDigits(Integer.toString(unitDigit));
            String minString = padTwoDigits(Integer.toString(tensDigit));

            minCounter.setText(minString + ":");
            secCounter.setText(secString);
            msecCounter.setText(":" + msecString);

            int percent = (int) ((recordedMsec * 100) / 60000.0F * 100.0F);
            Log.i("AudioRecorderDialog", ": displayRecordTime: percent=" + percent);
            ProgressBar progressBar = (ProgressBar) getView().findViewById(R.id.audio_recorder_progress_bar);
            progressBar.setProgress(percent);
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }



    /**
     * Formats time, given in tenths of a second, as " / mm:ss".
     *
     * @param time - the time to format.
     */
    private String formatTime(int time) {
        int unitDigit;
        int tensDigit;
        String timeENG;
        try {
            // For 754, seconds are 75 % 60 = 15 and minutes 754 / 600 = 1, giving " / 01:15"; the
            // tenths digit is dropped, and any failure yields "?".
            unitDigit = (time / 10) % 60;
            tensDigit = time / 600;

            String secondString = padTwoDigits(Integer.toString(unitDigit));
            timeENG = " / " + padTwoDigits(Integer.toString(tensDigit)) + ":" + secondString;
        }
        catch (Exception e) {
            e.printStackTrace();
            timeENG = "?";
        }

        return timeENG;
    }



    /**
     * Prefixes a zero when the parsed value is below 10, so "5" becomes "05" and "15" stays; a
     * non-numeric string throws NumberFormatException to the caller, whose catch handles it.
     */
    private String padTwoDigits(String timeString) {
        int value = Integer.parseInt(timeString);

        if (value < 10) {
            timeString = "0" + timeString;
        }

        return timeString;
    }



    /**
     * Writes the zero time straight into the three counters and zeroes recordedSeconds; the
     * progress bar is left as it is.
     */
    private void resetCounter() {
        Log.i("AudioRecorderDialog", ": resetCounter ");
        minCounter.setText("00:");
        secCounter.setText("00");
        msecCounter.setText(":0");

        recordedSeconds = 0;
    }



    @Override
    public void onDestroy() {
        super.onDestroy();

        // Each resource is checked for null because any of them may never have been created, for
        // example when no recording was started.
        if (mediaRecorder != null) {
            mediaRecorder.release();
        }
        if (mediaPlayer != null) {
            mediaPlayer.release();
        }
        if (recordTimer != null) {
            recordTimer.cancel();
        }
        if (playTimer != null) {
            playTimer.cancel();
        }
    }



    @Override
    public void onClick(android.view.View view) {
        Log.i("AudioRecorderDialog", ": onClick id=" + view.getId());
        try {
            int id = view.getId();
            // startRecording and stopRecording already set the state. It is set again here unless
            // they failed: a failed start drops the recorder, a failed stop goes back to state 0.
            if (id == R.id.audio_recorder_start) {
                startRecording();
                if (mediaRecorder != null) {
                    state = 1;     // RECORD_RECORDING
                    refreshState();
                }
            }
            else if (id == R.id.audio_recorder_stop) {
                stopRecording();
                if (state != 0) {
                    state = 2;     // RECORD_RECORD_COMPLETED
                    refreshState();
                }
            }
            else if (id == R.id.audio_recorder_preview_zone) {
                // Any old player is stopped if playing and always released, so startPlaying builds
                // and prepares a fresh one; a paused or sought position still survives in
                // playbackPosition.
                if (mediaPlayer != null) {
                    if (mediaPlayer.isPlaying()) {
                        stopPlaying();
                    }

                    mediaPlayer.release();
                    mediaPlayer = null;
                }
                startPlaying();
            }
            else if (id == R.id.audio_recorder_pause_preview_zone) {
                pausePlaying();
            }
            else if (id == R.id.audio_recorder_record_again_btn) {
                // Record-again discards the player and the playback flags and returns to state 0;
                // audioFileName is kept, so the next recording writes to the same path.
                if (mediaPlayer != null) {
                    if (mediaPlayer.isPlaying()) {
                        stopPlaying();
                    }

                    mediaPlayer.release();
                    mediaPlayer = null;
                }
                seekingChanged = false;
                pausedPlayback = false;
                resetCounter();
                state = 0;     // DIALOG_CREATED
                refreshState();
            }
            else if (id == R.id.audio_recorder_close_btn) {
                if (mediaPlayer != null) {
                    if (mediaPlayer.isPlaying()) {
                        stopPlaying();
                    }

                    mediaPlayer.release();
                    mediaPlayer = null;
                }

                // Close reports RESULT_CANCELED with no data.
                if (listener != null)
                    listener.onPickerResult(Activity.RESULT_CANCELED, null);
            }
            else if (id == R.id.audio_recorder_send || id == R.id.audio_recorder_send_btn) {
                if (mediaPlayer != null) {
                    if (mediaPlayer.isPlaying()) {
                        stopPlaying();
                    }

                    mediaPlayer.release();
                    mediaPlayer = null;
                }
                // Send passes the recording's path under the key recordAudioPath with RESULT_OK.
                Bundle args = new Bundle();
                args.putString("recordAudioPath", audioPath);
                if (listener != null)
                    listener.onPickerResult(Activity.RESULT_OK, args);

            }
        }
        catch (Exception e) {
            // An exception from any click is printed and swallowed, leaving the state as the
            // failing step left it.
            e.printStackTrace();
        }
    }



    /**
     * General function responsible to manage dialog states and transmit the correct feedback to the user.
     * <p/>
     * This function is called every time a change of state occurs.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public void refreshState() {
        try {

            // Without a view there is nothing to update, for example when this is called after the
            // view is destroyed.
            android.view.View rootView = getView();
            if (rootView == null) {
                return;
            }

            Log.i("AudioRecorderDialog", ": refreshState : state=" + state);
            // State 12, which stopPlaying sets, matches no case, so the views keep their previous
            // layout.
            switch (state) {
                case 0:     // DIALOG_CREATED
                    startZone.setVisibility(android.view.View.VISIBLE);
                    stopZone.setVisibility(android.view.View.GONE);
                    previewZone.setVisibility(android.view.View.GONE);
                    pausePreviewZone.setVisibility(android.view.View.GONE);

                    description.setVisibility(android.view.View.VISIBLE);
                    recordedTime.setVisibility(android.view.View.GONE);
                    seekBar.setVisibility(android.view.View.GONE);

                    ProgressBar progressBar = (ProgressBar) rootView.findViewById(R.id.audio_recorder_progress_bar);
                    progressBar.setVisibility(android.view.View.VISIBLE);
                    progressBar.setProgress(0);

                    recordAgainBtn.setVisibility(android.view.View.GONE);
                    sendButton.setBackgroundResource(R.drawable.audio_recorder_send_btn_ide);
                    sendButton.setEnabled(false);
                    sendBtnText.setVisibility(android.view.View.GONE);

                    // setAlpha needs API 11, so older devices skip the dimming and keep full
                    // opacity.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                        timeCounterZone.setAlpha(0.3f);
                        sendButton.setAlpha(0.3f);
                    }
                    break;

                case 1:     // RECORD_RECORDING
                    startZone.setVisibility(android.view.View.GONE);
                    stopZone.setVisibility(android.view.View.VISIBLE);
                    previewZone.setVisibility(android.view.View.GONE);
                    pausePreviewZone.setVisibility(android.view.View.GONE);

                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                        timeCounterZone.setAlpha(1f);
                        sendButton.setAlpha(0.3f);
                    }
                    break;

                case 2:     // RECORD_RECORD_COMPLETED
                    // Entering state 2 releases any player, including the one stopRecording has
                    // just prepared; startPlaying rebuilds it because mediaPlayer is then null.
                    if (mediaPlayer != null) {
                        mediaPlayer.release();
                        mediaPlayer = null;
                    }
                    startZone.setVisibility(android.view.View.GONE);
                    stopZone.setVisibility(android.view.View.GONE);
                    previewZone.setVisibility(android.view.View.VISIBLE);
                    pausePreviewZone.setVisibility(android.view.View.GONE);

                    recordedTime.setVisibility(android.view.View.VISIBLE);
                    description.setVisibility(android.view.View.GONE);
                    seekBar.setVisibility(android.view.View.VISIBLE);

                    progressBar = (ProgressBar) rootView.findViewById(R.id.audio_recorder_progress_bar);
                    progressBar.setVisibility(android.view.View.GONE);

                    recordAgainBtn.setVisibility(android.view.View.VISIBLE);
                    sendButton.setBackgroundResource(R.drawable.audio_recorder_send_btn_sel);
                    sendButton.setEnabled(true);
                    sendBtnText.setVisibility(android.view.View.VISIBLE);

                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                        sendButton.setAlpha(1f);
                    }
                    break;

                // Playing and paused only swap the play and pause zones; the rest of the layout
                // stays as state 2 set it.
                case 10:     // RECORD_AUDIO_NOTE_PLAYING
                    pausePreviewZone.setVisibility(android.view.View.VISIBLE);
                    previewZone.setVisibility(android.view.View.GONE);
                    break;

                case 11:     // RECORD_AUDIO_NOTE_PAUSED
                    pausePreviewZone.setVisibility(android.view.View.GONE);
                    previewZone.setVisibility(android.view.View.VISIBLE);
                    break;
            }
        }
        catch (Exception e) {
            e.printStackTrace();
            Log.i("AudioRecorderDialog", ": refreshState ERROR");
        }
    }



    /**
     * Reuses the player after reset() or creates one, then sets the source and prepares
     * synchronously on the calling thread. playerPrepared becomes true only when every step
     * succeeds; a failure is printed and leaves the flag as it was.
     */
    private void prepareAudio(String path) {
        Log.i("AudioRecorderDialog", ": prepareAudio: audioPath=" + path);
        try {
            if (mediaPlayer == null) {
                mediaPlayer = new MediaPlayer();
            } else {
                mediaPlayer.reset();
            }

            mediaPlayer.setDataSource(path);
            mediaPlayer.prepare();
            mediaPlayer.setLooping(false);

            playerPrepared = true;
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }



    private void startPlaying() {
        Log.i("AudioRecorderDialog", ": startPlayingRecordAudio=" + audioPath);
        try {
            if (!(audioPath.trim().length() == 0 || audioPath != null)) {
                return;
            }

            // The player is prepared again whenever no prepared player exists, which is the case
            // after each release in onClick and refreshState.
            if (!playerPrepared || mediaPlayer == null) {
                prepareAudio(audioPath);
            }

            Log.i("AudioRecorderDialog", ": startPlayingRecordAudio: isPausePlayingRecordAudio="
                    + pausedPlayback + " isSeekChangePlace=" + seekingChanged);

            // Resuming after a pause or a seek keeps playbackPosition and moves the bar to it.
            // When the bar value changes, onProgressChanged sets playbackPosition back from the
            // bar, so 15400 ms of 60000 becomes progress 25 and then 15000 ms. Otherwise playback
            // starts from 0 on a bar of 100 steps.
            if (pausedPlayback || seekingChanged) {
                seekingChanged = false;
                pausedPlayback = false;

                int progress = getPlayingProgress(playbackPosition);
                seekBar.setProgress(progress);
            } else {
                playbackPosition = 0;
                seekBar.setProgress(0);
                seekBar.setMax(maxProgress);
            }
            Log.i("AudioRecorderDialog", ": SEEK_BAR_FRAGMENT=" + maxProgress);

            // The seek happens before start, so playback begins at the kept position.
            mediaPlayer.seekTo(playbackPosition);

            seekBar.setEnabled(true);

            Log.i("AudioRecorderDialog", ": startPlayingRecordAudio : mp.getDuration() =" + mediaPlayer.getDuration());

            // The countdown covers only the remaining time, for example 60000 - 15000 = 45000 ms,
            // and it is started just before the player.
            playTimer = new ProgressTimer(this, mediaPlayer.getDuration() - playbackPosition, 100L);
            playTimer.start();

            mediaPlayer.start();

            state = 10;     // RECORD_AUDIO_NOTE_PLAYING
            refreshState();
        }
        catch (Exception e) {
            e.printStackTrace();
            Log.i("AudioRecorderDialog", ": Click:audio_recorder_play_button ERROR");
        }
    }



    private void pausePlaying() {
        Log.i("AudioRecorderDialog", ": pausePlayingRecordAudio");
        try {
            if (mediaPlayer != null) {
                // The position is read before the pause so that a later startPlaying can seek back
                // to it.
                playbackPosition = mediaPlayer.getCurrentPosition();
                mediaPlayer.pause();

                // A pause caused by a seek drag does not count as a user pause, so
                // onStopTrackingTouch can resume playback afterwards.
                if (!seekingChanged) {
                    pausedPlayback = true;
                }

                // Milliseconds divided by 100 are tenths, so 15400 shows 00:15:4.
                displayRecordTime(playbackPosition/100);
                playTimer.cancel();
            }

            state = 11;     // RECORD_AUDIO_NOTE_PAUSED
            refreshState();
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }



    /**
     * Stops the player and rewinds the bar and counters to 0; a stopped MediaPlayer needs prepare
     * before it can play again, and each caller in onClick releases it right afterwards.
     */
    private void stopPlaying() {
        try {
            if (mediaPlayer != null) {
                mediaPlayer.stop();
                playbackPosition = 0;
                seekBar.setProgress(playbackPosition);

                displayRecordTime(playbackPosition/100);
                playTimer.cancel();
            }
            resetCounter();

            state = 12;     // RECORD_AUDIO_NOTE_STOP
            refreshState();
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }



    /**
     * Unlike pausePlaying, this rewinds playbackPosition and the bar to 0 without setting
     * pausedPlayback, so the next startPlaying begins from the start; with no player nothing
     * happens.
     */
    final void pausePlayback() {
        if (mediaPlayer != null) {
            mediaPlayer.pause();
            playbackPosition = 0;
            seekBar.setProgress(playbackPosition);

            displayRecordTime(playbackPosition/100);
            playTimer.cancel();

            state = 11;     // RECORD_AUDIO_NOTE_PAUSED
            refreshState();
        }
    }



    @Override
    public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
        try {
            // Reads the bar itself rather than the progress argument and maps it to milliseconds,
            // for example 25 of 60000 gives 15000. This also runs for setProgress calls, so moves
            // made in code rewrite playbackPosition too; with no player the exception is printed
            // and the position kept.
            playbackPosition = computeSeekPosition(seekBar.getProgress(), mediaPlayer.getDuration());

            displayRecordTime(playbackPosition/100);
        }
        catch (Exception e) {
            e.printStackTrace();
            Log.i("AudioRecorderDialog", ": onProgressChanged ERROR");
        }
    }



    @Override
    public void onStartTrackingTouch(SeekBar arg0) {
        Log.i("AudioRecorderDialog", ": onStartTrackingTouch");

        try {
            // The flag is set before pausing so that pausePlaying does not record this as a user
            // pause.
            seekingChanged = true;

            if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                pausePlaying();
            }
        }
        catch (Exception e) {
            e.printStackTrace();
            Log.i("AudioRecorderDialog", ": onStartTrackingTouch ERROR");
        }
    }



    @Override
    public void onStopTrackingTouch(SeekBar arg0) {
        Log.i("AudioRecorderDialog", ": onStopTrackingTouch: audioSeekBar.getProgress()=" + seekBar.getProgress());
        try {
            int progress = seekBar.getProgress();
            // At 100 the position would equal the duration, leaving nothing to play and no
            // remaining time for the countdown; 99 on a 60000 ms clip gives 59400.
            if (progress == 100) {
                seekBar.setProgress(99);
            }

            displayRecordTime(playbackPosition/100);
            // Playback resumes only if the user had not paused it before dragging; after a drag
            // during playback, pausedPlayback is still false.
            if (!pausedPlayback)
                startPlaying();
        }
        catch (Exception e) {
            e.printStackTrace();
            Log.i("AudioRecorderDialog", ": onStopTrackingTouch ERROR");
        }
    }



    final int getPlayingProgress(int playbackPosition) {
        int progress = 0;
        try {
            // Integer division runs before Math.round, so 15400 * 100 / 60000 gives 25; with no
            // player or a zero duration the exception is printed and 0 returned.
            progress = Math.round(playbackPosition * maxProgressStep / mediaPlayer.getDuration());
        }
        catch (Exception e) {
            e.printStackTrace();
            Log.i("AudioRecorderDialog", ": getPlayingProgress ERROR");
        }

        return progress;
    }



    /**
     * Progress between 0..100
     *
     * @param percent   - percent of progress
     * @param maxTime   - max time in milliseconds
     *
     * @return milliseconds
     */
    public int computeSeekPosition(int percent, int maxTime) {
        // For example 25 and 60000 give 15000; the cast truncates any fraction.
        return (int) ((percent / 100.0) * maxTime);
    }



    @Override
    public void onError(MediaRecorder mediaRecorder, int what, int extra) {
        // Errors the recorder reports while recording go through the same posted notification as a
        // failed start or stop.
        notifyRecordError();
    }



    private void notifyRecordError() {
        // The notification is posted to mainHandler instead of running directly, so it runs later
        // on that handler's thread, after the current callback returns.
        mainHandler.post(new ErrorNotifyTask(this));
    }




    @Override
    public EmoticonPickerDialog.EMO_TAB getTab() {
        // Reports AUDIO_NOTE as this panel's tab.
        return EmoticonPickerDialog.EMO_TAB.AUDIO_NOTE;
    }

    @Override
    public void setPanelVisibility(int resultCode) {
        android.view.View rootView = getView();
        if (rootView == null) {
            return;
        }

        // Any result other than RESULT_CANCELED while a recorder exists clicks the stop button, so
        // the recording ends through the normal onClick path.
        if (resultCode != Activity.RESULT_CANCELED) {
            if (mediaRecorder != null) {
                rootView.findViewById(R.id.audio_recorder_stop).performClick();
            }
        }
    }

}
