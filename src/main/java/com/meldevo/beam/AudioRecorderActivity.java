/*
 * Records a voice message from the microphone into a .m4a file in the public Music folder, lets
 * the user play it back with a seek bar, and returns the file path to the caller. The integer
 * state field drives refreshState, which shows the views for idle, recording, recorded, playing
 * and paused. Click and seek callbacks change state and then call refreshState. Counters work in
 * 100 ms ticks: updateCounter turns ticks into mm:ss and fills the recording progress bar, while
 * seek bar progress maps to playback milliseconds in 1% steps. The recorder, the player and both
 * countdown timers are fields that onDestroy releases or cancels.
 */
package com.meldevo.beam;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.meldevo.beam.app.BeamApp;
import com.meldevo.beam.app.CustomerVariations;
import com.meldevo.portal.android.OblafenActivity;
import com.meldevo.portal.controllers.Contact;
import com.meldevo.portal.controllers.ContactHelper;
import com.meldevo.portal.controllers.UIController;
import com.meldevo.utils.scheduling.ThreadManager;

import java.io.File;
import java.util.ArrayList;

import oblafen.Uri;

/**
 * Implements the recorder error, click and seek bar listener interfaces itself, so the buttons,
 * zones and seek bar wired in onCreate all report back to this one instance.
 */
@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class AudioRecorderActivity extends
		OblafenActivity implements MediaRecorder.OnErrorListener,
		View.OnClickListener,
		SeekBar.OnSeekBarChangeListener {

	/**
	 * Maximum recording length in milliseconds; onCreate replaces it with the intent extra, which
	 * defaults to 60000.
	 */
	private int recordDuration = 60000;

	public static final String EXTRA_RECORD_DURATION="com.meldevo.beam.EXTRA_RECORD_DURATION";

	/**
	 * SeekBar range set in startPlayback; playback positions map onto 0..100, so one step is 1% of
	 * the clip.
	 */
	private final int seekMax = 100;
	/** Counter ticks per second. */
	private final static int unitScale = 10;
	
	public int state = 0; // 0-init, 1-recording, 2-recorded, 10-playing, 11-paused, 12-stopped

	/** Milliseconds per counter tick. */
	private final int divider = 100;

	/**
	 * Runs for the recording length once recording starts; finishRecording and onDestroy cancel
	 * it.
	 */
	private CountDownTimer recordTimer;

	private MediaRecorder recorder;

	private TextView recordedTime;

	SeekBar seekBar;

	private final boolean isStopped = false;

	private boolean isPausePlaying = false;

	/**
	 * True while the user drags the seek bar. It stops pausePlayback from marking a user pause and
	 * makes startPlayback resume from playbackPosition.
	 */
	private boolean isSeekChangePlace = false;

	/**
	 * Set only after prepareAudio succeeds and cleared when a new recording starts, so
	 * startPlayback prepares the player again for the fresh file.
	 */
	private boolean isPlayerPrepared = false;

	private ImageView avatar;

	private CountDownTimer playbackTimer;

	/**
	 * Elapsed recording ticks; startRecording and resetCounter put it back to 0.
	 */
	int recordedTicks = 0;

	/**
	 * Playback offset in milliseconds. Pause, seek bar changes and stop keep it current so that
	 * startPlayback can resume from it.
	 */
	private int playbackPosition = 0;
	
	/**
	 * The remote oblafen Uris for the receiver of this message
	 */
	private ArrayList remoteUris;
	private TextView avatarName;

	private RelativeLayout startZone;

	private RelativeLayout stopZone;

	private RelativeLayout previewZone;

	private RelativeLayout pausePreviewZone;

	private TextView minCounter;

	private TextView secCounter;

	private TextView hundredMsecCounter;

	private RelativeLayout timeCounterZone;

	private TextView description;

	ProgressDialog progressDialog;

	private TextView recordAgainButton;

	private Button sendButton;

	private TextView closeButton;
	
	/** Name of the generated audio file. */
	private String audioFileName;
	
	
	public AudioRecorderActivity() {
		recordDuration = 60000;
		recordedTicks = 0;
		playbackPosition = 0;
	}

	/**
	 * Puts the recipient URI strings under "EXTRA_URIS" and the time limit under
	 * EXTRA_RECORD_DURATION, the two extras that onCreate reads back.
	 */
	public static Intent createIntent(Activity activity,
			int returnCode, ArrayList remoteUris, int recordDuration) {
		Intent intent = new Intent(activity, AudioRecorderActivity.class);
		intent.putStringArrayListExtra("EXTRA_URIS", remoteUris);
		intent.putExtra(EXTRA_RECORD_DURATION, recordDuration);
		return intent;
	}
	
	public static void startForResult(Activity callerActivity, int returnCode, ArrayList remoteUris) {
		// Launches with the default 60000 ms limit and uses returnCode as the request code for the
		// result.
		callerActivity.startActivityForResult(createIntent(callerActivity, returnCode, remoteUris, 60000), returnCode);
	}
	
	@Override
	public void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		setContentView(R.layout.audio_recorder);

		Log.i("AudioRecorder", ": onCreate");

		// bind views
		avatar = (ImageView) findViewById(R.id.audio_recorder_avatar);

		minCounter = (TextView) findViewById(R.id.audio_recorder_min_counter);
		secCounter = (TextView) findViewById(R.id.audio_recorder_sec_counter);
		hundredMsecCounter = (TextView) findViewById(R.id.audio_recorder_100msec_counter);

		recordedTime = (TextView) findViewById(R.id.audio_recorder_recorded_time);

		description = (TextView) findViewById(R.id.audio_recorder_description);
		avatarName = (TextView) findViewById(R.id.audio_recorder_avatar_name);
		seekBar = (SeekBar) findViewById(R.id.audio_recorder_seek_bar);
		seekBar.setOnSeekBarChangeListener(this);

		startZone = (RelativeLayout) findViewById(R.id.audio_recorder_start_zone);
		findViewById(R.id.audio_recorder_start).setOnClickListener(this);

		stopZone = (RelativeLayout) findViewById(R.id.audio_recorder_stop_zone);
		findViewById(R.id.audio_recorder_stop).setOnClickListener(this);

		previewZone = (RelativeLayout) findViewById(R.id.audio_recorder_preview_zone);
		previewZone.setOnClickListener(this);

		pausePreviewZone = (RelativeLayout) findViewById(R.id.audio_recorder_pause_preview_zone);
		pausePreviewZone.setOnClickListener(this);

		timeCounterZone = (RelativeLayout) findViewById(R.id.audio_recorder_time_counter_zone);
		
		closeButton = (TextView) findViewById(R.id.audio_recorder_close_btn);
		closeButton.setOnClickListener(this);
		recordAgainButton = (TextView) findViewById(R.id.audio_recorder_record_again_btn);
		recordAgainButton.setOnClickListener(this);

		sendButton = (Button) findViewById(R.id.audio_recorder_send);
		sendButton.setOnClickListener(this);
		
		// Must be read before initRecordingScreen, which sizes the counter from it; a missing
		// extra falls back to 60000 ms.
		recordDuration = getIntent().getIntExtra(EXTRA_RECORD_DURATION, 60000);
		try {
			remoteUris = getIntent().getStringArrayListExtra("EXTRA_URIS");
			initRecordingScreen();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 *  Shows the Recording Screen with init data
	 * */
	private void initRecordingScreen() {
		try {
			Log.i("AudioRecorder", ": init: remoteUris.size()=" + remoteUris.size());
			StringBuilder phoneToSend = new StringBuilder();
			// Names are joined with ", " for the label, while each pass overwrites the avatar, so
			// the last recipient's picture stays shown.
			for (String remoteUri : (ArrayList<String>) remoteUris) {
				Contact contact = ContactHelper.getContactByAndroidUri(getContentResolver(), new Uri(remoteUri));
				if (phoneToSend.length() > 0) {
					phoneToSend.append(", ");
				}
				phoneToSend.append(contact.displayName);
				Bitmap bitmap = UIController.getContactRecordAvatar(contact, 2);
				Log.i("AudioRecorder", ": init: contact.contactId =" + contact.contactId);
				avatar.setImageBitmap(bitmap);
			}
			Log.i("AudioRecorder", ": init: phoneToSend=" + phoneToSend.toString());
			avatarName.setText(phoneToSend.toString());

			// The file name is the current time in whole seconds and is fixed for this screen, so
			// recording again writes to the same name.
			audioFileName = Long.valueOf(System.currentTimeMillis() / 1000).toString() 
					+ ".m4a";
			Log.i("AudioRecorder", ": init: audioFullName=" + audioFileName);

			// Shows the full limit before recording: 60000 / 100 = 600 ticks displays 01:00 with a
			// full progress bar.
			updateCounter(recordDuration / divider);
			refreshState();
		} catch (Exception e) {
			e.printStackTrace();
			Log.i("AudioRecorder", ": init: ERROR");
		}
	}

	/** Audio record file path */
	String outputFilePath;
	private static final int AUDIO_RECORDING_UPDATE_INTERVAL = 100; // ms

	/**
	 *  Starts Recording Audio 
	 * */
	private void startRecording() {
		Log.i("AudioRecorder", ": startRecording");
		try {
			// A new MediaRecorder is built for every recording; stopRecorder releases it and
			// clears the field when recording ends.
			recorder = new MediaRecorder();
			recorder.setOnErrorListener(this);
			recordedTicks = 0;
			// The countdown spans the full limit in milliseconds, since recordedTicks was just
			// zeroed, and ticks every 100 ms.
			recordTimer = new AudioRecorderCountdownTimer(this, recordDuration - recordedTicks,
					AUDIO_RECORDING_UPDATE_INTERVAL);

			isPlayerPrepared = false;

			// MediaRecorder needs the source, then the output format, then the encoder, all before
			// the output file and prepare.
			recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
			recorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
			recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);

			String sdPath = Environment.getExternalStoragePublicDirectory(
					Environment.DIRECTORY_MUSIC).getAbsolutePath();
			File folder = new File(sdPath);
			// A missing folder or file is created here, but the results are only logged and
			// recording goes ahead regardless.
			boolean exists = folder.exists();
			if (!exists) {
				exists = folder.mkdirs();
			}
			Log.i("AudioRecorder", ": folder=" + folder + ", exists"
					+ exists);

			outputFilePath = sdPath + "/" + audioFileName;
			File fileName = new File(outputFilePath);
			exists = fileName.exists();
			if (!exists) {
				exists = fileName.createNewFile();
			}
			Log.i("AudioRecorder", ": setOutputFile=" + outputFilePath
					+ ", exists=" + exists);
			recorder.setOutputFile(outputFilePath);
			// The recorder must be prepared before start. The timer starts only after the recorder
			// does, so a failure above leaves the timer unstarted.
			recorder.prepare();
			recorder.start();
			recordTimer.start();

			state = 1;
			refreshState();

		} catch (Exception e) {
			e.printStackTrace();
			// Any setup failure goes to finishOnError, which posts RecordingErrorTask unless the
			// activity is already finishing.
			finishOnError();
		}
	}

	/**
	 * Stops active recording; when saving, shows a progress dialog and stops
	 * the recorder on a scheduled task.
	 * */
	void finishRecording(boolean save) {
		try {
			// The countdown is cancelled first in both paths, so the counter halts when the user
			// stops.
			recordTimer.cancel();
			if (save) {
				// When saving, a progress dialog is shown and AudioRecorderStopRunnable is handed
				// to ThreadManager.schedule2 with 0 and 600; stopRecorder dismisses the dialog if
				// one exists.
				progressDialog = new ProgressDialog(this);
				// The customer configuration picks the dialog title: the saving text or the
				// loading text.
				if (CustomerVariations.usesSavingTitle(BeamApp.getConfig())) {
					progressDialog.setTitle(getString(R.string.dialog_saving));
				} else {
					progressDialog.setTitle(getString(R.string.dialog_loading));
				}
				progressDialog.show();
				ThreadManager.schedule2(new AudioRecorderStopRunnable(this), 0,
						600);

			} else {
				stopRecorder();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Stops Active Recording,
	 */
	final void stopRecorder() {
		if (progressDialog != null) {
			// runOnUiThread sends the dismissal to the UI thread, whichever thread calls this.
			runOnUiThread(new DismissProgressTask(this));
		}
		Log.i("AudioRecorder", ": stopRecording: recorder=" + recorder);
		if (recorder != null) {
			// Calls stop, reset and release, then clears the field, so that onDestroy and any
			// later call skip the recorder.
			recorder.stop();
			recorder.reset();
			recorder.release();
			recorder = null;
		}
	}

	/** Update TextView counters with new data
	 * */
	void updateCounter(int recordedTicks) {
		try {
			// Ticks are 100 ms, 10 per second. For example, 754 ticks gives sec = 75 % 60 = 15 and
			// min = 754 / 600 = 1, shown as "01:" and "15".
			int sec = (recordedTicks / unitScale) % 60;
			int min = (recordedTicks / (unitScale*60));
			String secStr = padTwoDigits(Integer.toString(sec));
			String minStr = padTwoDigits(Integer.toString(min));

			minCounter.setText(minStr + ":");
			secCounter.setText(secStr);

			// update recording progress bar
			int progress = (int) ((float) (recordedTicks * divider) / recordDuration * 100);
			ProgressBar bar = (ProgressBar) findViewById(R.id.audio_recorder_progress_bar);
			bar.setProgress(progress);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Formats a tick count as " / mm:ss" for the recorded-length label; 125 ticks (12.5 s) gives "
	 * / 00:12", and any failure returns "?".
	 */
	private String formatDuration(int recordedTicks) {
		String duration;
		try {
			int sec = (recordedTicks / unitScale) % 60;
			int min = (recordedTicks / (unitScale*60));

			String secStr = padTwoDigits(Integer.toString(sec));
			String minStr = padTwoDigits(Integer.toString(min));

			duration = " / " + minStr + ":" + secStr;
		} catch (Exception e) {
			e.printStackTrace();
			duration = "?";
		}
		return duration;
	}

	/**
	 * Helper method for padding to two digits
	 */
	public static String padTwoDigits(String field) {
		// Values below 10 get a leading zero, so "5" becomes "05" and "12" is returned as is;
		// parseInt throws on non-numeric text.
		int v = Integer.parseInt(field);

		if (v < 10) {
			field = "0" + field;
		}

		return field;
	}

	/**
	 *  Resets counter
	 * */
	private void resetCounter(int recordedTicks) {
		// Shows the given tick count, then zeroes the field, so the shown value and the field can
		// differ: the full limit is shown while recordedTicks is 0.
		Log.i("AudioRecorder", ": resetCounter ");
		updateCounter(recordedTicks);
		this.recordedTicks = 0;
	}

	@Override
	public void onDestroy() {
		// Releases the recorder and the player if still held, and cancels both countdowns so
		// neither keeps ticking after destruction.
		super.onDestroy();

		// don't forget to release resources
		if (recorder != null) {
			recorder.release();
		}

		if (mediaPlayer != null) {
			mediaPlayer.release();
		}

		if (recordTimer != null) {
			recordTimer.cancel();

		}

		if (playbackTimer != null) {
			playbackTimer.cancel();
		}

	}

	/**
	 * OnClick Listener
	 * */
	@Override
	public void onClick(View view) {
		Log.i("AudioRecorder", ": onClick id=" + view.getId());
		try {
			int id = view.getId();
			// startRecording already sets state 1 when it succeeds; it is set again here.
			if (id== R.id.audio_recorder_start) {
				startRecording();
				state = 1;
				refreshState();
			} else if (id== R.id.audio_recorder_stop) {
				// When saving, the recorder stops through the scheduled task, while the UI
				// switches to the recorded state at once.
				finishRecording(true);
				state = 2;
				refreshState();
			} else if (id== R.id.audio_recorder_preview_zone) {
				// Preview always rebuilds the player, so startPlayback prepares it again and the
				// pause and drag flags decide whether to resume.
				if (mediaPlayer != null) {
					if (mediaPlayer.isPlaying()) {
						stopPlayback();
					}
					mediaPlayer.release();
					mediaPlayer = null;
				}
				startPlayback();
				

			} else if (id== R.id.audio_recorder_pause_preview_zone) {
				pausePlayback();
			} else if (id== R.id.audio_recorder_record_again_btn) {
				if (mediaPlayer != null) {
					if (mediaPlayer.isPlaying()) {
						stopPlayback();
					}
					mediaPlayer.release();
					mediaPlayer = null;
				}
				// Clears the resume flags and shows the full limit again before returning to state
				// 0; audioFileName is kept.
				isPausePlaying = false;
				isSeekChangePlace = false;
				resetCounter(recordDuration / divider);
				state = 0;
				refreshState();
			} else if (id== R.id.audio_recorder_close_btn) {
				if (mediaPlayer != null) {
					if (mediaPlayer.isPlaying()) {
						stopPlayback();
					}
					mediaPlayer.release();
					mediaPlayer = null;
				}
				// Closing returns RESULT_CANCELED with no data.
				setResult(RESULT_CANCELED);
				finish();
			} else if (id== R.id.audio_recorder_send) {
				if (mediaPlayer != null) {
					if (mediaPlayer.isPlaying()) {
						stopPlayback();
					}
					mediaPlayer.release();
					mediaPlayer = null;
				}
				Intent resultIntent = new Intent();
				// The same path goes out under both extra keys.
				resultIntent.putExtra("recordAudioPath", outputFilePath);
				resultIntent.putExtra("com.meldevo.beam.PreviewActivity.image_path", outputFilePath);
				setResult(RESULT_OK, resultIntent);
				finish();
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	
	/**
	 *  Changes the view state
	 * */
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public void refreshState() {
		try {
			Log.i("AudioRecorder", ": refreshState : state=" + state);
			// State 12 and any other value reach default and leave the views as they are.
			switch (state) {
			case 0:
				startZone.setVisibility(View.VISIBLE);
				stopZone.setVisibility(View.GONE);
				previewZone.setVisibility(View.GONE);
				pausePreviewZone.setVisibility(View.GONE);
				description.setVisibility(View.VISIBLE);
				recordedTime.setVisibility(View.GONE);
				seekBar.setVisibility(View.GONE);
				ProgressBar bar = (ProgressBar) findViewById(R.id.audio_recorder_progress_bar);
				bar.setVisibility(View.VISIBLE);
				bar=(ProgressBar) findViewById(R.id.audio_recorder_progress_bar);
				bar.setProgress(0);
				findViewById(R.id.audio_recorder_bottom_separator).setVisibility(View.GONE);
				recordAgainButton.setVisibility(View.GONE);
				sendButton.setBackgroundResource(R.drawable.audio_recorder_send_btn_ide);
				sendButton.setEnabled(false);
				// setAlpha only exists from Honeycomb on, which is why each case checks the
				// version.
				if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
					timeCounterZone.setAlpha(0.3f);
					sendButton.setAlpha(0.3f);
				}
				
				break;
			case 1:
				startZone.setVisibility(View.GONE);
				stopZone.setVisibility(View.VISIBLE);
				previewZone.setVisibility(View.GONE);
				pausePreviewZone.setVisibility(View.GONE);
				if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
					timeCounterZone.setAlpha(1.0f);
					sendButton.setAlpha(0.3f);
				}
				break;
			case 2:
				// Entering the recorded state drops any old player so the next preview prepares
				// the new file.
				if (mediaPlayer != null) {
					mediaPlayer.release();
					mediaPlayer = null;
				}
				startZone.setVisibility(View.GONE);
				stopZone.setVisibility(View.GONE);
				previewZone.setVisibility(View.VISIBLE);
				pausePreviewZone.setVisibility(View.GONE);
				recordedTime.setVisibility(View.VISIBLE);
				description.setVisibility(View.GONE);
				seekBar.setVisibility(View.VISIBLE);
				ProgressBar bar2= (ProgressBar) findViewById(R.id.audio_recorder_progress_bar);
				bar2.setVisibility(View.GONE);
				findViewById(R.id.audio_recorder_bottom_separator).setVisibility(View.VISIBLE); 
				recordAgainButton.setVisibility(View.VISIBLE);
				sendButton.setBackgroundResource(R.drawable.audio_recorder_send_btn_sel);
				sendButton.setEnabled(true);
				if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
					sendButton.setAlpha(1.0f);
				}
				break;
			case 10:
				pausePreviewZone.setVisibility(View.VISIBLE);
				previewZone.setVisibility(View.GONE);
				break;

			case 11:
				pausePreviewZone.setVisibility(View.GONE);
				previewZone.setVisibility(View.VISIBLE);
				break;

			default:
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
			Log.i("AudioRecorder", ": refreshState ERROR");
		}
	}


	/** The media player that plays the audio. */
	MediaPlayer mediaPlayer;

	/**
	 * Prepares audio player
	 */
	void prepareAudio(String audioFullPath) {
		Log.i("AudioRecorder", ": prepareAudio: audioPath=" + audioFullPath);
		// initialize preview player
		try {
			// init recordedTime in counter
			resetCounter(0);
			// The player is created once with a completion listener. Later calls reset it, which
			// MediaPlayer needs before setDataSource can be called again.
			if (mediaPlayer == null) {
				mediaPlayer = new MediaPlayer();
				mediaPlayer.setOnCompletionListener(new MediaCompletionListener(this));
			} else {
				mediaPlayer.reset();
			}

			mediaPlayer.setDataSource(audioFullPath);
			// prepare runs synchronously; isPlayerPrepared becomes true only if it and the calls
			// after it succeed.
			mediaPlayer.prepare();
			mediaPlayer.setLooping(false);
			Log.i("AudioRecorder",
					": prepareAudio: mediaPlayer.getDuration() = "
							+ mediaPlayer.getDuration());
			// update recordedTime textView with duration of audio
			recordedTime.setText(formatDuration(mediaPlayer.getDuration()
					/ divider));

			isPlayerPrepared = true;

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Plays audio recording, Starts media player. Using OnClick event listener
	 * to handle
	 */
	private void startPlayback() {
		Log.i("AudioRecorder", ": startPlayingRecordAudio="
				+ outputFilePath);
		try {

			if (outputFilePath.trim().length() == 0
					|| outputFilePath != null) {

				// Prepares on the first play or after the player was released.
				if (isPlayerPrepared == false || mediaPlayer == null) {
					prepareAudio(outputFilePath);
				}
				Log.i("AudioRecorder", ": startPlayingRecordAudio"
						+ ": isPausePlayingRecordAudio=" + isPausePlaying
						+ " isSeekChangePlace=" + isSeekChangePlace);

				// After a pause or a drag, the bar moves to the saved position. When the value
				// changes, onProgressChanged snaps playbackPosition to that 1% step: 1530 of 6000
				// ms gives 25, then 1500.
				if (isPausePlaying || isSeekChangePlace) {
					isSeekChangePlace = false;
					isPausePlaying = false;
					seekBar.setProgress(getPlayingProgress(playbackPosition));
				} else {
					// A fresh play starts at 0 and sets the bar range to seekMax.
					playbackPosition = 0;
					seekBar.setProgress(0);
					seekBar.setMax(seekMax);
				}
				Log.i("AudioRecorder", ": SEEK_BAR_FRAGMENT="
						+ seekMax);
				mediaPlayer.seekTo(playbackPosition);
				seekBar.setEnabled(true);
				Log.i("AudioRecorder",
						": startPlayingRecordAudio : mp.getDuration() ="
								+ mediaPlayer.getDuration());
				// The progress timer runs for the remaining time: a 6000 ms clip resumed at 1500
				// ms runs 4500 ms, ticking every 100 ms.
				playbackTimer = new AudioProgressTimer(this, mediaPlayer
						.getDuration()
						- playbackPosition, AUDIO_RECORDING_UPDATE_INTERVAL);
				playbackTimer.start();
				mediaPlayer.start();

				state = 10;
				refreshState();
			}
		} catch (Exception e) {
			e.printStackTrace();
			Log.i("AudioRecorder", ": Click:audio_recorder_play_button ERROR");
		}
	}

	/**
	 * Pause playing audio recording, Using OnClick event listener to handle
	 */
	private void pausePlayback() {
		Log.i("AudioRecorder", ": pausePlayingRecordAudio");
		try {
			if (mediaPlayer != null) {
				// The position is saved before pausing so startPlayback can resume there.
				playbackPosition = mediaPlayer.getCurrentPosition();
				mediaPlayer.pause();
				// A pause caused by a drag does not count as a user pause, so onStopTrackingTouch
				// will restart playback.
				if (!isSeekChangePlace) {
					isPausePlaying = true;
				}
				updateCounter(playbackPosition / divider);
				playbackTimer.cancel();
			}

			state = 11;
			refreshState();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Stops playing audio recording, Using OnClick event listener to handle
	 */
	private void stopPlayback() {
		try {
			if (mediaPlayer != null) {
				// Stopping rewinds the saved position to 0 and moves the bar with it.
				mediaPlayer.stop();
				playbackPosition = 0;
				seekBar.setProgress(playbackPosition);
				updateCounter(playbackPosition / divider);
				playbackTimer.cancel();

			}
			// The counter then shows the whole clip length in ticks.
			resetCounter(mediaPlayer.getDuration() / divider);
			state = 12;

			refreshState();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Implementation for OnSeekBar change Listener methods
	 */
	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

		try {
			// Reads the view's progress rather than the argument and converts it to milliseconds,
			// so setProgress calls made in code also move playbackPosition.
			playbackPosition = scaleProgress(this.seekBar.getProgress(),
					mediaPlayer.getDuration());

			updateCounter(playbackPosition / divider);
		} catch (Exception e) {
			e.printStackTrace();
			Log.i("AudioRecorder", ": onProgressChanged ERROR");
		}
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
		Log.i("AudioRecorder", ": onStartTrackingTouch");
		try {
			// The drag is marked before pausing, so pausePlayback leaves isPausePlaying untouched.
			this.isSeekChangePlace = true;

			if ((mediaPlayer != null) && (mediaPlayer.isPlaying())) {
				pausePlayback();
			}
		} catch (Exception e) {
			e.printStackTrace();
			Log.i("AudioRecorder", ": onStartTrackingTouch ERROR");
		}
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		Log.i("AudioRecorder", ": onStopTrackingTouch: audioSeekBar.getProgress()="
				+ this.seekBar.getProgress());
		try {
			// A drop at the very end is pulled back to 99, so a 6000 ms clip restarts from 5940 ms
			// instead of its end.
			if (this.seekBar.getProgress() == seekMax) {
				this.seekBar.setProgress(seekMax - 1);
			}
			updateCounter(playbackPosition / divider);

			// Playback restarts after any drag unless the user had paused it, and a drag in the
			// recorded state also starts playback.
			if (!isPausePlaying) {
				startPlayback();
			}
		} catch (Exception e) {
			e.printStackTrace();
			Log.i("AudioRecorder", ": onStopTrackingTouch ERROR");
		}
	}

	/**
	 * Return playPosition point in progress bar.
	 * 
	 * @param playPosition
	 * @return progress
	 */
	final int getPlayingProgress(int playPosition) {

		int progress = 0;

		try {
			// Uses integer arithmetic: position 1500 of a 6000 ms clip gives 150000 / 6000 = 25,
			// and a zero duration throws, leaving 0.
			progress = Math.round(playPosition * seekMax
					/ mediaPlayer.getDuration());
		} catch (Exception e) {
			e.printStackTrace();
			Log.i("AudioRecorder", ": getPlayingProgress ERROR");
		}
		return progress;
	}

	/**
	 * Calculates playback position by position on SeekBar.
	 * 
	 */
	public int scaleProgress(int max, int mediaDuration) {
		// Converts a 0..100 value to milliseconds: 25 with a 6000 ms clip gives 1500.
		return (int) (((double) max / 100) * mediaDuration);
	}

	@Override
	public void onError(MediaRecorder recorder,
			int what, int extra) {
		// Recorder errors take the same exit as setup failures.
		finishOnError();
	}
	
	private void finishOnError() {
		if (!isFinishing()) {
			// Posted through handler, so the error task runs later instead of inside this call,
			// and it is skipped if the activity is already finishing.
			handler.post(new RecordingErrorTask(this));
		}
	}
	
}
