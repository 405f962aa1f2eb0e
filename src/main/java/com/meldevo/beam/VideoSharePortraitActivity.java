/*
 * Runs a portrait, full-screen video share session with one contact, with image-share transfers
 * shown in a bar below the video. The static launchers build an intent with an action code and
 * acquire user activity 1. onCreate resolves the remote URI from the intent or the "videoshare"
 * CallService, finishes at once when that fails, and otherwise wires a VideoShareHandler to the
 * video views with this activity as its callback. onStart registers listeners, starts the handler
 * according to the action and forces the speaker on; onStop reverses each of these and usually
 * finishes. Handler callbacks drive the buttons and waiting views, and phase 3 shows an ending
 * screen that closes itself.
 */
package com.meldevo.beam;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.meldevo.beam.app.BeamApp;
import com.meldevo.beam.views.AutoFinishTask;
import com.meldevo.beam.views.BeamDialog;
import com.meldevo.beam.views.FileTransferController;
import com.meldevo.beam.views.FileTransferController.FileTransferView;
import com.meldevo.beam.views.FileTransferController.FileTransferViewFactory;
import com.meldevo.beam.views.FileTransferViewBar;
import com.meldevo.beam.views.ThemeWrapper.WindowType;
import com.meldevo.emoji.VideoShareHandler;
import com.meldevo.emoji.VideoShareListener;
import com.meldevo.portal.android.OblafenActivity;
import com.meldevo.portal.android.views.WindowOrientationListener;
import com.meldevo.portal.controllers.VoiceCallHandler;
import com.meldevo.portal.controllers.Contact;
import com.meldevo.portal.controllers.ContactHelper;
import com.meldevo.portal.controllers.OblafenController;
import com.meldevo.portal.controllers.UIController;
import com.meldevo.utils.Log;
import com.meldevo.utils.ViewUtils;

import java.util.ArrayList;

import oblafen.Uri;
import oblafen.android.VideoInSurfaceView;
import oblafen.android.VideoOutView;
import oblafen.call.CallService;
import oblafen.ft2.FileTransferInfo;
import oblafen.ft2.FileTransferListener;
import oblafen.ft2.FileTransferService;
import oblafen.ft2.LocationShareInfo;

public class VideoSharePortraitActivity extends OblafenActivity implements View.OnClickListener, VideoShareListener, FileTransferViewFactory, FileTransferListener {

	/**
	 * Created only after onCreate passes its finish checks, so it stays null when the activity
	 * finishes early; onStart, onResume and onStop test for that.
	 */
	VideoShareHandler videoController;
	// 0 = outgoing share, 1 = incoming share, 2 = resume remote share
	private int action;
	private String uri;
	private Contact contactInfo;
	private FileTransferController fileTransferController;
	/**
	 * Ids already seen by onIncomingFileTransfer, so an incoming transfer reported both by the
	 * listener and by handleOngoingTransfers on each resume is handled once; it only grows, and 3
	 * is just the initial capacity.
	 */
	private final ArrayList<String> handledTransferIds = new ArrayList<String>(3);
	private LinearLayout imageShareContainer;
	/**
	 * Speaker state captured in onStart before the speaker is forced on, and restored in onStop.
	 */
	private boolean speakerWasOn;
	/**
	 * Set in onCreate when no service or URI is usable; onResume checks it before touching
	 * transfers.
	 */
	private boolean finishImmediately;
	/**
	 * True after onStop released user activity 1, so the next onStart acquires it again; the first
	 * onStart skips this because launchActivity already acquired it.
	 */
	private boolean userActivityStopped;
	/**
	 * Makes showEndingState run once, and turns the end-call button into a plain close.
	 */
	private boolean ending;
	private ImageView avatarWaiting;
	private TextView waitingText;
	private TextView terminateMessageText;
	private WindowOrientationListener orientationListener;
	private ImageView speakerButton;
	private ImageButton addVideoButton;

	/**
	 * Outgoing share to the given URI; it is not launched if an incoming video share screen is
	 * current.
	 */
	public static void showWithUri(Context context, String uri) {
		Intent intent = createIntent(context, 0);
		intent.putExtra("uri", uri);
		launchActivity(context, intent, true);
	}

	/**
	 * Incoming share; checkIncoming is false, so it launches even while IncomingVideoShareActivity
	 * is current.
	 */
	public static void showIncoming(Context context) {
		launchActivity(context, createIntent(context, 1), false);
	}

	public static void showRemote(Context context) {
		launchActivity(context, createIntent(context, 2), true);
	}

	/**
	 * Both launching branches call startUserActivity(1) first, and onStop releases it; when an
	 * IncomingFileTransferActivity is current it is told to ignore its own onStop before this
	 * activity covers it. If the incoming-share check aborts, nothing is started and no user
	 * activity is acquired.
	 */
	private static void launchActivity(Context context, Intent intent, boolean checkIncoming) {
		Activity activity = UIController.getCurrentActivity();
		Log.logDebug("VideoSharePortraitActivity: show: currentActivity=", activity);
		if (checkIncoming && activity instanceof IncomingVideoShareActivity) {
			Log.logDebug("VideoSharePortraitActivity: show: incoming video share visible, abort video share activity");
		} else if (activity instanceof IncomingFileTransferActivity) {
			((IncomingFileTransferActivity)activity).ignoreOnStop();
			BeamApp.getInstance().startUserActivity(1);
			context.startActivity(intent);
		} else {
			BeamApp.getInstance().startUserActivity(1);
			context.startActivity(intent);
		}
	}

	/**
	 * The action code travels as the "action" extra, and onCreate reads it back with 0 as the
	 * default.
	 */
	private static Intent createIntent(Context context, int action) {
		Intent intent = new Intent(context, VideoSharePortraitActivity.class);
		intent.putExtra("action", action);
		intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
		intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
		return intent;
	}

	/**
	 * Called when the activity is first created.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.video_share_portrait);

		final WindowManager.LayoutParams attrs = getWindow().getAttributes();
		// The window can show over the lock screen, dismiss the keyguard and keep the display on
		// for the whole session.
		attrs.flags |= WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
		getWindow().setAttributes(attrs);

		Intent intent = getIntent();
		action = intent.getIntExtra("action", 0);
		uri = intent.getStringExtra("uri");

		// The controller gets this activity as its view factory, so each transfer bar it shows is
		// created and removed through makeNewFileTransferView and removeFileTransferView; the
		// Handler is bound to the UI thread onCreate runs on.
		fileTransferController = new FileTransferController(uri, new Handler(), this);

		CallService videoShareService = null;

		// A failed lookup is only printed; the service stays null and the branch below finishes
		// the activity.
		try {
			videoShareService = (CallService) OblafenController.getInstance().getService("videoshare");
		}
		catch (Exception e) {
			e.printStackTrace();
		}

		// No service finishes; action 0 needs the "uri" extra; action 1 needs incoming state 1 and
		// then takes the URI from the service; action 2 takes the remote URI unconditionally; any
		// other code finishes. For example action 1 with incoming state 0 sets finishImmediately.
		if (videoShareService == null) {
			finishImmediately = true;
		} else if (action == 0) {
			finishImmediately = uri == null;
		} else if (action == 1) {
			if (videoShareService.getIncomingState() == 1) {
				uri = videoShareService.getRemoteUri();
			} else {
				finishImmediately = true;
			}
		} else if (action == 2) {
			uri = videoShareService.getRemoteUri();
		} else {
			finishImmediately = true;
		}

		if (finishImmediately) {
			Log.logDebug("VideoShareActivity: onCreate: finish immediately");
			// Returning here leaves videoController and the view fields unset, which the null
			// checks in the later lifecycle methods rely on.
			finish();
			return;
		}

		// The contact resolved here supplies the remote name, both avatars and the name in the
		// disk-space error.
		contactInfo = ContactHelper.getContactByAndroidUri(getContentResolver(), new Uri(uri));

		videoController = new VideoShareHandler();
		videoController.activity = this;
		videoController.callback = this;

		videoController.contact = contactInfo;
		videoController.remoteName = contactInfo.displayName;
		videoController.call = OblafenController.getInstance().getVideoShareService();

		VideoInSurfaceView videoViewIn = (VideoInSurfaceView) findViewById(R.id.videofs_video_in);
		VideoInSurfaceView videoViewMini = (VideoInSurfaceView) findViewById(R.id.videofs_mini_video_in);
		VideoOutView videoViewOut = (VideoOutView) findViewById(R.id.videofs_video_out);
		videoController.setViews(videoViewIn, videoViewOut, videoViewMini);

		// handle mini view
		videoController.miniViewContainer = findViewById(R.id.videofs_mini_container);
		videoViewMini.setOnTop();

		// handle buttons
		speakerButton = (ImageView) findViewById(R.id.videofs_speaker_button);
		speakerButton.setOnClickListener(this);
		addVideoButton = (ImageButton) findViewById(R.id.videofs_add_video_button);
		addVideoButton.setOnClickListener(this);

		findViewById(R.id.videofs_end_button).setOnClickListener(this);
		findViewById(R.id.videofs_end_call_button).setOnClickListener(this);
		findViewById(R.id.videofs_send_file_button).setOnClickListener(this);
		findViewById(R.id.videofs_switch_cam_button).setOnClickListener(this);

		imageShareContainer = (LinearLayout) findViewById(R.id.videofs_image_share_bar);

		avatarWaiting = (ImageView) findViewById(R.id.videofs_avatar_waiting);
		waitingText = (TextView) findViewById(R.id.videofs_text_waiting);
		terminateMessageText = (TextView) findViewById(R.id.videofs_text_terminate_msg);

		// The handler gets these views to toggle; showEndingState later forces incomingBar
		// visible.
		videoController.incomingBar = findViewById(R.id.shutter_bg_image);
		videoController.audioControls = findViewById(R.id.shutter_small_img);

		waitingText.setVisibility(View.GONE);
		avatarWaiting.setVisibility(View.GONE);
		terminateMessageText.setVisibility(View.GONE);

		setupContactHeader();
	}

	@Override
	public void onStart() {
		super.onStart();

		Log.logDebug("VideoShareActivity: onStart");
		if (userActivityStopped) {
			userActivityStopped = false;
			BeamApp.getInstance().startUserActivity(1);
		}
		// Registered on every start and removed in onStop, so service callbacks arrive only while
		// the activity is visible.
		OblafenController.getInstance().getListener().addListener(this);
		if (fileTransferController != null) {
			fileTransferController.onStart();
		}
		if (videoController != null) {
			// The handler is handed over again on each start, before any start call that may use
			// it.
			videoController.handler = handler;
			// The pending-invitation check runs only for outgoing and resumed shares; an incoming
			// share goes straight to prepareAcceptVideo.
			if (action != 1) {
				videoController.checkPendingInvitation();
			}
			videoController.onStart();
			if (action == 1) {
				videoController.prepareAcceptVideo();
			} else if (action == 0) {
				videoController.startVideoShare(uri);
			} else if (action == 2) {
				videoController.prepareResumeVideo();
			}
		}

		// The speaker is forced on every start, after saving the previous state for onStop.
		speakerWasOn = UIController.isSpeakerOn(this);
		UIController.setSpeaker(this, true);
		refreshSpeakerState();

		// The orientation listener is created only on API level 9 and higher, and is locked right
		// after enabling; onStop disables it.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
			orientationListener = new VideoSharePortraitOrientationListener(this, this);
			orientationListener.enable();
			orientationListener.setLocked(true);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Runs on every resume, so transfers that began while the screen was hidden get their bars
		// or dialogs.
		if (!finishImmediately && videoController != null) {
			handleOngoingTransfers();
		}
	}

	private void refreshSpeakerState() {
		speakerButton.setSelected(UIController.isSpeakerOn(this));
	}

	/**
	 * Walks the transfer service's ongoing list: matching incoming transfers still pending go
	 * through onIncomingFileTransfer, which drops repeats by id, and every other match is handed
	 * to the controller to show a bar. A null list does nothing.
	 */
	private void handleOngoingTransfers() {
		FileTransferService ft2Service = OblafenController.getInstance().getFt2Service();
		String[] ongoings = ft2Service.getOngoingFileTransferList();
		if (ongoings != null) {
			for (String ftId : ongoings) {
				FileTransferInfo info = ft2Service.getFileTransferInfo(ftId);
				if (isImageShareTransfer(info)) {
					if (!info.isOutgoing && info.state == FileTransferInfo.STATE_PENDING) {
						onIncomingFileTransfer(ftId);
					} else {
						fileTransferController.addFileTransfer(info);
					}
				}
			}
		}
	}

	/**
	 * True only for a non-null image share with this session's remote URI, not claimed by an
	 * ongoing voice call transfer, in the active, pending, queued or accepting state.
	 */
	private boolean isImageShareTransfer(FileTransferInfo info) {
		return info != null && !VoiceCallHandler.getInstance().hasOngoingFileTransfer(info.ftId) && info.isImageShare &&
			uri.equals(info.remoteUri) && (info.state == FileTransferInfo.STATE_ACTIVE || info.state == FileTransferInfo.STATE_PENDING || info.state == FileTransferInfo.STATE_QUEUED || info.state == FileTransferInfo.STATE_ACCEPTING);
	}

	@Override
	public void onStop() {
		// Defaults to true, so without a handler the activity always finishes when stopped.
		boolean requestFinish = true;

		BeamApp.getInstance().stopUserActivity(1);
		userActivityStopped = true;

		OblafenController.getInstance().getListener().removeListener(this);
		if (fileTransferController != null) {
			fileTransferController.onStop();
		}

		if (videoController != null) {
			// The handler's onStop decides whether the activity stays alive in the background.
			requestFinish = videoController.onStop();
		}

		if (orientationListener != null) {
			orientationListener.disable();
		}

		UIController.setSpeaker(this, speakerWasOn);

		super.onStop();
		// finish is called after super.onStop, once the listeners, user activity and speaker state
		// have been released.
		if (requestFinish) {
			finish();
		}
	}

	@Override
	public void showError(String message) {
		// The boolean passed with the message is forwarded to UIController.postMessage as is.
		UIController.postMessage(this, getString(R.string.dialog_error), message, true);
	}

	/**
	 * Phase 3 switches to the ending screen. Any other phase refreshes the buttons and the
	 * waiting views, using stateInvite as the substatus.
	 */
	@Override
	public void onStateChanged(int phase, int stateInvite, int stateOutgoing) {
		Log.logDebug("VideoShareActivity: onRefreshCallState");
		if (phase == 3) {
			showEndingState();
		} else {
			updateCallButtons();
			updateCallStateViews(stateInvite);
		}
		Log.logDebug("VideoShareActivity: onRefreshCallState: done");
	}

	@Override
	public void onServiceCapsUpdated(boolean forceRefresh, Uri userUri, int changedCaps) {
		// Parsed as forceRefresh || (same URI && caps differ); with forceRefresh false, the same
		// URI and equal caps such as 5 and 5, nothing is posted. The refresh runs later on the
		// handler's thread.
		if (forceRefresh || uri.equals(userUri.getUri()) && userUri.serviceCaps != changedCaps) {
			handler.post(new PortraitRefreshTask(this));
		}
	}

	/**
	 * Substatus 1 always shows the connecting text, 2 shows it until playback is ready, and other
	 * values hide it. The avatar follows the same waiting flag and falls back to the
	 * getDefaultAvatarId(2) resource when the contact has no picture.
	 */
	private void updateCallStateViews(int substatus) {
		boolean isWaiting;

		if (substatus == 1) {
			waitingText.setText(getString(R.string.video_call_fullscreen_connecting));
			waitingText.setVisibility(View.VISIBLE);
			isWaiting = true;
		} else if (substatus == 2) {
			if (videoController.isPlaybackReady()) {
				waitingText.setVisibility(View.GONE);
				isWaiting = false;
			} else {
				waitingText.setText(getString(R.string.video_call_fullscreen_connecting));
				waitingText.setVisibility(View.VISIBLE);
				isWaiting = true;
			}
		} else {
			waitingText.setVisibility(View.GONE);
			isWaiting = false;
		}
		if (isWaiting) {
			// Avatar size 2 is used here, while the contact header uses 1, each with the default
			// avatar of the same size as fallback.
			Bitmap avatar = UIController.getContactRecordAvatar(contactInfo, 2);
			if (avatar == null) {
				avatarWaiting.setImageResource(UIController.getDefaultAvatarId(2));
			} else {
				avatarWaiting.setImageBitmap(avatar);
			}
			avatarWaiting.setVisibility(View.VISIBLE);
		} else {
			avatarWaiting.setVisibility(View.GONE);
		}
	}

	/**
	 * Fills the contact row through TimeFormatter, sets the header avatar with the size-1 fallback
	 * and recolours the name and tagline.
	 */
	private void setupContactHeader() {
		TimeFormatter.refreshContactRow(this, null, ContactHelper.getBuddyForContact(contactInfo), contactInfo, true);
		ImageView avatar = (ImageView) findViewById(R.id.contact_row_avatar);
		Bitmap bmpAvatar = UIController.getContactRecordAvatar(contactInfo, 1);
		if (bmpAvatar == null) {
			avatar.setImageResource(UIController.getDefaultAvatarId(1));
		} else {
			avatar.setImageBitmap(bmpAvatar);
		}
		TextView nameView = (TextView) findViewById(R.id.contact_row_name);
		TextView statusText = (TextView) findViewById(R.id.contact_row_tagline);
		nameView.setTextColor(getResources().getColor(R.color.text));
		statusText.setTextColor(getResources().getColor(R.color.text));
	}

	/**
	 * The send-file button and its separator show only in display mode 1. The add-video button is
	 * visible only when the share is incoming only, at alpha 255 when two-way streaming is
	 * possible and 100 otherwise. Service caps are reloaded on every call, and a missing cap 20
	 * hides the button with GONE, overriding both rules.
	 */
	private void updateCallButtons() {
		if (videoController.getDisplayMode() == 1) {
			findViewById(R.id.videofs_send_file_button).setVisibility(View.VISIBLE);
			findViewById(R.id.videofs_send_file_sep).setVisibility(View.VISIBLE);
		} else {
			findViewById(R.id.videofs_send_file_button).setVisibility(View.GONE);
			findViewById(R.id.videofs_send_file_sep).setVisibility(View.GONE);
		}

		addVideoButton.setVisibility(videoController.isIncomingOnly() ? View.VISIBLE : View.INVISIBLE);
		if (videoController.isTwoWayStreaming()) {
			addVideoButton.setAlpha(255);
		} else {
			addVideoButton.setAlpha(100);
		}
		Uri userUri = new Uri(uri);
		ContactHelper.loadServiceCaps(userUri);
		if (!userUri.hasServiceCap(20)) {
			addVideoButton.setVisibility(View.GONE);
		}
	}

	/**
	 * The ending screen disables the speaker and remove buttons, hides the send and add controls,
	 * relabels end-call as close, shows the end reason and posts an AutoFinishTask for 1500 ms
	 * later.
	 */
	private void showEndingState() {
		if (!ending) {
			ending = true;
			videoController.incomingBar.setVisibility(View.VISIBLE);
			avatarWaiting.setVisibility(View.GONE);
			waitingText.setVisibility(View.GONE);
			findViewById(R.id.videofs_add_video_button).setVisibility(View.INVISIBLE);
			// Quality widgets are hidden only when the handler provides them, and qualityText is
			// assumed present whenever qualityIcon is.
			if (videoController.qualityIcon != null) {
				videoController.qualityIcon.setVisibility(View.INVISIBLE);
				videoController.qualityText.setVisibility(View.INVISIBLE);
			}
			ViewUtils.setViewEnabledState(this, findViewById(R.id.videofs_speaker_button), false);
			ViewUtils.setViewEnabledState(this, findViewById(R.id.videofs_end_button), false);
			findViewById(R.id.videofs_send_file_button).setVisibility(View.GONE);
			findViewById(R.id.videofs_send_file_sep).setVisibility(View.GONE);
			((Button) findViewById(R.id.videofs_end_call_button)).setText(getString(R.string.video_call_fullscreen_close));
			terminateMessageText.setVisibility(View.VISIBLE);
			terminateMessageText.setText(getEndReasonText(videoController.getEndReason()));
			handler.postDelayed(new AutoFinishTask(this), 1500L);
		}
	}

	/**
	 * Reason 2 maps to cancelled, 1 to no answer and 3 to video ended; any other value gives an
	 * empty string, so the message view shows blank.
	 */
	private String getEndReasonText(int endReason) {
		return endReason == 2 ? getString(R.string.video_call_fullscreen_cancelled) :
			endReason == 1 ? getString(R.string.video_call_fullscreen_no_answer) :
				endReason == 3 ? getString(R.string.video_call_fullscreen_video_ended) : "";
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		// Once ending, the button just closes the screen; before that it asks the handler to end
		// the share.
		if (id == R.id.videofs_end_call_button) {
			if (ending) {
				finish();
			} else {
				boolean endCall = id == R.id.videofs_end_call_button;
				videoController.endVideoShare(endCall, false);
			}
		} else if (id == R.id.videofs_end_button) {
			videoController.onRemoveButtonClicked();
		} else if (id == R.id.videofs_switch_cam_button) {
			videoController.switchCamera();
		} else if (id == R.id.videofs_add_video_button) {
			handleAddVideo();
		} else if (id == R.id.videofs_send_file_button) {
			// Video is suspended before the image picker opens over the screen.
			videoController.suspendVideo();
			BeamDialog.showImageSharePickerDefault(this, uri);
		} else if (id == R.id.videofs_speaker_button) {
			UIController.toggleSpeaker(this);
			refreshSpeakerState();
		}
	}

	/**
	 * Starts video to the same URI only when two-way streaming is possible; otherwise it explains
	 * why video is unavailable.
	 */
	private void handleAddVideo() {
		if (videoController.isTwoWayStreaming()) {
			videoController.startVideoShare(uri);
		} else {
			BeamDialog.showVideoUnavailableDialog(this);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is consumed on both key down and key up, so the session can be left only through
		// its buttons.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			return true;
		}
		return super.onKeyUp(keyCode, event);
	}

	@Override
	public int getDefaultMode() {
		return 2;
	}

	@Override
	public void onLocationShareReceived(LocationShareInfo info) {
	}

	@Override
	public void onLocationPullReceived(String uri, String message) {

	}

	/**
	 * Acts only while the send button is visible, disabling it while the controller has an
	 * outgoing transfer pending; it runs whenever a transfer bar is added or removed.
	 */
	private void refreshSendFileState() {
		View pushButton = findViewById(R.id.videofs_send_file_button);
		if (pushButton.getVisibility() == View.VISIBLE) {
			boolean hasImageTransfer = fileTransferController.hasPendingOutgoingTransfer();
			Log.logDebug("VideoSharePortraitActivity: refreshSendFileState: isSending=", hasImageTransfer);
			ViewUtils.setViewEnabledState(this, pushButton, !hasImageTransfer);
		}
	}

	/**
	 * Each bar opens nothing by itself, sizes its dialog to 400 by 600 and is appended to the
	 * image share container.
	 */
	@Override
	public FileTransferView makeNewFileTransferView(FileTransferInfo info) {
		Log.logDebug("VideoShareActivity: makeNewFileTransferView: ftId=", info.ftId, ", imageShareContainer=", imageShareContainer);
		refreshSendFileState();
		FileTransferViewBar result = new FileTransferViewBar(this, fileTransferController, info);
		result.setAutoOpen(false);
		result.setDialogSize(400, 600);
		imageShareContainer.addView(result.getView());
		return result;
	}

	@Override
	public void removeFileTransferView(FileTransferView view, String ftId) {
		refreshSendFileState();
		imageShareContainer.removeView(view.getView());
	}

	/**
	 * The id is recorded before the lookup, so non-image transfers are remembered as well and
	 * ignored when reported again.
	 */
	@Override
	public void onIncomingFileTransfer(String ftId) {
		if (handledTransferIds.contains(ftId)) {
			Log.logDebug("VideoSharePortraitActivity: onIncomingFileTransfer: ignore event");
		} else {
			handledTransferIds.add(ftId);
			FileTransferService ft2Service = OblafenController.getInstance().getFt2Service();
			FileTransferInfo info = ft2Service.getFileTransferInfo(ftId);
			if (info.isImageShare) {
				handler.post(new FileTransferTask2(this, ft2Service, info));
			}
		}
	}

	/**
	 * The unique file name is appended straight to the portal tag, so that directory string must
	 * end with a path separator. When the disk check fails, the error names the contact instead of
	 * opening the accept dialog.
	 */
	void showImageShareDialog(FileTransferService ft2Service, FileTransferInfo info) {
		String targetDir = getPortal().getTag();
		String filePath = targetDir + UIController.uniqueFileName(targetDir, info.filename);
		if (ft2Service.checkDiskSpace(info.ftId, filePath)) {
			BeamDialog.showImageShareIncomingDialog(this, fileTransferController, info, contactInfo, filePath);
		} else {
			String message = String.format(getString(R.string.beamdialog_image_share_error_no_disk_space), contactInfo.displayName);
			UIController.showMessage(getString(R.string.dialog_error), message);
		}
	}

	/**
	 * Progress, state, completion and failure callbacks are left empty; only incoming transfers
	 * are acted on here.
	 */
	@Override
	public void onFileTransferProgress(String ftId, double progress) {
	}

	@Override
	public void onFileTransferStateChanged(String ftId) {

	}

	@Override
	public void onFileTransferComplete(String ftId, boolean success, int errorCode) {
	}

	@Override
	public void onFileTransferFailed(String ftId) {

	}

	@Override
	public WindowType getWindowType() {
		return WindowType.FULLSCREEN;
	}

}
