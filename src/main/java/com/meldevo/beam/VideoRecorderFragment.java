/*
 * Records a short video message for one or more recipients and returns the file path to the host
 * activity through VideoRecorderFragmentListener. onStart creates the recorder and camera preview
 * once the service is ready. The record button toggles startRecording and stopRecording, and while
 * recording UpdateTimeTask ticks on the shared handler. When the recorder reports completion,
 * RecordingCompleteTask saves the file or shows an error on the UI thread. Unless a result was
 * saved, onStop cancels the take and deletes any file, then releases the camera, the recorder
 * listener and pending ticks.
 */
package com.meldevo.beam;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.meldevo.beam.app.BeamApp;
import com.meldevo.media.CameraSwitcher;
import com.meldevo.media.VideoInCameraImpl;
import com.meldevo.portal.android.OblafenFragmentActivity;
import com.meldevo.portal.controllers.ContactHelper;
import com.meldevo.portal.controllers.OblafenController;
import com.meldevo.portal.controllers.UIController;
import com.meldevo.utils.Log;

import java.io.File;
import java.util.ArrayList;

import oblafen.Uri;
import oblafen.android.VideoInSurfaceListener;
import oblafen.android.VideoInSurfaceView;
import oblafen.callsetup.OrientationListener;
import oblafen.callsetup.RecordingEventListener;
import oblafen.callsetup.VideoRecorder;

public class VideoRecorderFragment extends Fragment implements OnClickListener, VideoInSurfaceListener,
		                                                       RecordingEventListener {

	/**
	 * Preferred capture size, width then height. It is static and mutable, so
	 * getCameraResolution's adjustment to the real camera size carries over to later instances.
	 */
	private static final int[]     resolution       = { 320, 240 };
	/**
	 * Recording limit in milliseconds, read by UpdateTimeTask; 20000 stops the recording
	 * automatically at 20 seconds.
	 */
	static int           maxDuration      = 20000;

	private final int              defaultRotation  = 90;
	/**
	 * Set in initRecorder; updateRotation casts it to VideoInCameraImpl to read its rotation.
	 */
	OrientationListener   camera;
	/**
	 * Shown in stopRecording and cancelled by RecordingCompleteTask or onStop. It is null if there
	 * was no activity when it was created, and onStop sets it to null after cancelling it.
	 */
	ProgressDialog        savingDialog;
	/**
	 * UI handler, assigned lazily in showRecordingUi; it stays null until a recording first
	 * starts, which is why onStop checks it.
	 */
	Handler                       handler;
	private View                  overlayerArea;

	private TextView              takeVideoText;
	private Button                takeVideoButton;
	private VideoInSurfaceView    cameraView;
	private ImageView             thumbView;
	/**
	 * Assigned in showRecordingUi and written by UpdateTimeTask on each tick.
	 */
	TextView              timeText;

	/**
	 * Recipient URI strings from the host intent's EXTRA_URIS; their contact names fill the
	 * recipient line.
	 */
	private ArrayList             uris;

	/**
	 * Set by onCameraReady and cleared after each toggle, so the camera cannot be switched again
	 * until the new one reports ready.
	 */
	private boolean               cameraReady      = false;
	/**
	 * Set once a file path has been returned as a result; onStop only cancels and deletes the file
	 * while this is false.
	 */
	private boolean               saved            = false;
	/**
	 * Full path of the output file, set by buildFilePath; handleBackKey takes a non-null value to
	 * mean a recording was started.
	 */
	private String                filePath         = null;
	VideoRecorder         recorder;
	boolean               usingFrontCamera;
	/**
	 * Outcome from the recorder's completion callback, read by RecordingCompleteTask.
	 */
	boolean               recordingSucceeded = false;
	private boolean               stopping              = false;
	private boolean               recordingComplete     = false;
	/**
	 * Wall-clock start time in milliseconds, reset in showRecordingUi; UpdateTimeTask measures
	 * elapsed time from it.
	 */
	long                  startTime        = 0L;
	private int []                viewSize;

	/**
	 * The host activity, cast in onAttach; it receives the result and close requests.
	 */
	private VideoRecorderFragmentListener listener;

	/**
	 * A single shared instance, so removeCallbacks can cancel exactly the tick that was posted.
	 */
	final Runnable        updateTask       = new UpdateTimeTask(this);

	/**
	 * Rounds to the nearest second and formats as two-digit minutes and seconds. For example,
	 * 65499 ms becomes 65 s, giving 01:05, and 20000 gives 00:20; more than 99 minutes simply uses
	 * more digits.
	 */
	static String formatTime(long millis) {

		int secs = (int) ((millis + 500) / 1000);
		int min = secs / 60;
		secs = secs % 60;

		String secondStr = secs < 10 ? "0" + String.valueOf(secs) : String.valueOf(secs);
		String minStr = min < 10 ? "0" + String.valueOf(min) : String.valueOf(min);

		return minStr + ":" + secondStr;
	}
	

	@Override
	public void onCreate(Bundle savedInstanceState) {
		Log.log("VideoRecorderFragment", ": onCreate: ");
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		// Creates the saving dialog and reads the recipients from the host intent, which is
		// expected to carry EXTRA_URIS because its size is read straight away.
		View rootView = inflater.inflate(R.layout.video_recorder_fragment, container, false);
		savingDialog = createSavingDialog();
		uris = getActivity().getIntent().getStringArrayListExtra("EXTRA_URIS");
		Log.log("VideoRecorderActivity: onCreate: remoteUri = ",uris.size());
		return initViews(rootView);
		
	}

	/**
	 * Wires the camera preview, which reports back to this fragment, along with the click targets
	 * and the bottom bar. The switch-camera button is hidden when no front camera supports video
	 * streaming.
	 */
	private View initViews(View view) {

		cameraView = (VideoInSurfaceView) view.findViewById(R.id.camera_capture_camera_view);
		cameraView.setOrientation("portrait");
		cameraView.setEnableAutoScale();
		cameraView.setListener(this);

		thumbView = (ImageView) view.findViewById(R.id.camera_capture_overlayer_thumb);
		overlayerArea = view.findViewById(R.id.camera_capture_overlayer_area);

		takeVideoButton = (Button) view.findViewById(R.id.camera_capture_take_video_button);
		takeVideoButton.setOnClickListener(this);
		takeVideoText = (TextView) view.findViewById(R.id.camera_capture_take_video_text);

		boolean hasFrontCamera = CameraSwitcher.hasFrontCamera(CameraSwitcher.CAPABILITY_VIDEO_STREAM);
		View switchCameraButton = view.findViewById(R.id.camera_capture_switch_camera_button);
		if (hasFrontCamera) {

			switchCameraButton.setOnClickListener(this);

		} else {
			switchCameraButton.setVisibility(View.GONE);
		}

		view.findViewById(R.id.camera_capture_close_button).setOnClickListener(this);

		view.findViewById(R.id.camera_capture_secondary_send_video_button).setOnClickListener(this);
		view.findViewById(R.id.camera_capture_secondary_cancel_video_button).setOnClickListener(this);
		// Starts in the idle layout, the same one shown after cancelling a take.
		setupBottomBar(view);

		return view;

	}

	/**
	 * Returns null when the fragment has no activity yet. The dialog cannot be dismissed by the
	 * user, so it stays until code cancels it.
	 */
	@SuppressWarnings("deprecation")
	private ProgressDialog createSavingDialog() {

		FragmentActivity activity = getActivity();
		ProgressDialog dialog = null;
		if (null != activity) {
			dialog = new ProgressDialog(activity);
			dialog.setCancelable(false);
			dialog.setMessage(getString(R.string.video_recorder_capture_video_saving));
		}
		return dialog;

	}

	/**
	 * The host must implement VideoRecorderFragmentListener; if the cast fails, a
	 * ClassCastException naming the activity is thrown instead.
	 */
	@Override
	public void onAttach(Activity activity) {

		super.onAttach(activity);
		try {
			listener = (VideoRecorderFragmentListener) activity;
		} catch (Exception e) {
			throw new ClassCastException(activity.toString()+" must implement VideoRecorderFragmentListener");
		}
	}

	@Override
	public void onStart() {
		super.onStart();
		// The recorder is only created if the service is ready at start. Otherwise recorder stays
		// null and the record button does nothing.
		if(BeamApp.isServiceReady())
			initRecorder(); 
	}

	/**
	 * Stores the outcome in fields, then posts RecordingCompleteTask to the UI thread, which reads
	 * them. If the fragment has no activity, the result is dropped.
	 */
	@Override
	public void onVideoRecordingComplete(boolean recordingSucceeded, int argCount) {

		Log.log("VideoRecorderActivity:  onVideoRecordingComplete : successful=" , recordingSucceeded,
		        ", errorCode=" , argCount, ", time=" , System.currentTimeMillis() , ", savedFilePath=" , filePath);

		recordingComplete = true;
		this.recordingSucceeded = recordingSucceeded;
		Activity activity = getActivity();
		if (activity != null) {
			activity.runOnUiThread(new RecordingCompleteTask(this, activity));
		}
	}

	@Override
	public void onVideoInSurfaceReady(VideoInSurfaceView argView) {

	}

	@Override
	public void onVideoInError(int errno) {

		FragmentActivity activity = getActivity();
		if (null != activity) {
			UIController.postMessage(activity, getString(R.string.dialog_error),
			        getString(R.string.video_call_fullscreen_camera_unavailable), true);
		}
	}

	/**
	 * Marks the camera usable for switching and calls getCameraResolution, which also syncs the
	 * preferred size to what the camera really delivers.
	 */
	@Override
	public void onCameraReady() {

		Log.logDebug("VideoRecorderActivity: onCameraReady");
		cameraReady = true;
		int[] res = getCameraResolution();
		Log.logDebug("VideoRecorderActivity: onCameraReady: res: ",res[0],"x",res[1]);


	}

	/**
	 * Ignored until the camera reports ready and the surface exists. After a toggle, the rotation
	 * angle is sent again to a running recorder, so the recording follows the new camera.
	 */
	private void switchCamera() {

		Log.log("VideoRecorderActivity : switchCamera: isCameraReady=" , cameraReady);
		if (cameraReady) {
			try {
				if (cameraView.isSurfaceReady()) {
					cameraView.toggleCamera();
					Log.log("VideoRecorderActivity: toggleCamera invoked");
					cameraReady = false;
					if (recorder.isRecording()) {

						updateRotation();
					}
				}
			} catch (Throwable ex) {
				ex.printStackTrace();
				showErrorDialog(R.string.video_call_fullscreen_camera_unavailable);
			}
		}
	}

	/**
	 * Skipped when the fragment is detached or the activity is finishing, so no dialog is posted
	 * to a closing screen.
	 */
	private void showErrorDialog(int resId) {

		Activity activity = getActivity();
		if ((activity != null) && (!activity.isFinishing())) {
			UIController.postMessage(activity, getString(R.string.dialog_error), getString(resId),
			        true);
		}
	}

	@SuppressWarnings("deprecation")
	
	@Override
	public void onClick(View view) {

		int id = view.getId();
		// The record button toggles: it stops a running recording and starts one otherwise. Before
		// initRecorder has run, it does nothing.
		if (id == R.id.camera_capture_take_video_button) {

			if (recorder != null) {
				Log.log("VideoRecorderActivity: onClick: isRecording = " , recorder.isRecording());
				if (recorder.isRecording()) {
					stopRecording();
				} else {
					startRecording();
				}
			}
		} else if (id == R.id.camera_capture_switch_camera_button) {

			switchCamera();

		} else if (id == R.id.camera_capture_close_button) {

			// Resets the button label before handing the close to the host.
			takeVideoText.setText(getString(R.string.video_recorder_capture_video));
			listener.onClose();

		} else if (id == R.id.camera_capture_secondary_send_video_button) {

			// Send returns the recorded file to the host, or cancels if no path was built.
			saveRecordedFile();

		} else if (id == R.id.camera_capture_secondary_cancel_video_button) {

			// Cancel only returns to the idle layout; the recorded file and filePath are kept.
			showSecondaryBottomBar(getView());
		}
		
	}

	/**
	 * Returns the path under EXTRA_FILE_PATH with RESULT_OK and marks it saved, so onStop will not
	 * delete it. With no path it reports RESULT_CANCELED, and it does nothing when the fragment is
	 * detached.
	 */
	public void saveRecordedFile() {

		Log.logDebug("VideoRecorderActivity: saveRecordedFile: savedFilePath=" , filePath);
		Activity activity = getActivity();
		if (null != activity) {
			if (!TextUtils.isEmpty(filePath)) {
				saved = true;
				Intent data = new Intent();
				data.putExtra("EXTRA_FILE_PATH", filePath);
				listener.setResultAndFinish(Activity.RESULT_OK, data);
				
			} else {
				listener.setResultAndFinish(Activity.RESULT_CANCELED, null);
			}
		}
	}

	/**
	 * Restores the idle layout and fills the recipient line. It hides the recording strip, resets
	 * the progress bar to 0 and sets the button label back to capture.
	 */
	private void showSecondaryBottomBar(View view) {

		if (view != null) {
			TextView recipient = (TextView) view.findViewById(R.id.top_bar_erea_text_receiver_phone);
			StringBuilder sb = new StringBuilder();
			// Appends each recipient contact's display name with ", " only between names, e.g. two
			// URIs give "A, B".
			for (int i = 0; i < uris.size(); i++) {
				sb.append(ContactHelper.getContactByAndroidUri(view.getContext().getContentResolver(),
				        new Uri((String)uris.get(i))).displayName);
				if (i < uris.size() - 1)
					sb.append(", ");
			}
			
			recipient.setText(sb.toString());

			view.findViewById(R.id.camera_capture_overlayer_area).setVisibility(View.GONE);
			view.findViewById(R.id.sub_bottom_bar_recorder_erea).setVisibility(View.GONE);
			view.findViewById(R.id.sub_bottom_bar_recorder_text_erea).setVisibility(View.VISIBLE);
			((TextView) view.findViewById(R.id.sub_bottom_bar_recorder_text_erea))
			        .setText(R.string.video_recorder_mes_record);
			view.findViewById(R.id.camera_capture_bottom_bar).setVisibility(View.VISIBLE);
			view.findViewById(R.id.camera_capture_secondary_bottom_bar).setVisibility(View.GONE);
			view.findViewById(R.id.progress_horizontal).setVisibility(View.GONE);
			((ProgressBar) view.findViewById(R.id.progress_horizontal)).setProgress(0);
			takeVideoText.setText(getString(R.string.video_recorder_capture_video));
		}
	}

	/**
	 * buildFilePath also sets filePath, the full path, as a side effect; only the bare name goes
	 * to the recorder. If the host is not a OblafenFragmentActivity, the name is null and filePath
	 * is left unchanged.
	 */
	private void startRecording() {

		Log.log("VideoCallActivity: startRecording");

		String fileName = buildFilePath();
		String recipientName = getRecipientName();
		// Uses the camera's actual size rather than the preferred one, so the recording matches
		// the frames delivered.
		int[] res = getCameraResolution();
		Log.logDebug("VideoRecorderActivity: startRecording: res: ",res[0],"x",res[1]," (desired: ",resolution[0],"x",resolution[1],")");

		recorder.startRecording(fileName, recipientName, res[0], res[1]);
		// Sends the camera's rotation and attaches this fragment as listener, so completion
		// reaches onVideoRecordingComplete.
		updateRotation();
		recorder.setListener(this);
		usingFrontCamera = cameraView.isUsingFrontCamera();
		showRecordingUi();
	}

	/**
	 * Falls back to the preferred size when the camera reports none. If the camera's size differs,
	 * e.g. 640x480 against the preferred 320x240, the static preference is overwritten and sent
	 * back to the view, and 640x480 is returned.
	 */
	private int[] getCameraResolution() {

		// The real camera resolution may differ from the preferred one
		int[] camRes = cameraView.getVideoCamResolution();
		int width, height;
		if (camRes == null) {
			width = resolution[0];
			height = resolution[1];
		} else {
			width = camRes[0];
			height = camRes[1];
		}
		if (width != resolution[0] || height != resolution[1]) {
			Log.logDebug("VideoRecorderActivity: adjust preferred resolution to ",width,"x",height);
			resolution[0] = width;
			resolution[1] = height;
			cameraView.setPreferredVideoSize(width, height);
		}
		return new int[] { width, height };
	}

	/**
	 * Needs camera to be a VideoInCameraImpl and recorder to be set; it passes the camera's
	 * current rotation to the recorder.
	 */
	private void updateRotation() {

		int rotation = ((VideoInCameraImpl) (camera)).getVideoInRotation();

		recorder.setRotationAngle(rotation);
	}

	/**
	 * Also called by UpdateTimeTask when the limit is reached. Shows the saving dialog until
	 * RecordingCompleteTask cancels it and ends the time ticks. The file is only handed back once
	 * completion is reported.
	 */
	final void stopRecording() {

		Log.log("VideoCallActivity: stopRecording: at time : " , System.currentTimeMillis());
		viewSize = cameraView.getCurrentViewSize();
		savingDialog.show();
		recorder.stopRecording();
		stopping = true;
		handler.removeCallbacks(updateTask);
	}

	/**
	 * Runs once per recorder lifetime. onStop sets recorder to null, so the next onStart fetches a
	 * new recorder and camera and shows the preview again at the preferred size.
	 */
	private synchronized void initRecorder() {

		if (recorder == null) {

			recorder = OblafenController.getInstance().getMediaService().getNewVideoRecorder();
			Log.log("VideoCallActivity: initWithService is null?: ", (recorder == null));
			camera = OblafenController.getInstance().getVideoInCamera();
			cameraView.setPreferredVideoSize(resolution[0], resolution[1]);
			cameraView.show(camera);
			
					
		}
	}

	private void setupBottomBar(View view) {
		
		showSecondaryBottomBar(view);

	}

	/**
	 * Stops a running recording and deletes the output file if it exists. Errors are only printed,
	 * and nothing happens when the fragment is detached.
	 */
	private void cleanupRecording() {

		Log.log("VideoRecorderActivity : cleanup: called");
		if (getActivity() != null) {

			try {
				if (recorder != null) {
					if (recorder.isRecording()) {
						Log.log("VideoRecorderActivity : cleanup: stopRecoding");
						recorder.stopRecording();
					}
				}
				if ((recorder != null) && (getActivity().isFinishing())) {
					Log.log("VideoRecorderActivity : cleanup: close");
				}
				if (!TextUtils.isEmpty(filePath)) {
					File f = new File(filePath);
					if ((f != null) && (f.exists())) {
						Log.log("VideoRecorderActivity : cleanup! delete video file");
						f.delete();
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}

	/**
	 * Deletes any partial file, then reports RESULT_CANCELED to the host in the finally block,
	 * even if cleanup throws. Detached fragments are skipped.
	 */
	private void cancelRecording() {

		if (getActivity() != null) {
			try {
				cleanupRecording();
			} catch (Exception e) {
			} finally {
				Log.log("VideoRecorderActivity: cancelRecord: cleanUp ");
				listener.setResultAndFinish(Activity.RESULT_CANCELED, null);
				
			}
		}
	}

	/**
	 * The destination directory is the host's portal tag, and the file name is made unique within
	 * it. The two are joined without a separator, so the tag must already end with one for the
	 * path to point inside that directory.
	 */
	private String buildFilePath() {

		Activity activity = getActivity();
		String fileName = null;
		if (activity instanceof OblafenFragmentActivity) {
			OblafenFragmentActivity nfActivity = (OblafenFragmentActivity) activity;
			final String destinationPath = nfActivity.getPortal().getTag();

			fileName = UIController.uniqueFileName(destinationPath,
			        getResources().getString(R.string.video_message_default));

			filePath = destinationPath + fileName;

		}

		return fileName;
	}

	/**
	 * Reads the same portal tag used as the destination directory; returns null when the host is
	 * not an OblafenFragmentActivity.
	 */
	private String getRecipientName() {

		Activity activity = getActivity();
		String recipient = null;
		if (activity instanceof OblafenFragmentActivity) {
			OblafenFragmentActivity nfActivity = (OblafenFragmentActivity) activity;
			recipient = nfActivity.getPortal().getTag();
		}
		return recipient;
	}

	/**
	 * Switches to the recording layout, starts the frame animation and begins timing. startTime is
	 * reset and any earlier tick removed before the first tick is posted 100 ms later, so only one
	 * UpdateTimeTask chain runs.
	 */
	@SuppressWarnings("deprecation")
	private void showRecordingUi() {

		View view = getView();
		if (view != null) {
			view.findViewById(R.id.camera_capture_overlayer_area).setVisibility(View.GONE);
			view.findViewById(R.id.sub_bottom_bar_recorder_erea).setVisibility(View.VISIBLE);
			view.findViewById(R.id.sub_bottom_bar_recorder_text_erea).setVisibility(View.GONE);

			ImageView imageView = ((ImageView) view.findViewById(R.id.sub_bottom_bar_erea_img));
			imageView.setBackgroundResource(R.anim.video_recording);
			AnimationDrawable frameAnimation = (AnimationDrawable) imageView.getBackground();
			frameAnimation.start();

			if (handler == null) {
				handler = UIController.getUiHandler();
			}

			timeText = (TextView) view.findViewById(R.id.sub_bottom_bar_erea_text);

			startTime = System.currentTimeMillis();
			handler.removeCallbacks(updateTask);
			handler.postDelayed(updateTask, 100);

			view.findViewById(R.id.camera_capture_bottom_bar).setVisibility(View.VISIBLE);
			view.findViewById(R.id.camera_capture_secondary_bottom_bar).setVisibility(View.GONE);
			view.findViewById(R.id.progress_horizontal).setVisibility(View.VISIBLE);
			takeVideoText.setText(getString(R.string.video_recorder_capture_video_stop));

		}
	}

	/**
	 * Unless the file was saved, cancels the take, which deletes the file and reports
	 * RESULT_CANCELED. Then it releases the camera view, closes a showing saving dialog, detaches
	 * and drops the recorder so initRecorder makes a new one, and removes pending ticks.
	 */
	@SuppressWarnings("deprecation")
	@Override
	public void onStop() {

		super.onStop();

		if (saved == false)
			cancelRecording();

		if (cameraView != null) {
			try {
				Log.log("VideoRecorderActivity : onStop  release called ");
				cameraView.release();

			} catch (Throwable e) {
				e.printStackTrace();
			}
		}
		if (savingDialog != null && savingDialog.isShowing()) {
			savingDialog.cancel();
			savingDialog = null;
		}
		if (recorder != null) {
			recorder.setListener(null);
			recorder = null;
		}
		if (updateTask != null && handler != null) {
			try {
				handler.removeCallbacks(updateTask);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}
	
	/**
	 * Consumes Back only once a file path has been built, cancelling and discarding that
	 * recording; otherwise it returns false so the host handles Back.
	 */
	public boolean handleBackKey(int keycode)
	{
		if(keycode == KeyEvent.KEYCODE_BACK && filePath != null)
		{
			cancelRecording();
			return true;
		}
		else
		{
			return false;
		}
	}


	
	
	public static VideoRecorderFragment newInstance(Bundle args)
	{
		VideoRecorderFragment fragment = new VideoRecorderFragment();
		fragment.setArguments(args);
		return fragment;
		
	}

	
}
