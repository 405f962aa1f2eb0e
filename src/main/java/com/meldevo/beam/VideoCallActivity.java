/*
 * Runs a full-screen video call screen. Static launchers build an Intent whose boolean extras pick
 * one start mode: create, accept session, offer video, accept video, resume or unhold. onCreate
 * copies those extras into fields and wires the views. onStart registers the activity as a session
 * and telephony listener and calls performInit, whose init method attaches the camera input and
 * the remote output to the two camera views and the output view. The call operations
 * (createSession, acceptSession, offerVideo, acceptVideo, unholdSession) check that the surfaces
 * they need are ready and return early otherwise; each clears its request flag only when it goes
 * ahead, so it runs once. onPause and onStop hold or remove the video, release the views and
 * unregister the listeners.
 */
package com.meldevo.beam;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Point;
import android.hardware.Camera;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.nfc.tech.MifareUltralight;
import android.nfc.tech.NdefFormatable;
import android.nfc.tech.NfcA;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.oblafen.service.flootingwindow.SmartVideoWindow;
import com.meldevo.beam.app.BeamApp;
import com.meldevo.beam.app.BeamPreferenceController;
import com.meldevo.beam.app.CustomerVariations;
import com.meldevo.beam.views.BeamDialog;
import com.meldevo.beam.views.ContactPickerBuilder;
import com.meldevo.beam.views.ThemeWrapper;
import com.meldevo.media.CameraSwitcher;
import com.meldevo.media.VideoInCameraImpl;
import com.meldevo.portal.android.OblafenFragmentActivity;
import com.meldevo.portal.android.views.WindowOrientationListener;
import com.meldevo.portal.controllers.Contact;
import com.meldevo.portal.controllers.ContactHelper;
import com.meldevo.portal.controllers.ControllerStateException;
import com.meldevo.portal.controllers.OblafenController;
import com.meldevo.portal.controllers.PortalErrorException;
import com.meldevo.portal.controllers.PortalFailureException;
import com.meldevo.portal.controllers.SoundEffectController;
import com.meldevo.portal.controllers.UIController;
import com.meldevo.portal.controllers.VoiceCallHandler;
import com.meldevo.utils.DraggableTouchListener;
import com.meldevo.utils.DragStateListener;
import com.meldevo.utils.Log;
import com.meldevo.utils.ViewUtils;
import com.meldevo.utils.StyleHelper;
import com.meldevo.utils.TaskScheduler;
import com.meldevo.utils.scheduling.ThreadManager;

import java.util.ArrayList;
import java.util.TimerTask;

import oblafen.Uri;
import oblafen.android.VideoInSurfaceListener;
import oblafen.android.VideoInSurfaceView;
import oblafen.android.VideoOutSurfaceListener;
import oblafen.android.VideoOutSurfaceView;
import oblafen.android.VideoOutView;
import oblafen.callsetup.VideoDevice;
import oblafen.callsetup.VideoInput;
import oblafen.callsetup.OrientationListener;
import oblafen.callsetup.VideoOutput;
import oblafen.config.AppSettings;
import oblafen.device.DeviceQuirks;
import oblafen.mmtel.CallAlreadyActiveException;
import oblafen.mmtel.MMtelSession;
import oblafen.mmtel.MMtelSessionListener;
import oblafen.session.SessionInfo;
import oblafen.session.SessionServiceListener;
import oblafen.telephony.TelephonyService;
import oblafen.telephony.TelephonyServiceListener;

/**
 * The activity implements the click, drag, video-surface, MMtel session, telephony and
 * session-service listener interfaces itself. onStart registers this one instance with several
 * services, and onStop, removeVideo and endCall remove it again.
 */
public class VideoCallActivity extends OblafenFragmentActivity implements View.OnClickListener, ContactPickerDialogCallback, DragStateListener, VideoInSurfaceListener, VideoOutSurfaceListener, MMtelSessionListener, TelephonyServiceListener, SessionServiceListener
{
	private final boolean disabled = false;

	/**
	 * Start-mode flags read from the launch Intent. performInit tests them in a fixed order
	 * (accept session, create, offer, accept video, resume, unhold) and runs only the first one
	 * that is set. The operation methods set their flag to false once they go ahead, and
	 * resetVideoFlags clears most of them before a mode is restarted.
	 */
	boolean createSessionRequested;
	boolean acceptSessionRequested;
	/**
	 * Set by initAcceptSession from the ringing session's video media type. When true,
	 * acceptSession also waits for the mini camera surface.
	 */
	private boolean acceptSessionTwoWay;

	boolean offerVideoRequested;
	/**
	 * True when videoType is 1. offerVideo then needs both the mini camera surface and the remote
	 * output surface; otherwise it needs only the full-size camera surface.
	 */
	private boolean twoWayOffer;

	boolean acceptVideoRequested;
	/**
	 * Set by initAcceptVideo when videoType is 1. acceptVideo then also requires the mini camera
	 * surface and passes its input to acceptVideoOffer.
	 */
	private boolean acceptVideoTwoWay;

	private boolean resumeVideoRequested;
	boolean unholdRequested;
	/**
	 * Set by initAddLocalVideo. offerToAddLocalVideo clears it once both the mini camera surface
	 * and the output surface are ready and the offer is sent.
	 */
	boolean addLocalVideoPending;
	/**
	 * Set by initCreateSession when the mapped media type is send-receive. It picks which camera
	 * view feeds createSession and is passed on as the two-way argument of createVideoSession.
	 */
	private boolean twoWayVideo;
	/**
	 * Set by initCreateSession. While it stays set, every STATE_ACTIVE callback calls
	 * finalizeCreateSession, which clears it only once the output surface is ready and the session
	 * is active.
	 */
	boolean createPending;

	/**
	 * Becomes true the first time refreshState sees STATE_ACTIVE. showVideoTerminatedUI uses it to
	 * tell a call that ended before connecting (it shows the no-answer layer) from one that did
	 * connect.
	 */
	private boolean connecting;

	// true if there is an active session
	boolean sessionActive = true;

	/**
	 * Passed to createVideoSession. The create launchers force it to true when called with
	 * videoType 4.
	 */
	private boolean videoOnlyFlag;

	/**
	 * Full-size local camera view, used for one-way outgoing video. All three video views are
	 * released and set to null in onStop.
	 */
	VideoInSurfaceView videoInView;
	/**
	 * Small local camera view drawn on top, used for two-way video.
	 */
	VideoInSurfaceView videoInMiniView;
	/**
	 * Remote video output view. getVideoOut on this view feeds accept, offer, unhold and finalize
	 * calls.
	 */
	VideoOutView videoOutView;
	private View endButton;
	private View holdButton;
	private View speakerButton;
	View speakerText;
	private View shutterBackground;

	View holdText;
	View endText;
	View removeVideoText;
	/**
	 * Scale factor for the remote video width. It stays 0 until finalizeCreateSession sets it to
	 * 0.9, and toggleVideoScale then cycles it 0.9, 0.5, 1.3, 0.9.
	 */
	private float miniScale;

	/**
	 * True only when a front camera with video-stream capability exists, the API level is at least
	 * Gingerbread and more than one camera is present. refreshVideoViews shows the switch-camera
	 * button only when this is true.
	 */
	private boolean cameraSwitchable;
	private View switchCamButton;
	private View switchCallButton;
	View switchCamText;
	private Button transferButton;

	/**
	 * Read from EXTRA_MOVE_TASK_TO_BACK. finish then also moves the whole task to the back.
	 */
	private boolean moveTaskToBackOnFinish;

	private ImageButton addVideoButton;
	/**
	 * 1 means two-way, 2 receive-only and 3 send-only, as mapVideoType shows. It is -1 when the
	 * extra is absent. The create launchers turn 4 into 1 with video-only forced.
	 */
	private int videoType;

	Animation pulseAnimation;

	private View miniVideoArea;
	private View miniVideoOverlayCover;

	private TextView waitingText;
	private TextView remoteHoldText;

	/**
	 * Set by onCameraReady and cleared by switchCamera. A second camera switch is therefore
	 * ignored until the next onCameraReady, and refreshState enables the switch button only while
	 * this is true.
	 */
	private boolean cameraReady;
	private boolean playbackReady;

	/**
	 * Set by onUserLeaveHint and cleared in onResume, so onPause acts on the video only when the
	 * user left since the last resume.
	 */
	private boolean leftByUserHint;

	/**
	 * Remote party of the current session. switchCall and the terminated branch of
	 * onSessionStateChanged replace it when another call becomes the current one.
	 */
	String remoteUri;
	String localUri;
	/**
	 * Only showAndResume sets this. With it set, removeVideo ends through finishWithResult instead
	 * of opening the in-call dialer screen.
	 */
	boolean forResult;
	private boolean fullscreenToggleSupported;

	/**
	 * Message passed to showVideoTerminatedUI when the user ends the call. It is also compared
	 * there to choose the no-answer layer.
	 */
	String endedText = "";
	Contact remoteContact;

	/**
	 * Session shown on this screen. It is found by an init method, created by createSession or
	 * replaced by switchCall or a state callback, and set to null in onStop so that
	 * isCurrentSession rejects late callbacks.
	 */
	MMtelSession currentSession;
	/**
	 * Set by showVideoTerminatedUI. After that the back key is passed through and the end button
	 * finishes the screen instead of hanging up.
	 */
	private boolean terminated = false;
	boolean sessionCreated = false;

	/**
	 * Set when onPause puts the video on hold. onResume then calls initUnholdSession and clears
	 * it.
	 */
	private boolean holdByMySelf = false;
	/**
	 * Id of the incoming second call whose dialog is open. When that session changes state, the
	 * dialog is dismissed.
	 */
	private String secondaryCallSessionId;
	private AlertDialog secondaryCallDialog;
	private AlertDialog shareVideoDialog;
	private AlertDialog removeVideoDialog;
	private ProgressDialog forwardProgress;

	// true if the UX allows to remove the local camera
	private boolean removeLocalCameraEnabled;
	private WindowOrientationListener orientationListener;
	/**
	 * Holds the last visible argument given to refreshPendingViews. On STATE_ACTIVE, a set value
	 * together with any video media posts speaker route 1.
	 */
	boolean waitingVisible;
	TextView fpsText;
	/**
	 * Repeating task that startDebugStats schedules every 500 ms while statistics are enabled in
	 * preferences.
	 */
	private VideoCallTimeoutTask debugStatsTask;

	/**
	 * True from createSession until the session reaches STATE_ACTIVE. If the session terminates
	 * while this is still true, SessionTerminatedTask is posted 500 ms later instead of at once.
	 */
	boolean awaitingSessionConnect;
	private View multipleCallArea;
	private TextView multipleCallName;
	private TextView multipleCallName2;

	/**
	 * Intent extra keys shared by the launchers and onCreate. finishWithResult reuses the remote
	 * URI and video type keys in the result data.
	 */
	private final static String EXTRA_REMOTE_URI = "EXTRA_REMOTE_URI";
	private final static String EXTRA_LOCAL_URI = "EXTRA_LOCAL_URI";
	private final static String EXTRA_VIDEO_TYPE = "EXTRA_VIDEO_TYPE";
	private final static String EXTRA_CREATE_SESSION = "EXTRA_CREATE_SESSION";
	private final static String EXTRA_ACCEPT_VIDEO = "EXTRA_ACCEPT_VIDEO";
	private final static String EXTRA_OFFER_VIDEO = "EXTRA_OFFER_VIDEO";
	private final static String EXTRA_RESUME_VIDEO = "EXTRA_RESUME_VIDEO";
	private final static String EXTRA_ACCEPT_SESSION = "EXTRA_ACCEPT_SESSION";
	private final static String EXTRA_UNHOLD_SESSION = "EXTRA_UNHOLD_SESSION";
	private final static String EXTRA_VIDEO_ONLY = "EXTRA_VIDEO_ONLY";
	private final static String EXTRA_MOVE_TASK_TO_BACK = "EXTRA_MOVE_TASK_TO_BACK";
	private final static String EXTRA_IS_FOR_RESULT = "EXTRA_IS_FOR_RESULT";
	private final static String EXTRA_IS_NATIVE_INTEGRATION = "EXTRA_IS_NATIVE_INTEGRATION";
	private final static String EXTRA_TERMINATE_BACKGROUND_CALL = "EXTRA_TERMINATE_BACKGROUND_CALL";
	TextView networkIssueText;
	View networkIssueArea;
	/**
	 * Non-null while a network check is posted. startNetworkCheck posts a new one only when this
	 * is null, and stopNetworkCheck removes it.
	 */
	private RefreshQualityAreaTask networkCheckRunnable;
	boolean nativeIntegration;

	/**
	 * Delayed finish posted by showVideoTerminatedUI. While it is set, further calls to
	 * showVideoTerminatedUI do nothing, and onDestroy removes it.
	 */
	private ActivityFinishTask hideUiRunnable;

	boolean terminateBackgroundCall;
	/**
	 * Repeating task started by onSessionStateChanged(String, int). State 4 or onPause cancels it.
	 */
	private TimerTask sessionPollTask;
	/**
	 * Session-service id that onSessionStateChanged(String, int) reacts to. When it is non-null,
	 * onPause leaves that session.
	 */
	String monitoredSessionId;

	DraggableTouchListener miniVideoController;

	/**
	 * Time of the previous tap on the mini video, used by onMiniTap to detect a double tap. It is
	 * reset to 0 after a double tap.
	 */
	private long lastMiniTapTime;

	/**
	 * Throws CallAlreadyActiveException when any call is already active. It then builds a
	 * create-session intent that also requests video acceptance and marks native integration.
	 * Unlike buildCreateSessionIntent, it always targets this class and never adds the new-task
	 * flags.
	 */
	public static void showAndCreateSessionNative(final Context context, String uri, int videoType, boolean videoOnly) throws CallAlreadyActiveException
	{
		final boolean nativeFloating = SettingsCallVideoActivity.isVideoCallFloatingEnabled(context);

		final VoiceCallHandler voiceCallHandler = VoiceCallHandler.getInstance();

		if (voiceCallHandler.isCallActive())
		{
			throw new CallAlreadyActiveException();
		}

		Log.log("VideoCallActivityscreenActivity: showAndCreateSessionNative");

		Intent intent = new Intent(context, VideoCallActivity.class);
		intent.putExtra(VideoCallActivity.EXTRA_REMOTE_URI, uri);
		intent.putExtra(VideoCallActivity.EXTRA_CREATE_SESSION, true);
		intent.putExtra(VideoCallActivity.EXTRA_ACCEPT_VIDEO, true);
		intent.putExtra(VideoCallActivity.EXTRA_IS_FOR_RESULT, false);
		intent.putExtra(VideoCallActivity.EXTRA_IS_NATIVE_INTEGRATION, true);
		// Type 4 becomes type 1 with video-only forced. For example, (4, false) yields
		// EXTRA_VIDEO_TYPE 1 and EXTRA_VIDEO_ONLY true, while (3, false) keeps 3 and false.
		if (videoType == 4) {
			intent.putExtra(VideoCallActivity.EXTRA_VIDEO_TYPE, 1);
			intent.putExtra(VideoCallActivity.EXTRA_VIDEO_ONLY, true);
		} else {
			intent.putExtra(VideoCallActivity.EXTRA_VIDEO_TYPE, videoType);
			intent.putExtra(VideoCallActivity.EXTRA_VIDEO_ONLY, videoOnly);
		}
		intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
		intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);

		// When floating video calls are enabled in settings, the intent goes to SmartVideoWindow
		// instead of being started directly. Every launcher below makes the same choice.
		if (nativeFloating)
		{
			SmartVideoWindow.show(context, intent);
		}
		else
		{
			context.startActivity(intent);
		}
	}

	/**
	 * Passes a null local URI, so createSession later falls back to the controller's local user
	 * URI.
	 */
	public static void showAndCreateSession(final Context context, String uri, int videoType, boolean nativeCreateRequested) throws CallAlreadyActiveException
	{
		showAndCreateSessionWithLocal(context, uri, videoType, nativeCreateRequested, null);
	}

	public static void showAndCreateSessionWithLocal(final Context context, String uri, int videoType, boolean nativeCreateRequested, String localUri) throws CallAlreadyActiveException
	{
		final boolean nativeFloating = SettingsCallVideoActivity.isVideoCallFloatingEnabled(context);
		Intent intent = buildCreateSessionIntent(context, uri, videoType, nativeCreateRequested, localUri);

		if (nativeFloating)
		{
			SmartVideoWindow.show(context, intent);
		}
		else
		{
			context.startActivity(intent);
		}
	}

	/**
	 * checkCanMakeCall may throw CallAlreadyActiveException before any intent is built. Unlike the
	 * native variant, EXTRA_VIDEO_ONLY is set only for type 4; otherwise onCreate reads its
	 * default, false.
	 */
	private static Intent buildCreateSessionIntent(final Context context, String uri, int videoType, boolean nativeCreateRequested, String localUri) throws CallAlreadyActiveException {

		VoiceCallHandler.getInstance().checkCanMakeCall(uri);

		Log.log("VideoCallActivity: showAndCreateSession context =", context, ", localUri=", localUri);

		// The portrait subclass is chosen when the front camera orientation reports 1; otherwise
		// this class is used.
		Intent intent = new Intent(context, CameraSwitcher.getFrontCameraOrientation() == 1 ? VideoCallPortraitActivity.class : VideoCallActivity.class);
		intent.putExtra(VideoCallActivity.EXTRA_REMOTE_URI, uri);
		intent.putExtra(VideoCallActivity.EXTRA_CREATE_SESSION, true);
		intent.putExtra(VideoCallActivity.EXTRA_IS_FOR_RESULT, false);
		if (localUri != null) {
			intent.putExtra(VideoCallActivity.EXTRA_LOCAL_URI, localUri);
		}

		if(videoType == 4) {
			intent.putExtra(VideoCallActivity.EXTRA_VIDEO_TYPE, 1);
			intent.putExtra(VideoCallActivity.EXTRA_VIDEO_ONLY, true);
		} else {
			intent.putExtra(VideoCallActivity.EXTRA_VIDEO_TYPE, videoType);
		}

		intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
		intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);

		// The new-task and exclude-from-recents flags are added only for native requests.
		// handleIntent asks for them because it rebuilds the intent for a call started outside the
		// app's own screens.
		if (nativeCreateRequested) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
		}
		return intent;
	}

	/**
	 * terminateBackgroundCall travels in the intent and is later passed to acceptVideoOffer in
	 * acceptSession and acceptOrRejectVideoOffer.
	 */
	public static void showAndAcceptSession(Activity activity, String uri, boolean terminateBackgroundCall)
	{
		final boolean nativeFloating = SettingsCallVideoActivity.isVideoCallFloatingEnabled(activity);

		Log.log("VideoCallActivity: showAndAcceptSession");

		Intent intent = new Intent(activity, VideoCallActivity.class);
		intent.putExtra(VideoCallActivity.EXTRA_REMOTE_URI, uri);
		intent.putExtra(VideoCallActivity.EXTRA_ACCEPT_SESSION, true);
		intent.putExtra(VideoCallActivity.EXTRA_IS_FOR_RESULT, false);
		intent.putExtra(VideoCallActivity.EXTRA_TERMINATE_BACKGROUND_CALL, terminateBackgroundCall);

		intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
		intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);

		if (nativeFloating)
		{
			SmartVideoWindow.show(activity, intent);
		}
		else
		{
			activity.startActivity(intent);
		}
	}

	/**
	 * Starts the screen to offer video on an existing call with remoteUri. initOfferVideo looks
	 * that call up by remote URI.
	 */
	public static void showAndOfferVideo(Activity activity, String uri, int videoType)
	{
		Log.log("VideoCallActivity: showAndOfferVideo");
		final boolean nativeFloating = SettingsCallVideoActivity.isVideoCallFloatingEnabled(activity);

		Intent intent = new Intent(activity, VideoCallActivity.class);
		intent.putExtra(VideoCallActivity.EXTRA_REMOTE_URI, uri);
		intent.putExtra(VideoCallActivity.EXTRA_OFFER_VIDEO, true);
		intent.putExtra(VideoCallActivity.EXTRA_IS_FOR_RESULT, false);
		intent.putExtra(VideoCallActivity.EXTRA_VIDEO_TYPE, videoType);

		intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
		intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);

		if (nativeFloating)
		{
			SmartVideoWindow.show(activity, intent);
		}
		else
		{
			activity.startActivity(intent);
		}
	}

	/**
	 * Starts the screen to answer a video offer on an existing call. initAcceptVideo accepts only
	 * while the session is in STATE_ACTIVE_OFFER_RECEIVED.
	 */
	public static void showAndAcceptVideo(Activity activity, String uri, int videoType)
	{
		Log.log("VideoCallActivity: showAndAcceptVideo");
		final boolean nativeFloating = SettingsCallVideoActivity.isVideoCallFloatingEnabled(activity);

		Intent intent = new Intent(activity, VideoCallActivity.class);
		intent.putExtra(VideoCallActivity.EXTRA_REMOTE_URI, uri);
		intent.putExtra(VideoCallActivity.EXTRA_ACCEPT_VIDEO, true);
		intent.putExtra(VideoCallActivity.EXTRA_IS_FOR_RESULT, false);
		intent.putExtra(VideoCallActivity.EXTRA_VIDEO_TYPE, videoType);

		intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
		intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);

		if (nativeFloating)
		{
			SmartVideoWindow.show(activity, intent);
		}
		else
		{
			activity.startActivity(intent);
		}
	}

	/**
	 * Starts the screen to resume a held call. initUnholdSession rebuilds the views from the
	 * session's video media type.
	 */
	public static void showAndUnhold(Activity activity, String uri)
	{
		final boolean nativeFloating = SettingsCallVideoActivity.isVideoCallFloatingEnabled(activity);

		Log.log("VideoCallActivity: showAndUnhold");

		Intent intent = new Intent(activity, VideoCallActivity.class);
		intent.putExtra(VideoCallActivity.EXTRA_REMOTE_URI, uri);
		intent.putExtra(VideoCallActivity.EXTRA_UNHOLD_SESSION, true);
		intent.putExtra(VideoCallActivity.EXTRA_IS_FOR_RESULT, false);

		intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
		intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);

		if (nativeFloating)
		{
			SmartVideoWindow.show(activity, intent);
		}
		else
		{
			activity.startActivity(intent);
		}
	}

	/**
	 * Adds FLAG_ACTIVITY_NEW_TASK only on the direct-start path and only when inNewTask is true.
	 * Android needs that flag when the context is not an Activity.
	 */
	public static void showAndUnholdInNewTask(Context context, String uri, boolean inNewTask)
	{
		final boolean nativeFloating = SettingsCallVideoActivity.isVideoCallFloatingEnabled(context);

		Log.log("VideoCallActivity: showAndUnhold");

		Intent intent = new Intent(context, VideoCallActivity.class);
		intent.putExtra(VideoCallActivity.EXTRA_REMOTE_URI, uri);
		intent.putExtra(VideoCallActivity.EXTRA_UNHOLD_SESSION, true);
		intent.putExtra(VideoCallActivity.EXTRA_IS_FOR_RESULT, false);

		intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
		intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);

		if (nativeFloating)
		{
			SmartVideoWindow.show(context, intent);
		}
		else
		{
			if (inNewTask)
			{
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(intent);
			}
			else
			{
				context.startActivity(intent);
			}
		}
	}

	/**
	 * This is the only launcher that sets EXTRA_IS_FOR_RESULT to true, so removeVideo returns a
	 * result through finishWithResult.
	 */
	public static void showAndResume(Context context, String uri, int videoType)
	{
		final boolean nativeFloating = SettingsCallVideoActivity.isVideoCallFloatingEnabled(context);

		Log.log("VideoCallActivity: showAndResume");

		Intent intent = new Intent(context, VideoCallActivity.class);
		intent.putExtra(VideoCallActivity.EXTRA_REMOTE_URI, uri);
		intent.putExtra(VideoCallActivity.EXTRA_RESUME_VIDEO, true);

		intent.putExtra(VideoCallActivity.EXTRA_IS_FOR_RESULT, true);
		intent.putExtra(VideoCallActivity.EXTRA_VIDEO_TYPE, videoType);

		intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
		intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);

		if (nativeFloating)
		{
			SmartVideoWindow.show(context, intent);
		}
		else
		{
			context.startActivity(intent);
		}
	}

	@Override
	public int getDefaultMode()
	{
		return 1;
	}

	/**
	 * A "com.meldevo.beam.VIDEO_CALL" action with a non-empty phone_number extra is turned into a
	 * create-session intent (type 1, new task), but only when the loaded caps of that number
	 * include 24576. Otherwise the original intent stays. Any failure, including checkCanMakeCall
	 * refusing the call, is printed and also leaves the original intent.
	 */
	private void handleIntent(final VideoCallActivity activity, final Intent intent) {
		final String phoneNumber = intent.getStringExtra("phone_number");

		try {
			Log.log("VideoCallActivity: handleIntent: phoneNumber =", phoneNumber);
			if ("com.meldevo.beam.VIDEO_CALL".equals(intent.getAction()) && !TextUtils.isEmpty(phoneNumber)) {
				// The extra is converted to a SIP URI. Its service caps are loaded before
				// hasServiceCap reads them.
				String uri = ContactHelper.formatToSipUri(phoneNumber);
				Uri contactUri = new Uri(uri);
				ContactHelper.loadServiceCaps(contactUri);
				if (contactUri.hasServiceCap(24576)) {
					// setIntent replaces the activity's intent. onCreate calls handleIntent before
					// it reads any extras, so the rebuilt create-session extras are the ones used.
					activity.setIntent(buildCreateSessionIntent(activity, uri, 1, true, null));
				}
			}
		} catch (Throwable t) {
			t.printStackTrace();
		}
	}

	/**
	 * Copies the launch extras into fields and wires the views and click handlers. No call
	 * operation starts here; that waits for performInit in onStart.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		Log.log("VideoCallActivity: onCreate");
		super.onCreate(savedInstanceState);

		setContentView(R.layout.video_call);

		// Must run before getIntent is read below, because it may swap in a new intent.
		handleIntent(this, getIntent());

		WindowManager.LayoutParams lp = getWindow().getAttributes();
		// These window flags let the call screen appear over the lock screen, turn the display on
		// and keep it on for the whole call.
		lp.flags |= WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD |
				WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON |
				WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED |
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
		getWindow().setAttributes(lp);

		// An in-call dialer screen that is currently in front is finished, so the two call screens
		// are not stacked.
		Activity activity = UIController.getCurrentActivity();
		if (activity instanceof DialerInCallActivity)
		{
			activity.finish();
		}

		endedText = getString(R.string.video_call_fullscreen_ended);

		final Intent intent = getIntent();

		remoteUri = intent.getStringExtra(EXTRA_REMOTE_URI);
		localUri = intent.getStringExtra(EXTRA_LOCAL_URI);
		// Defaults to -1 when absent, which mapVideoType reports as an unknown type.
		videoType = intent.getIntExtra(EXTRA_VIDEO_TYPE, -1);
		acceptVideoRequested = intent.getBooleanExtra(EXTRA_ACCEPT_VIDEO, false);
		offerVideoRequested = intent.getBooleanExtra(EXTRA_OFFER_VIDEO, false);
		createSessionRequested = intent.getBooleanExtra(EXTRA_CREATE_SESSION, false);
		forResult = intent.getBooleanExtra(EXTRA_IS_FOR_RESULT, false);
		acceptSessionRequested = intent.getBooleanExtra(EXTRA_ACCEPT_SESSION, false);
		resumeVideoRequested = intent.getBooleanExtra(EXTRA_RESUME_VIDEO, false);
		unholdRequested = intent.getBooleanExtra(EXTRA_UNHOLD_SESSION, false);
		videoOnlyFlag = intent.getBooleanExtra(EXTRA_VIDEO_ONLY, false);
		moveTaskToBackOnFinish = intent.getBooleanExtra(EXTRA_MOVE_TASK_TO_BACK, false);
		nativeIntegration = intent.getBooleanExtra(EXTRA_IS_NATIVE_INTEGRATION, false);
		terminateBackgroundCall = intent.getBooleanExtra(EXTRA_TERMINATE_BACKGROUND_CALL, false);

		networkIssueText = (TextView) findViewById(R.id.videofs_network_issue_text);
		networkIssueArea = findViewById(R.id.videofs_network_issue_area);
		networkIssueArea.setVisibility(View.INVISIBLE);

		// The contact is looked up from the remote URI. refreshPendingViews, showShareVideoDialog
		// and the toasts read its displayName.
		remoteContact = ContactHelper.getContactByAndroidUri(getContentResolver(), new Uri(remoteUri));

		miniVideoOverlayCover = findViewById(R.id.videofs_mini_video_overlay_cover);
		miniVideoArea = findViewById(R.id.videofs_mini_video_area); // container of the mini video
		waitingText = (TextView) findViewById(R.id.videofs_text_waiting);

		videoInView = (VideoInSurfaceView) findViewById(R.id.videofs_video_in);
		// The full-size camera view scales itself automatically. Both camera views follow device
		// orientation through this activity.
		videoInView.setEnableAutoScale();
		videoInView.setListener(this);
		videoInView.setAutoOrientation(this, true);

		videoInMiniView = (VideoInSurfaceView) findViewById(R.id.videofs_mini_video_in);
		videoInMiniView.setListener(this);
		videoInMiniView.setAutoOrientation(this, true);
		// Puts the mini camera surface above the full-size surfaces so it stays visible over the
		// remote video.
		videoInMiniView.setOnTop();

		fpsText = (TextView) findViewById(R.id.fps_text);

		// Must follow the lookups of videoInView and videoInMiniView above, because it sets their
		// preferred video sizes.
		layoutMiniVideo();

		multipleCallArea = findViewById(R.id.multiple_call_area);
		StyleHelper.setVisibilityChecked(multipleCallArea, View.GONE);
		multipleCallName = (TextView) findViewById(R.id.multiple_call_name_text);
		multipleCallName2 = (TextView) findViewById(R.id.multiple_call_name_text2);

		// Taps on the mini video container reach onClick, which routes them to onMiniTap for
		// double-tap scaling.
		findViewById(R.id.video_in_mini_parent).setOnClickListener(this);

		videoOutView = (VideoOutView) findViewById(R.id.videofs_video_out);
		fullscreenToggleSupported = videoOutView.isFullscreenToggleSupported();

		OblafenController.getInstance().setSetting("MediaDialog.DeviceOrientationExt", "1");

		videoOutView.setListener(this);
		videoOutView.setVideoGravity(VideoOutView.GRAVITY_FIT);
		videoOutView.setVideoCenter();

		removeVideoText = findViewById(R.id.videofs_remove_video_text);

		// Only a surface-based output view gets bitmap filtering and scale-to-fill.
		if (videoOutView instanceof VideoOutSurfaceView)
		{
			((VideoOutSurfaceView) videoOutView).forceUsingBitmapFilter(true);
			((VideoOutSurfaceView) videoOutView).scaleToFill(true);
		}

		holdButton = findViewById(R.id.videofs_hold_button);
		holdButton.setOnClickListener(this);
		holdText = findViewById(R.id.videofs_hold_text);

		// The hold button and its divider exist only in the enterprise variant.
		if (!CustomerVariations.isEnterpriseVariant(BeamApp.getConfig()))
		{
			holdButton.setVisibility(View.GONE);
			findViewById(R.id.videofs_hold_line).setVisibility(View.GONE);
		}

		speakerButton = findViewById(R.id.videofs_speaker_button);
		speakerButton.setOnClickListener(this);
		speakerText = findViewById(R.id.videofs_speaker_text);

		endButton = findViewById(R.id.videofs_end_button);
		endButton.setOnClickListener(this);
		endText = findViewById(R.id.videofs_end_text);

		addVideoButton = (ImageButton) findViewById(R.id.videofs_add_video_button);
		addVideoButton.setOnClickListener(this);

		switchCamButton = findViewById(R.id.videofs_switch_cam_button);
		switchCamButton.setOnClickListener(this);
		switchCamText = findViewById(R.id.videofs_switch_cam_text);

		switchCallButton = findViewById(R.id.videofs_switch_call_button);
		switchCallButton.setOnClickListener(this);
		findViewById(R.id.videofs_chat_button).setOnClickListener(this);

		// Restricted mode hides the remove-video control. onPause also hangs up instead of keeping
		// video in that mode.
		if (BeamApp.getConfig().restrictedMode)
		{
			findViewById(R.id.videofs_remove_video_line).setVisibility(View.GONE);
			findViewById(R.id.videofs_remove_video_button).setVisibility(View.GONE);
		}
		else
		{
			findViewById(R.id.videofs_remove_video_button).setOnClickListener(this);
		}

		remoteHoldText = (TextView) findViewById(R.id.videofs_remote_hold_text);
		shutterBackground = findViewById(R.id.shutter_bg_image);

		findViewById(R.id.dialer_call_no_answer_send_video).setOnClickListener(this);
		findViewById(R.id.dialer_call_no_answer_send_audio).setOnClickListener(this);
		findViewById(R.id.dialer_call_no_answer_area).setOnClickListener(this);

		if (BeamApp.getConfig().debugEnabled) {
			findViewById(R.id.video_call_debug_btn).setOnClickListener(this);
			findViewById(R.id.video_call_debug_btn).setVisibility(View.VISIBLE);
		}

		if (BeamApp.getConfig().medicalEnabled) {
			findViewById(R.id.video_call_medical_area).setVisibility(View.VISIBLE);
			findViewById(R.id.video_call_medical_btn).setOnClickListener(this);
		} else {
			findViewById(R.id.video_call_medical_area).setVisibility(View.GONE);
		}

		// When transfer is disabled, transferButton stays null and only the layout view is hidden.
		if (BeamApp.getConfig().transferEnabled) {
			transferButton = (Button) findViewById(R.id.dialer_call_transfer_btn);
			transferButton.setOnClickListener(this);
		} else {
			findViewById(R.id.dialer_call_transfer_btn).setVisibility(View.GONE);
		}
	}

	/**
	 * Removes a pending delayed finish and releases the orientation listener if onStop did not
	 * already release it.
	 */
	@Override
	public void onDestroy() {
		Log.log("VideoCallActivity: onDestroy");
		if (hideUiRunnable != null) {
			handler.removeCallbacks(hideUiRunnable);
			hideUiRunnable = null;
		}
		if (orientationListener != null) {
			orientationListener.disable();
			orientationListener.release();
			orientationListener = null;
		}

		super.onDestroy();
	}

	/**
	 * Sizes the mini video container from the preferred resolution while keeping its aspect ratio.
	 * The long side becomes the dimension resource value.
	 */
	private void layoutMiniVideo()
	{
		final View miniVideoArea = findViewById(R.id.videofs_mini_video_area);

		this.cameraSwitchable = false;
		if ((CameraSwitcher.hasFrontCamera(CameraSwitcher.CAPABILITY_VIDEO_STREAM) && (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD)))
		{
			int numberOfCameras = Camera.getNumberOfCameras();
			this.cameraSwitchable = (numberOfCameras > 1);
		}

		int[] resolution = OblafenController.getPreferredVideoResolution(this);
		videoInView.setPreferredVideoSize(resolution[0], resolution[1]);
		videoInMiniView.setPreferredVideoSize(resolution[0], resolution[1]);

		final int[] miniDimens = new int[2];
		final int maxMiniSide = (int) getResources().getDimension(R.dimen.video_portrait_mini_max_side);

		// For example, with resolution {640, 480} and a 200 px max side, the width is 480 * 200 /
		// 640 = 150 and the height is 200. Landscape swaps these to 200 x 150.
		miniDimens[0] = resolution[1] * maxMiniSide / resolution[0]; // keep aspect ratio
		miniDimens[1] = maxMiniSide;

		final RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) miniVideoArea.getLayoutParams();
		params.width = miniDimens[0];
		params.height = miniDimens[1];

		final boolean isLandscapeOrientation =  UIController.isLandscapeOrientation(this);
		if (isLandscapeOrientation)
		{
			int tmp = params.width;
			params.width = params.height;
			params.height = tmp;
		}

		// Applies the params to the field set in onCreate, which refers to the same view id as the
		// local lookup above.
		this.miniVideoArea.setLayoutParams(params);

		Log.logDebug("VideoCallActivity: maxMiniSize=", maxMiniSide, ", miniDimens=", miniDimens[0], "x", miniDimens[1]);
	}

	/**
	 * When EXTRA_MOVE_TASK_TO_BACK was set, the task is also sent to the back after finishing.
	 */
	@Override
	public void finish()
	{
		super.finish();

		if (moveTaskToBackOnFinish)
		{
			moveTaskToBack(true);
		}
	}

	/**
	 * Registers listeners, turns the speaker on and then runs performInit, so session callbacks
	 * raised by the init step already reach this activity. onStop undoes each registration.
	 */
	@Override
	public void onStart()
	{
		Log.log("VideoCallActivity: onStart");
		super.onStart();

		OblafenController.getInstance().getListener().addListener((SessionServiceListener) this);
		OblafenController.getInstance().getListener().addListener((TelephonyServiceListener) this);

		VoiceCallHandler.getInstance().addSessionListener((MMtelSessionListener) this);
		// Video calls start on the speaker. onStop and removeVideo switch it off again.
		VoiceCallHandler.getInstance().setSpeakerOn(true);

		startDebugStats();

		performInit();

		Log.log("VideoCallActivity: onStart: done");

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD)
		{
			// Any listener left from an earlier start is disabled and released before a new one
			// replaces it.
			if (orientationListener != null)
			{
				orientationListener.disable();
				orientationListener.release();
			}
			orientationListener = new VideoCallOrientationListener(this);
			orientationListener.enable();
			orientationListener.setLocked(true);
		}

		// If attaching the drag helper fails, the error is printed and the mini video simply stays
		// fixed.
		if (BeamApp.getConfig().draggableEnabled) {
			try {
				miniVideoController = new DraggableTouchListener(findViewById(R.id.videofs_mini_video_area), (RelativeLayout) findViewById(R.id.video_in_mini_parent));
				miniVideoController.attach();
				miniVideoController.setListener(this);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Posts the native video size to the UI thread.
	 *
	 * @param width native video X size
	 * @param height native video Y size
	 */
	void postVideoSize(int width, int height) {
		// Posts nothing when handler is null, so a late size report is dropped.
		if (handler != null) {
			handler.post(new AnimateButtonsTask(this, width, height));
		}
	}

	/**
	 * Runs the init method for the start mode and then refreshState. refreshState also runs after
	 * the invalid-state error, with a null session.
	 */
	private void performInit()
	{
		Log.log("VideoCallActivity: performInit: videoType=", videoType);

		if (acceptSessionRequested)
		{
			initAcceptSession();
		}
		else if (createSessionRequested)
		{
			boolean performCreate = false;

			// In the enterprise variant, when no local URI was given and a second local identity
			// exists, the identity picker opens instead. initCreateSession is not called from here
			// in that case.
			if (CustomerVariations.isEnterpriseVariant(BeamApp.getConfig()) && localUri == null && TimeFormatter.getSecondLocalUserUri() != null)
			{
				Log.logDebug("VideoCallActivity: performInit: prompt the user to select an identity.");
				showIdentityPicker();
			}
			else
			{
				performCreate = true;
			}

			if (performCreate)
			{
				initCreateSession();
			}
		}
		else if (offerVideoRequested)
		{
			initOfferVideo();
		}
		else if (acceptVideoRequested)
		{
			initAcceptVideo();
		}
		else if (resumeVideoRequested)
		{
			initResumeSession();
		}
		else if (unholdRequested)
		{
			initUnholdSession();
		}
		else
		{
			UIController.postMessage(this, getString(R.string.dialog_error), getString(R.string.video_call_fullscreen_invalid_state), true);
		}

		refreshState();
	}

	private void showIdentityPicker ()
	{
		new IdentityDialogCallback(this, this);
	}

	/**
	 * Two-way offers show the camera in the mini view, the remote output full size and the waiting
	 * text. One-way offers show only the full-size camera. The offer itself is sent by offerVideo
	 * once the needed surfaces are ready.
	 */
	private void initOfferVideo()
	{
		currentSession = VoiceCallHandler.getInstance().findSessionByRemoteUri(remoteUri);

		Log.log("VideoCallActivity: initOfferVideo: voiceSession =", currentSession, " remoteUri =", remoteUri);
		if(currentSession == null)
		{
			UIController.postMessage(this, getString(R.string.dialog_error), getString(R.string.video_call_fullscreen_no_session), true);
		}
		else
		{
			twoWayOffer = (videoType == 1);
			Log.log("VideoCallActivity: initOfferVideo: two-way: ", twoWayOffer);

			VideoInput videoIn = OblafenController.getInstance().getVideoInCamera();
			if(twoWayOffer)
			{
				videoInMiniView.show(videoIn);
				VideoOutput videoOut = OblafenController.getInstance().createVideoOutCamera(false);
				videoOutView.show(videoOut);
				refreshVideoViews(true, true);
				refreshPendingViews(true, false);
			}
			else
			{
				videoInView.show(videoIn);
				refreshVideoViews(false, true);
				refreshPendingViews(false, false);
			}
		}
	}

	/**
	 * Proceeds only while the session is in STATE_ACTIVE_OFFER_RECEIVED; otherwise it reports that
	 * the remote side cancelled. A missing session finishes the screen without a message.
	 */
	private void initAcceptVideo()
	{
		Log.log("VideoCallActivity: initAcceptVideo: videoType=", videoType);

		currentSession = VoiceCallHandler.getInstance().findSessionByRemoteUri(remoteUri);
		if (currentSession == null)
		{
			Log.log("VideoCallActivity: initAcceptVideo: no session found!");
			finish();
		}
		else
		{
			int state = currentSession.getState();
			Log.log("VideoCallActivity: initAcceptVideo: state=", state);

			if (state == MMtelSession.STATE_ACTIVE_OFFER_RECEIVED)
			{
				acceptVideoTwoWay = (videoType == 1);
				if (acceptVideoTwoWay)
				{
					VideoOutput videoOut = OblafenController.getInstance().createVideoOutCamera(false);

					// If an outgoing one-way share already runs in the full-size view, its camera
					// input is suspended and resumed in the mini view, so the same input carries
					// on rather than a new camera being opened.
					if (videoInView.getVisibility() == View.VISIBLE)
					{
						// an outgoing one-way share is ongoing
						videoOutView.show(videoOut);
						VideoInput videoIn = videoInView.suspend();
						videoInView.setVisibility(View.GONE);
						videoInMiniView.resume(videoIn);
					}
					else
					{
						videoOutView.show(videoOut);
						VideoInput videoIn = OblafenController.getInstance().getVideoInCamera();
						videoInMiniView.show(videoIn);
					}

					refreshVideoViews(true, false);
				}
				else
				{
					VideoOutput videoOut = OblafenController.getInstance().createVideoOutCamera(false);
					videoOutView.show(videoOut);
					refreshVideoViews(false, false);
				}

				refreshPendingViews(false, false);

				// The shutter and the connecting text stay up until acceptVideo completes and the
				// state callbacks refresh the screen.
				shutterBackground.setVisibility(View.VISIBLE);
				setWaitingText(getString(R.string.video_call_fullscreen_connecting));
			}
			else
			{
				UIController.postMessage(this, getString(R.string.dialog_error), getString(R.string.video_call_fullscreen_remote_cancel), true);
			}
		}
	}

	/**
	 * While an offer is still outgoing, the media is taken from videoType: 1 means send-receive
	 * with the pending views, anything else means send-only. Otherwise the session's own media
	 * type is used. Existing inputs and outputs are resumed rather than created.
	 */
	private void initResumeSession()
	{
		Log.log("VideoCallActivity: initResumeSession");
		currentSession = VoiceCallHandler.getInstance().findSessionByRemoteUri(remoteUri);
		if (currentSession == null)
		{
			UIController.postMessage(this, getString(R.string.dialog_error), getString(R.string.video_call_fullscreen_no_session), true);
		}
		else
		{
			int videoMedia;
			if (currentSession.getState() == MMtelSession.STATE_ACTIVE_OFFER_SENT)
			{
				if (videoType == 1)
				{
					refreshPendingViews(true, false);
					videoMedia = MMtelSession.MEDIA_SEND_RECEIVE;
				}
				else
				{
					videoMedia = MMtelSession.MEDIA_SEND_ONLY;
				}
			}
			else
			{
				videoMedia = currentSession.getVideoMediaType();
			}
			Log.log("VideoCallActivity: initResumeSession: videoMedia=", videoMedia);
			if (videoMedia == MMtelSession.MEDIA_SEND_ONLY)
			{
				// Resumes the camera input instance that is already running instead of opening a
				// new one.
				VideoInCameraImpl videoIn = VideoInCameraImpl.getCurrentInstance();
				videoInView.resume(videoIn);
				refreshVideoViews(false, true);
			}
			else if (videoMedia == MMtelSession.MEDIA_RECEIVE_ONLY)
			{
				VideoOutput videoOut = OblafenController.getInstance().getVideoOutCamera(false);
				videoOutView.resume(videoOut);
				refreshVideoViews(false, false);
			}
			else if (videoMedia == MMtelSession.MEDIA_SEND_RECEIVE)
			{
				VideoOutput videoOut = OblafenController.getInstance().getVideoOutCamera(false);
				videoOutView.resume(videoOut);
				VideoInCameraImpl videoIn = VideoInCameraImpl.getCurrentInstance();
				videoInMiniView.resume(videoIn);
				refreshVideoViews(true, true);
			}
			refreshCodecIcon();
		}
	}

	/**
	 * Maps videoType to a media type, marks the create as pending and attaches the views.
	 * createSession runs later, once the surfaces are ready. Any type other than two-way,
	 * including receive-only, shows the camera full size.
	 */
	final void initCreateSession()
	{
		Log.log("VideoCallActivity: initCreateSession");

		int videoMedia = VideoCallActivity.mapVideoType(videoType);

		createPending = true;

		twoWayVideo = (videoMedia == MMtelSession.MEDIA_SEND_RECEIVE);

		final VideoInput videoIn = OblafenController.getInstance().getVideoInCamera();

		if (twoWayVideo)
		{
			// Devices where DeviceQuirks.isWenuDevice() is true skip the mini camera view.
			// createSession then passes no video input for them.
			if(!DeviceQuirks.isWenuDevice())
			{
				videoInMiniView.show(videoIn);
			}
			VideoOutput videoOut = OblafenController.getInstance().createVideoOutCamera(false);
			videoOutView.show(videoOut);

			refreshPendingViews(true, false);
		}
		else
		{
			videoInView.show(videoIn);
		}
		// Always treated as outgoing video here, so the switch-camera button follows
		// cameraSwitchable.
		refreshVideoViews(twoWayVideo, true);
		if(DeviceQuirks.isWenuDevice())
		{
			// On those devices an AutoHideTimerTask is also scheduled 2000 ms later.
			TaskScheduler.getInstance().schedule(new AutoHideTimerTask(this), 2000L);
		}
	}

	/**
	 * Shows the camera in the mini view and marks the add as pending. offerToAddLocalVideo sends
	 * the offer once both surfaces are ready.
	 */
	private void initAddLocalVideo()
	{
		Log.log("VideoCallActivity: initAddLocalVideo");
		if (currentSession == null)
		{
			Log.log("VideoCallActivity: initAcceptSession: no active session");
			UIController.postMessage(this, getString(R.string.dialog_error), getString(R.string.video_call_fullscreen_terminated), true);
		}
		else
		{
			addLocalVideoPending = true;

			VideoInput videoIn = OblafenController.getInstance().getVideoInCamera();

			videoInMiniView.show(videoIn);
			refreshVideoViews(true, true);
		}
	}

	/**
	 * Takes the ringing session rather than looking one up by URI. The remote output is always
	 * shown; the mini camera view is added only for two-way calls on devices that are not
	 * isWenuDevice.
	 */
	private void initAcceptSession()
	{
		Log.log("VideoCallActivity: initAcceptSession");

		currentSession = VoiceCallHandler.getInstance().getRingingSession();
		if (currentSession == null)
		{
			Log.log("VideoCallActivity: initAcceptSession: no active session");
			UIController.postMessage(this, getString(R.string.dialog_error), getString(R.string.video_call_fullscreen_terminated), true);
		}
		else
		{
			acceptSessionTwoWay = (currentSession.getVideoMediaType() == MMtelSession.MEDIA_SEND_RECEIVE);

			VideoOutput videoOut = OblafenController.getInstance().createVideoOutCamera(false);

			if (acceptSessionTwoWay)
			{
				if(!DeviceQuirks.isWenuDevice())
				{
					VideoInput videoIn = OblafenController.getInstance().getVideoInCamera();
					videoInMiniView.show(videoIn);
				}

				videoOutView.show(videoOut);
			}
			else
			{
				videoOutView.show(videoOut);
			}
			refreshVideoViews(acceptSessionTwoWay, false);
		}
	}

	/**
	 * Rebuilds the views for the session's video media type. Views that are already visible are
	 * reused, and camera input is moved between the mini and full-size views with suspend/resume.
	 */
	final void initUnholdSession()
	{
		Log.log("VideoCallActivity: initUnholdSession");
		currentSession = VoiceCallHandler.getInstance().findSessionByRemoteUri(remoteUri);
		if (currentSession == null)
		{
			Log.log("VideoCallActivity: initAcceptSession: no active session");
			UIController.postMessage(this, getString(R.string.dialog_error), getString(R.string.video_call_fullscreen_terminated), true);
		}
		else
		{
			// initialize UI for states that allow to resume

			int videoMediaType = currentSession.getVideoMediaType();
			Log.log("VideoCallActivity: initUnholdSession: videoMediaType=", videoMediaType);

			unholdRequested = true; // don't unhold until videoViews are refreshed
			// Stays true when new views had to be shown, so the unhold waits for their
			// surface-ready callbacks. It becomes false when every view the media type needs is
			// already visible, and unholdSession then runs at once.
			boolean waitForCallbacks = true;
			if (videoMediaType == MMtelSession.MEDIA_SEND_RECEIVE)
			{
				if (videoInMiniView.getVisibility() == View.VISIBLE)
				{
					// For example, with send-receive media and the mini view visible this turns
					// false, but a hidden output view sets it back to true below.
					waitForCallbacks = false;
				}
				else if (videoInView.getVisibility() == View.VISIBLE)
				{
					VideoInput videoIn = videoInView.suspend();
					videoInView.setVisibility(View.GONE);
					videoInMiniView.resume(videoIn);
				}
				else
				{
					VideoInput videoIn = OblafenController.getInstance().getVideoInCamera();
					videoInMiniView.show(videoIn);
				}

				if (videoOutView.getVisibility() != View.VISIBLE)
				{
					VideoOutput videoOut = OblafenController.getInstance().createVideoOutCamera(false);
					videoOutView.show(videoOut);
					waitForCallbacks = true;
				}
			}
			else if (videoMediaType == MMtelSession.MEDIA_SEND_ONLY)
			{
				if (videoInView.getVisibility() == View.VISIBLE)
				{
					waitForCallbacks = false;
				}
				else if (videoInMiniView.getVisibility() == View.VISIBLE)
				{
					VideoInput videoIn = videoInMiniView.suspend();
					videoInMiniView.setVisibility(View.GONE);
					videoInView.resume(videoIn);
				}
				else
				{
					VideoInput videoIn = OblafenController.getInstance().getVideoInCamera();
					videoInView.show(videoIn);
				}

				if (videoOutView.getVisibility() == View.VISIBLE)
				{
					videoOutView.setVisibility(View.GONE);
				}
			}
			else
			{
				if (videoInMiniView.getVisibility() == View.VISIBLE)
				{
					videoInMiniView.setVisibility(View.GONE);
				}
				if (videoInView.getVisibility() == View.VISIBLE)
				{
					videoInView.setVisibility(View.GONE);
				}

				if (videoOutView.getVisibility() == View.VISIBLE)
				{
					waitForCallbacks = false;
				}
				else
				{
					VideoOutput videoOut = OblafenController.getInstance().createVideoOutCamera(false);
					videoOutView.show(videoOut);
					waitForCallbacks = true;
				}
			}

			Log.log("VideoCallActivity: initUnholdSession: waitForCallbacks=", waitForCallbacks);
			if (waitForCallbacks == false)
			{
				// could happen immediately
				unholdSession();
			}

			// Updates the mini area and switch-camera button for the new media. Send-receive
			// counts as two-way and send-only as outgoing.
			refreshVideoViews(videoMediaType == MMtelSession.MEDIA_SEND_RECEIVE, videoMediaType == MMtelSession.MEDIA_SEND_ONLY);
		}
	}

	void checkNetworkIssue(boolean force)
	{
		// Does nothing while the network issue area is already visible.
		if (networkIssueArea.getVisibility() != View.VISIBLE)
		{
			startNetworkCheck(force);
		}
	}

	private void startNetworkCheck(boolean force)
	{
		// At most one check is posted at a time. A check starts when forced, or when the session's
		// call health is anything other than 1.
		if ((networkCheckRunnable == null) && (force || ((currentSession != null) && (1 != currentSession.getCallHealth()))))
		{
			networkCheckRunnable = new RefreshQualityAreaTask(this);
			handler.post(networkCheckRunnable);
		}
	}

	final void stopNetworkCheck()
	{
		// Removes the posted check and clears the field, so a later startNetworkCheck can post a
		// new one.
		if (networkCheckRunnable != null)
		{
			try
			{
				handler.removeCallbacks(networkCheckRunnable);
				networkCheckRunnable = null;
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
	}

	/**
	 * The mini area is visible for two-way and incoming-only video. For one-way outgoing video it
	 * is made INVISIBLE, keeping its layout space, because the camera is full size.
	 */
	void refreshVideoViews(boolean twoWayVideo, boolean outgoingVideo)
	{
		if (twoWayVideo)
		{
			miniVideoArea.setVisibility(View.VISIBLE);
		}
		else if (outgoingVideo)
		{
			miniVideoArea.setVisibility(View.INVISIBLE);
			updateMiniOverlay(outgoingVideo);
		}
		else
		{
			miniVideoArea.setVisibility(View.VISIBLE);
		}

		// The switch-camera button and its divider show only when local video is sent and more
		// than one camera exists.
		if ((twoWayVideo || outgoingVideo) && cameraSwitchable)
		{
			switchCamButton.setVisibility(View.VISIBLE);
			findViewById(R.id.videofs_switch_cam_line).setVisibility(View.VISIBLE);
		}
		else
		{
			switchCamButton.setVisibility(View.GONE);
			findViewById(R.id.videofs_switch_cam_line).setVisibility(View.GONE);
		}

		if (currentSession != null)
		{
			// The speaker button's selected state shows whether the session is muted.
			speakerButton.setSelected(currentSession.isMuteEnabled());
			checkNetworkIssue(false);
		}
	}

	/**
	 * Toggles hold through the call handler. refreshState then sets the hold button's selection
	 * from the local hold state and updates the rest of the controls.
	 */
	private void toggleHold()
	{
		if (currentSession != null)
		{
			VoiceCallHandler.getInstance().toggleHold(currentSession);

			boolean isOnHold = isOnHold();

			Log.log("VideoCallActivity: toggleHold: isOnHold=", isOnHold);

			if (isOnHold)
			{
				holdButton.setSelected(!isOnHold);
			}
			else
			{
				holdButton.setSelected(isOnHold);
			}

			refreshState();
		}
	}

	private void toggleMute()
	{
		// Flips the session's mute state and mirrors the new value on the speaker button.
		boolean selected = !currentSession.isMuteEnabled();
		currentSession.setMuteEnabled(selected);
		speakerButton.setSelected(selected);
	}

	/**
	 * Maps 1 to send-receive, 2 to receive-only and 3 to send-only. Any other value is logged and
	 * returns -1.
	 */
	public static int mapVideoType(int videoType)
	{
		int mediaType;
		if (videoType == 1)
		{
			mediaType = MMtelSession.MEDIA_SEND_RECEIVE;
		}
		else if (videoType == 2)
		{
			mediaType = MMtelSession.MEDIA_RECEIVE_ONLY;
		}
		else if (videoType == 3)
		{
			mediaType = MMtelSession.MEDIA_SEND_ONLY;
		}
		else
		{
			Log.log("VideoCallActivity: unknown video type: ", videoType);
			mediaType = -1;
		}
		return mediaType;
	}

	/**
	 * Shows the multiple-call bar when a background session exists whose remote number differs
	 * from the foreground one; a background call to the same number hides the bar. Exceptions are
	 * printed and leave the bar as it was.
	 */
	final void refreshSwitchCallArea()
	{
		boolean sameRemoteUri = false;
		try
		{
			MMtelSession voiceCallFg = VoiceCallHandler.getInstance().getForegroundSession();
			MMtelSession voiceCallBg = VoiceCallHandler.getInstance().getBackgroundSession();
			if (voiceCallBg != null && voiceCallFg != null)
			{
				sameRemoteUri = TimeFormatter.isSameNumber(new Uri(voiceCallFg.getRemoteURI()), new Uri(voiceCallBg.getRemoteURI()));
			}
			Log.log("VideoCallActivity: refreshSwitchCallArea: isSameRemoteUri =", sameRemoteUri);

			if ((VoiceCallHandler.getInstance().hasBackgroundSession()) && !sameRemoteUri)
			{
				if (voiceCallBg != null)
				{
					String heldUri = voiceCallBg.getRemoteURI();
					ContactHelper.getContactByAndroidUri(getContentResolver(), new Uri(heldUri, voiceCallBg.getRemoteDisplayName()));

					// The second line shows the on-hold text and the first line shows the
					// foreground contact's name.
					multipleCallName2.setText(String.format(getString(R.string.video_call_fullscreen_on_hold)));

					String idleUri = voiceCallFg.getRemoteURI();
					Contact idleContact = ContactHelper.getContactByAndroidUri(getContentResolver(), new Uri(idleUri, voiceCallFg.getRemoteDisplayName()));

					multipleCallName.setText(idleContact.displayName);

					multipleCallArea.setVisibility(View.VISIBLE);

					// The switch-call button and its separator stay hidden while the foreground
					// call is still initializing.
					if (voiceCallFg.getState() == MMtelSession.STATE_INITIALIZING)
					{
						switchCallButton.setVisibility(View.GONE);
						findViewById(R.id.videofs_switch_call_button_sep).setVisibility(View.GONE);
					}
					else
					{
						switchCallButton.setVisibility(View.VISIBLE);
						findViewById(R.id.videofs_switch_call_button_sep).setVisibility(View.VISIBLE);
					}
				}
			}
			else
			{
				multipleCallArea.setVisibility(View.GONE);
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	private void updateMiniOverlay(final boolean spinnerEnabled)
	{
	}

	final void refreshCodecIcon()
	{
		if (currentSession != null)
		{
			View codecH264 = findViewById(R.id.videofs_codec_icon);
			if (codecH264 != null)
			{
				// The codec icon is visible only when the session reports "H264/90000".
				if ("H264/90000".equals(currentSession.getVideoCodec(false)))
				{
					codecH264.setVisibility(View.VISIBLE);
				}
				else
				{
					codecH264.setVisibility(View.INVISIBLE);
				}
			}
		}
	}

	/**
	 * Returns true when the call is on hold locally, on hold remotely or has its remote video on
	 * hold. Any exception is printed and the result is false.
	 */
	private boolean isOnHold()
	{
		boolean onHold = false;

		try
		{
			if (currentSession != null)
			{
				boolean localOnHold = VoiceCallHandler.getInstance().isOnHold(currentSession);
				boolean remoteOnHold = currentSession.isRemoteOnHold();
				boolean remoteVideoOnHold = VoiceCallHandler.getCallManager().isVideoOnHold(currentSession.getSessionId(), true);

				if (localOnHold || remoteOnHold || remoteVideoOnHold)
				{
					onHold = true;
				}
			}
		}
		catch (Throwable e)
		{
			e.printStackTrace();
		}

		return onHold;
	}

	/**
	 * With visible true, it shows the shutter and a waiting message: "connecting" once the remote
	 * side has accepted, otherwise "waiting for <name>". With visible false, it hides both and
	 * resets the text.
	 */
	final void refreshPendingViews(boolean visible, boolean acceptedByRemote)
	{
		Log.log("VideoCallActivity: refreshPendingViews: isVisible=", visible);
		if (visible)
		{
			findViewById(R.id.videofs_text_waiting).setVisibility(View.GONE);

			if (acceptedByRemote)
			{
				waitingText.setText(getString(R.string.video_call_fullscreen_connecting));
			}
			else
			{
				waitingText.setText(String.format(getString(R.string.video_call_fullscreen_waiting_to_accept), remoteContact.displayName));
			}

			if (waitingText.getVisibility() != View.VISIBLE)
			{
			}

			shutterBackground.setVisibility(View.VISIBLE);

			// The waiting text stays hidden while on hold; refreshState shows the remote-hold text
			// in that case instead.
			if (isOnHold())
			{
				waitingText.setVisibility(View.GONE);
			}
			else
			{
				waitingText.setVisibility(View.VISIBLE);
			}
		}
		else
		{
			waitingText.setVisibility(View.GONE);
			shutterBackground.setVisibility(View.GONE);
			((TextView) findViewById(R.id.videofs_text_waiting)).setText(getString(R.string.video_call_fullscreen_connecting1));
			findViewById(R.id.videofs_text_waiting).setVisibility(View.GONE);
		}
		waitingVisible = visible;
	}

	@Override
	public void onResume()
	{
		Log.log("VideoCallActivity: onResume: isHoldByMySelf: ", holdByMySelf);
		super.onResume();

		Log.log("VideoCallActivity: onResume--done");
		// Cleared here so that onPause reacts only to a user leave that happened after this
		// resume.
		leftByUserHint = false;
		try
		{
			prepareNfc();

			// holdByMySelf is set only by onPause when it put the video on hold. The call is
			// resumed here and the flag cleared.
			if (holdByMySelf)
			{
				initUnholdSession();
				holdByMySelf = false;
			}

			videoOutView.onResume();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Enables NFC foreground dispatch while this screen is in front. The pending intent brings the
	 * same instance to the top, so tags arrive through onNewIntent. Any failure, such as a missing
	 * adapter, is printed and the screen continues without dispatch.
	 */
	private void prepareNfc()
	{
		try
		{
			if (BeamApp.getConfig().nfcEnabled)
			{
				Log.log("VideoCallActivity: prepareNFC");

				Intent intent = new Intent(this, this.getClass());
				intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

				IntentFilter tagFilter = new IntentFilter(NfcAdapter.ACTION_TAG_DISCOVERED);
				tagFilter.addDataType("*/*");

				IntentFilter ndefFilter = new IntentFilter(NfcAdapter.ACTION_NDEF_DISCOVERED);
				ndefFilter.addDataType("*/*");

				IntentFilter[] mFilters = new IntentFilter[] {
						tagFilter,
						ndefFilter,
						new IntentFilter(NfcAdapter.ACTION_TECH_DISCOVERED)
				};

				// The tech list matches tags offering MIFARE Ultralight, NfcA and NdefFormatable
				// together.
				String[][] techLists = new String[][] { new String[] {
						MifareUltralight.class.getName(),
						NfcA.class.getName(),
						NdefFormatable.class.getName(),
				} };

				NfcAdapter.getDefaultAdapter(this).enableForegroundDispatch(this, pendingIntent, mFilters, techLists);
			}
		}
		catch (Throwable e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Disables the foreground dispatch that prepareNfc enabled. A null config or adapter is
	 * skipped.
	 */
	private void releaseNfc()
	{
		try
		{
			AppSettings config = BeamApp.getConfig();
			if (config != null && config.nfcEnabled)
			{
				Log.log("VideoCallActivity: releaseNFC");
				NfcAdapter adapter = NfcAdapter.getDefaultAdapter(this);
				if (adapter != null)
				{
					adapter.disableForegroundDispatch(this);
				}
			}
		}
		catch (Throwable e)
		{
			e.printStackTrace();
		}
	}

	@Override
	public void onNewIntent(Intent intent)
	{
		try
		{
			final String action = intent.getAction();
			Log.logDebug("VideoCallActivity: onNewIntent: action=", action);

			// Only NDEF and TECH discoveries carrying a tag are read. The tag is read on a new
			// thread, off the main thread.
			if (NfcAdapter.ACTION_NDEF_DISCOVERED.equals(action) || NfcAdapter.ACTION_TECH_DISCOVERED.equals(action))
			{
				final Tag tag = (Tag) intent.getParcelableExtra(NfcAdapter.EXTRA_TAG);
				if (tag != null)
				{
					new Thread(new ReadNfcTagTask(this, tag)).start();
				}
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	void handleNfcMessage(String message)
	{
		try
		{
			Log.logDebug("VideoCallActivity: onTagMessageRead: message=", message);
			if (message != null)
			{
				// '#' characters become spaces and the result is trimmed. For example, "#123#"
				// becomes "123" before it is formatted as a SIP URI.
				String number = message.replaceAll("#", " ").trim();
				String uri = ContactHelper.formatToSipUri(number);
				Log.logDebug("VideoCallActivity: onTagMessageRead: number=", number, ", uri=", uri);
				if (uri != null)
				{
					TelephonyService telephonyService = OblafenController.getInstance().getTelephonyService();

					// The foreground call is forwarded to the URI read from the tag, and the
					// dialpad task then runs on the UI thread. With no foreground call the tag is
					// ignored.
					MMtelSession session = telephonyService.getForegroundCall();
					if (session == null)
					{
						Log.logDebug("VideoCallActivity: onTagMessageRead: no ongoing call, ignore");
					}
					else
					{
						String sessionId = session.getSessionId();
						Log.logDebug("VideoCallActivity: onTagMessageRead: forwarding call");
						telephonyService.forwardCall(sessionId, uri);
						runOnUiThread(new ShowDialpadTask(this));
					}
				}
			}
		}
		catch (Throwable e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Shows an indeterminate progress dialog. onPause dismisses it through dismissForwardProgress.
	 */
	final void showForwardProgress()
	{
		forwardProgress = new ProgressDialog(this);
		forwardProgress.setMessage("Forwarding call...");
		forwardProgress.setIndeterminate(true);
		forwardProgress.setIndeterminateDrawable(getResources().getDrawable(R.drawable.hd_animation_icon));
		forwardProgress.show();
	}

	private void dismissForwardProgress()
	{
		if (forwardProgress != null)
		{
			forwardProgress.dismiss();
			forwardProgress = null;
		}
	}

	@Override
	public void onUserLeaveHint()
	{
		super.onUserLeaveHint();
		Log.log("VideoCallActivity: onUserLeaveHint");
		leftByUserHint = true;
	}

	@Override
	public void onPause()
	{
		Log.log("VideoCallActivity: onPause: isOnUserLeaveInvoked=", leftByUserHint);

		// Android requires foreground dispatch to be disabled before onPause completes, so this
		// runs before super.onPause.
		releaseNfc();
		super.onPause();

		dismissForwardProgress();

		if (videoOutView != null) {
			try {
				videoOutView.onPause();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// Decides what happens to the video when the screen leaves the front. An initializing
		// call, or any call in restricted mode, is hung up. A live two-way call is either put on
		// hold (for one product id) or has its video removed. One-way video is always removed.
		try
		{
			if(sessionActive) // false if remote user removed video
			{
				if (currentSession != null && (currentSession.getVideoMediaType() != MMtelSession.MEDIA_NONE))
				{
					AppSettings settings = BeamApp.getConfig();
					// the call is hung up if the state is idle or the app is running in restricted mode.
					if ((currentSession.getState() == MMtelSession.STATE_INITIALIZING) || (settings != null && settings.restrictedMode))
					{
						VoiceCallHandler.getInstance().hangUpForegroundCall();
					}
					else if (currentSession.getState() != MMtelSession.STATE_TERMINATED)
					{
						if (currentSession.getVideoMediaType() == MMtelSession.MEDIA_SEND_RECEIVE)
						{
							// With NFC enabled and no user-leave hint, a two-way call is left
							// untouched. An NFC intent delivered to this running screen pauses it
							// first, without that hint.
							boolean doNothing = BeamApp.getConfig().nfcEnabled && !leftByUserHint;
							boolean heldVideoOnBackground = isVideoHoldProduct();
							Log.log("VideoCallActivity: onPause: placeVideoOnHold=", heldVideoOnBackground, ", doNothing=", doNothing);
							if (!doNothing)
							{
								if (heldVideoOnBackground)
								{
									// The video is held and holdByMySelf is set, so onResume
									// resumes it through initUnholdSession.
									VoiceCallHandler.getCallManager().holdVideoCallWithId(currentSession.getSessionId());
									holdByMySelf = true;
									Log.log("VideoCallActivity: onPause : turn on isHoldByMySelf");
								}
								else
								{
									removeVideo(true, false);
								}
							}
						}
						else
						{
							removeVideo(true, false);
						}
					}
				}
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

		Log.log("VideoCallActivity: onPause: done");

		try
		{
			// Cancels the data poll task and leaves the monitored service session.
			if (monitoredSessionId != null)
			{
				if (sessionPollTask != null)
				{
					sessionPollTask.cancel();
				}
				OblafenController.getInstance().getSessionService().leaveSession(monitoredSessionId);
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

		try
		{
			// Stops the USB camera preview, if that camera is available, when the screen pauses.
			VideoDevice device = OblafenController.getInstance().getMediaService();
			if (device.isUSBCameraAvailable())
			{
				device.stopUSBCameraPreview();
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * True only when the configured product id equals the literal below; a null config gives
	 * false.
	 */
	private boolean isVideoHoldProduct()
	{
		AppSettings settings = BeamApp.getConfig();
		return settings != null && "beammeto_summit".equals(settings.productId);
	}

	@Override
	public void onSaveInstanceState(Bundle savedInstanceState)
	{
		super.onSaveInstanceState(savedInstanceState);
		Log.log(new Object[] { "VideoCallActivity: onSaveInstance" });
	}

	/**
	 * Unregisters the listeners, turns the speaker off, stops timers and dialogs and releases the
	 * three video views. The view fields are then set to null.
	 */
	@Override
	public void onStop()
	{
		Log.log(new Object[] { "VideoCallActivity: onStop" });

		super.onStop();

		OblafenController.getInstance().getSessionService().removeSessionServiceListener(this);

		OblafenController.getInstance().getListener().removeListener((TelephonyServiceListener) this);

		VoiceCallHandler.getInstance().setSpeakerOn(false);

		stopDebugStats();

		if (miniVideoController != null) {
			miniVideoController.detach();
			miniVideoController = null;
		}

		// Clearing the session makes isCurrentSession reject every later session callback.
		currentSession = null;
		dismissShareVideoDialog();

		stopNetworkCheck();

		if (videoInMiniView != null)
		{
			try
			{
				videoInMiniView.release();
			}
			catch (Throwable t)
			{
				t.printStackTrace();
			}
		}

		if (videoInView != null)
		{
			try
			{
				videoInView.release();
			}
			catch (Throwable t)
			{
				t.printStackTrace();
			}
		}

		if (videoOutView != null)
		{
			try
			{
				videoOutView.release();
			}
			catch (Throwable t)
			{
				t.printStackTrace();
			}
		}

		// The orientation listener is released only when finishing. Otherwise onStart replaces it
		// later, or onDestroy releases it.
		if (isFinishing() && orientationListener != null)
		{
			orientationListener.disable();
			orientationListener.release();
			orientationListener = null;
		}

		videoInMiniView = null;
		videoInView = null;
		videoOutView = null;

		VoiceCallHandler.getInstance().removeSessionListener(this);

		stopDebugStats();

		Log.log(new Object[] { "VideoCallActivity: onStop: done" });
	}

	/**
	 * Enables and shows the controls from the session state; a null session counts as terminated.
	 * It also computes removeLocalCameraEnabled, which onRemoveVideoClicked reads.
	 */
	final void refreshState()
	{
		int state = MMtelSession.STATE_TERMINATED;

		if (currentSession != null)
			state = currentSession.getState();

		StyleHelper.setVisibilityChecked(transferButton, View.GONE);
		Log.log("VideoCallActivity: refreshState: state=", state);

		if (state == MMtelSession.STATE_TERMINATED || state == MMtelSession.STATE_INITIALIZING)
		{
			if (switchCamButton != null)
			{
				ViewUtils.setViewEnabledState(this, switchCamButton, false);
				ViewUtils.setViewEnabledState(this, switchCamText, false);
			}

			ViewUtils.setViewEnabledState(this, holdButton, false);
			ViewUtils.setViewEnabledState(this, holdText, false);
			ViewUtils.setViewEnabledState(this, speakerButton, false);
			ViewUtils.setViewEnabledState(this, speakerText, false);

			addVideoButton.setVisibility(View.INVISIBLE);
		}
		else
		{
			StyleHelper.setVisibilityChecked(transferButton, View.VISIBLE);

			// The first STATE_ACTIVE closes any share-video dialog and records that the call
			// connected.
			if (state == MMtelSession.STATE_ACTIVE)
			{
				dismissShareVideoDialog();
				connecting = true;
			}

			if (switchCamButton != null)
			{
				ViewUtils.setViewEnabledState(this, switchCamButton, cameraReady);
				ViewUtils.setViewEnabledState(this, switchCamText, cameraReady);
			}

			ViewUtils.setViewEnabledState(this, holdButton, true);
			ViewUtils.setViewEnabledState(this, holdText, true);
			ViewUtils.setViewEnabledState(this, speakerButton, true);
			ViewUtils.setViewEnabledState(this, speakerText, true);

			int mediaType = currentSession.getVideoMediaType();
			boolean isOnHold = VoiceCallHandler.getInstance().isOnHold(currentSession);
			boolean isRemoteOnHold = currentSession.isRemoteOnHold();
			boolean isRemoteVideoOnHold = VoiceCallHandler.getCallManager().isVideoOnHold(currentSession.getSessionId(), true);
			Log.log("VideoCallActivity: refreshState: isRemoteOnHold=", isRemoteOnHold, ", isRemoteVideoOnHold=", isRemoteVideoOnHold);
			holdButton.setSelected(isOnHold);
			// The hold button is disabled while the remote side holds the call.
			ViewUtils.setViewEnabledState(this, holdButton, !isRemoteOnHold);

			// A remote call hold takes precedence over a remote video hold. Either one hides the
			// waiting text.
			if(isRemoteOnHold)
			{
				remoteHoldText.setVisibility(View.VISIBLE);
				remoteHoldText.setText(getString(R.string.video_call_fullscreen_on_hold));
				waitingText.setVisibility(View.GONE);
			}
			else if (isRemoteVideoOnHold)
			{
				remoteHoldText.setVisibility(View.VISIBLE);
				remoteHoldText.setText(getString(R.string.video_call_fullscreen_video_on_hold));
				waitingText.setVisibility(View.GONE);
			}
			else
			{
				remoteHoldText.setVisibility(View.GONE);
			}

			int mediaTypeNew = currentSession.getVideoMediaType();

			// The add-video button shows only on an active receive-only call that neither side
			// holds.
			if (state == MMtelSession.STATE_ACTIVE && mediaTypeNew == MMtelSession.MEDIA_RECEIVE_ONLY && !isOnHold && !isRemoteOnHold)
			{
				addVideoButton.setVisibility(View.VISIBLE);
			}
			else
			{
				addVideoButton.setVisibility(View.INVISIBLE);
			}

			boolean twoWayVideo = (state == MMtelSession.STATE_ACTIVE && mediaType == MMtelSession.MEDIA_SEND_RECEIVE);
			// The remove-video dialog becomes available only when the feature is configured and
			// the call is active two-way with no hold.
			if (BeamApp.getConfig().removeLocalCameraFeature && twoWayVideo && !isOnHold && !isRemoteOnHold)
			{
				removeLocalCameraEnabled = true;
			}
			else
			{
				removeLocalCameraEnabled = false;
			}

			Log.log("VideoCallActivity: refreshState: state=", state,
					", video media=", mediaType,
					", isRemoveLocalCameraEnabled=", removeLocalCameraEnabled);
		}

		refreshSwitchCallArea();
	}

	final void startDebugStats()
	{
		boolean showStats = BeamPreferenceController.isVideoCallInfoShown(this);
		Log.log("VideoCallActivity: showDebugStats=", showStats);
		if (showStats)
		{
			// Any running task is stopped first, so only one 500 ms repeating task exists.
			stopDebugStats();
			debugStatsTask = new VideoCallTimeoutTask(this);
			TaskScheduler.getInstance().scheduleAtFixedRate(debugStatsTask, 500L, 500L);
		}
	}

	/** Shows or hides the video info (stats) line. */
	final void setVideoInfoShown(boolean shown)
	{
		if (fpsText != null)
		{
			fpsText.setVisibility(shown ? View.VISIBLE : View.INVISIBLE);
		}
	}

	final void stopDebugStats()
	{
		if (debugStatsTask != null)
		{
			debugStatsTask.cancel();
			debugStatsTask = null;
		}
	}

	void postFinishCall(boolean finish)
	{
		// Posts a DebugStatsTask carrying the finish argument.
		handler.post(new DebugStatsTask(this, finish));
	}

	@Override
	public void onClick(View v)
	{
		try
		{
			int id = v.getId();

			Log.log("VideoCallActivity : onClick id=", id);

			// Builds the one-contact list used by the send-video and send-audio buttons below.
			final ArrayList<Uri> contacts = new ArrayList<>();
			contacts.add(new Uri(remoteUri));

			if (id == R.id.videofs_chat_button)
			{
				if (BeamApp.getConfig().chatEnabled)
				{
					// removeVideo finishes this screen, and the chat is then opened without a
					// transition animation.
					removeVideo(true, false);
					ChatActivity.startChat(this, new Uri(remoteUri));
					overridePendingTransition(0, 0);
				}
				else
				{
					BeamDialog.showFeatureNotAvailableDialog(this);
				}
			}
			else if (id == R.id.videofs_end_button)
			{
				endCallAction();
			}
			else if (id == R.id.videofs_remove_video_button)
			{
				onRemoveVideoClicked();
			}
			else if (id == R.id.videofs_hold_button)
			{
				Log.log("VideoCallActivity : onCLick : id == R.id.videofs_hold_button ");
				toggleHold();
			}
			else if (id == R.id.video_in_mini_parent)
			{
				onMiniTap();
			}
			else if (id == R.id.videofs_switch_cam_button)
			{
				switchCamera();
			}
			else if (id == R.id.videofs_speaker_button)
			{
				toggleMute();
			}
			else if (id == R.id.videofs_switch_call_button)
			{
				switchCall();
			}
			else if (id == R.id.videofs_add_video_button)
			{
				addLocalVideoAction();
			}
			else if (id == R.id.videofs_remove_my_video_button)
			{
				removeLocalVideo();
			}
			else if (id == R.id.dialer_call_no_answer_send_video)
			{
				// Starts transfer type 8 when the video recorder setting is on, otherwise type 7,
				// and then finishes this screen. The audio branch below uses 10 or 9 in the same
				// way.
				if (SettingsChatFileShareActivity.isVideoRecorderEnabled(getContext())) {
					FileTransferActivity.startTransfer(this, contacts, 8, false, null);
				} else {
					FileTransferActivity.startTransfer(this, contacts, 7, false, null);
				}
				finish();
			}
			else if (id == R.id.dialer_call_no_answer_send_audio)
			{
				if (SettingsChatFileShareActivity.isAudioRecorderEnabled(getContext())) {
					FileTransferActivity.startTransfer(this, contacts, 10, false, null);
				} else {
					FileTransferActivity.startTransfer(this, contacts, 9, false, null);
				}
				finish();
			}
			else if (id == R.id.dialer_call_no_answer_area)
			{
				finish();
			} else if (id == R.id.video_call_medical_btn) {
				if (BeamApp.getConfig().medicalEnabled) {
					AlertDialog.Builder builder = new AlertDialog.Builder(this);
					builder.setTitle(R.string.dialog_info);
					builder.setItems(new String[] {"Sensor 1", "Sensor 2"}, new CreateSessionListener(this));
					builder.create().show();
				}
			} else if (id == R.id.dialer_call_transfer_btn) { // Contact Picker
				ContactPickerBuilder contactPickerOptions = new ContactPickerBuilder();
				// The picker's result arrives in onContactPickerResult, which forwards the current
				// call to the first contact picked.
				contactPickerOptions.maxSelection = 9901;
				contactPickerOptions.listType = 6;
				contactPickerOptions.rowMode = 1;

				ContactPickerFragment.show5(getSupportFragmentManager(), contactPickerOptions, null);
			} else if (id == R.id.video_call_debug_btn) {
				showDebugOptionsDialog();
			}
		}
		catch (PortalFailureException e)
		{
			e.printStackTrace();
			BeamDialog.showSdcardMissingDialog(this);
		}
		catch (ControllerStateException e)
		{
			e.printStackTrace();
			BeamDialog.showServiceUnavailableInCallDialog(this);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	// a second tap within 850 ms toggles the video scale
	private void onMiniTap()
	{
		final long now = System.currentTimeMillis();

		// For example, taps at 1000 ms and 1600 ms are 600 ms apart, which toggles the scale. The
		// reset to 0 means a third tap at 1900 ms only records its time.
		if ((now - lastMiniTapTime) < 850L)
		{
			toggleVideoScale();
			lastMiniTapTime = 0;
		}
		else
		{
			lastMiniTapTime = now;
		}
	}

	private void toggleVideoScale()
	{
		// Cycles the scale 0.9 to 0.5, 0.5 to 1.3, and 1.3 to 0.9. Any other value, including the
		// initial 0, goes to 0.9.
		if (miniScale == 0.5f) {
			miniScale = 1.3f;
		} else if (miniScale == 0.9f) {
			miniScale = 0.5f;
		} else {
			miniScale = 0.9f;
		}

		applyVideoScale();
	}

	private void applyVideoScale()
	{
		Display display = getWindowManager().getDefaultDisplay();
		Point size = new Point();
		display.getSize(size);
		// The width is the screen width times the scale and the height keeps the remote aspect
		// ratio. For example, 1080 * 0.9 = 972 wide with resolution {640, 480} gives 972 * 480 /
		// 640 = 729 high.
		int newSize = (int) (size.x * miniScale);
		int[] res = videoOutView.getVideoResolution();

		Log.logDebug("VideoCallActivity: currentVideoSize: " + miniScale + " " + newSize + " " + (res[1] * newSize / res[0]));
		videoOutView.setVideoSize(newSize, (res[1] * newSize / res[0]));
	}

	private void onRemoveVideoClicked()
	{
		Log.logDebug("VideoCallActivity: onBackToCallButtonClicked: isRemoveLocalCameraEnabled=", removeLocalCameraEnabled,
				", disableRemoveVideo=", false);

		// When removeLocalCameraEnabled is set, the user chooses in a dialog. Otherwise a pending
		// two-way offer has only the local video removed, and any other state removes all video.
		if (removeLocalCameraEnabled)
		{
			showRemoveVideoDialog();
		}
		else
		{
			final int state = currentSession.getState();
			int media = currentSession.getVideoMediaType();
			Log.logDebug("VideoCallActivity: onBackToCallButtonClicked: state=", state,
					", media=", media);

			if (state == MMtelSession.STATE_ACTIVE_OFFER_SENT && media == MMtelSession.MEDIA_SEND_RECEIVE)
			{
				removeLocalVideo();
			}
			else
			{
				removeVideo(true, false);
			}

		}
	}

	final void dismissRemoveVideoDialog()
	{
		if (removeVideoDialog != null)
		{
			removeVideoDialog.dismiss();
			removeVideoDialog = null;
		}
	}

	/**
	 * Builds a three-button dialog: remove my video, remove all video and cancel. It is stored so
	 * dismissRemoveVideoDialog can close it.
	 */
	private void showRemoveVideoDialog()
	{
		final AlertDialog.Builder builder = new AlertDialog.Builder(this);

		Button removeLocal = new Button(this);
		removeLocal.setOnClickListener(new HideAndRefreshListener(this));
		removeLocal.setText(getString(R.string.video_call_remove_my_video));

		Button removeAll = new Button(this);
		removeAll.setText(getString(R.string.video_call_remove_all_video));
		removeAll.setOnClickListener(new HideAndCallListener(this));

		Button cancel = new Button(this);
		cancel.setText(getString(R.string.dialog_cancel));
		cancel.setOnClickListener(new PlaybackClickListener(this));

		LinearLayout view = new LinearLayout(this);
		view.setOrientation(LinearLayout.VERTICAL);
		view.addView(removeLocal, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		view.addView(removeAll, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		view.addView(cancel, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

		builder.setView(view);
		builder.setTitle(getString(R.string.video_call_remove_video));

		removeVideoDialog = builder.create();
		removeVideoDialog.show();
	}

	/**
	 * Hides the mini camera view and resets the mini area and pending views. An active call is
	 * re-offered with the remote output only, and an outgoing offer is cancelled. On failure it
	 * shows an error and hangs up.
	 */
	final void removeLocalVideo()
	{
		try
		{
			videoInMiniView.setVisibility(View.GONE);

			refreshVideoViews(false, false);
			refreshPendingViews(false, false);

			final int state = currentSession.getState();

			if (state == MMtelSession.STATE_ACTIVE)
			{
				currentSession.offerVideo(null, videoOutView.getVideoOut());
			}
			else if (state == MMtelSession.STATE_ACTIVE_OFFER_SENT)
			{
				VoiceCallHandler.getCallManager().cancelOutgoingOffer(currentSession.getSessionId());
			}

			BeamDialog.showFullscreenLocalRemovedToast(this, remoteContact);
		}
		catch (Exception e)
		{
			e.printStackTrace();
			showFailureAndRelease(getString(R.string.video_call_fullscreen_failed));
		}
	}

	/**
	 * Clears the start-mode and two-way flags. unholdRequested, createPending and
	 * addLocalVideoPending are left unchanged.
	 */
	private void resetVideoFlags()
	{
		resumeVideoRequested = false;
		createSessionRequested = false;

		twoWayVideo = false;
		videoOnlyFlag = false;

		acceptSessionRequested = false;
		acceptSessionTwoWay = false;

		offerVideoRequested = false;
		twoWayOffer = false;

		acceptVideoRequested = false;
		acceptVideoTwoWay = false;
	}

	/**
	 * Hides the add button so a second tap cannot start a second add, then clears the mode flags
	 * and shows the local camera.
	 */
	private void addLocalVideoAction()
	{
		Log.log("VideoCallActivity: addLocalVideo");
		addVideoButton.setVisibility(View.INVISIBLE);

		resetVideoFlags();

		initAddLocalVideo();
	}

	/**
	 * With no background call it only refreshes the screen. A background call that can be unheld
	 * becomes current here when it is a video call; a voice call is unheld with the speaker off
	 * and the dialer screen is opened.
	 */
	private void switchCall()
	{
		try
		{
			TelephonyService telephonyService = VoiceCallHandler.getCallManager();
			MMtelSession second = telephonyService.getBackgroundCall();
			if (second == null)
			{
				refreshSwitchCallArea();
				refreshState();
			}
			else
			{
				boolean canUnholdCall = VoiceCallHandler.getCallManager().canUnholdCall(second.getSessionId());
				Log.logDebug("VideoCallActivity: switchCalls: canUnholdCall=", canUnholdCall);
				if (canUnholdCall)
				{
					if (VoiceCallHandler.getInstance().isVideoCall(second))
					{
						currentSession = second;

						remoteUri = second.getRemoteURI();
						remoteContact = ContactHelper.getContactByAndroidUri(getContentResolver(), new Uri(remoteUri, second.getRemoteDisplayName()));

						this.initUnholdSession();
						this.refreshState();
					}
					else
					{
						telephonyService.unholdCallWithId(second.getSessionId());
						second.setSpeaker(false);
						DialerInCallActivity.launchCall(this);
					}
				}
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	private void endCallAction()
	{
		// Once the call has terminated, the end button just closes the screen.
		if (terminated)
		{
			finish();
		}
		else
		{
			endCall(true);
		}
	}

	private void switchCamera()
	{
		Log.log("VideoCallActivity: switchCamera: isCameraReady=", cameraReady);

		// Toggles the camera on whichever camera view has a ready surface, trying the full-size
		// view first. Any Throwable ends the call and shows the camera-unavailable message.
		if (cameraReady)
		{
			try
			{
				if (videoInView.isSurfaceReady())
				{
					videoInView.toggleCamera();
					Log.log(new Object[] { "VideoCallActivity: switchCamera: videoInView" });
				}
				else if (videoInMiniView.isSurfaceReady())
				{
					videoInMiniView.toggleCamera();
					Log.log(new Object[] { "VideoCallActivity: switchCamera: videoInMiniView" });
				}
				// else the frame might not be ready yet
				cameraReady = false;
			}
			catch (Throwable t)
			{
				t.printStackTrace();
				this.showErrorAndFinish(R.string.video_call_fullscreen_camera_unavailable);
			}
		}
	}

	private void showErrorAndFinish(int msg)
	{
		// Ends the call without an automatic finish, then posts the error unless the screen is
		// already finishing.
		endCall(false);
		if (!isFinishing())
		{
			UIController.postMessage(this, getString(R.string.dialog_error), getString(msg), true);
		}
	}

	private void endCall(boolean autoFinish)
	{
		if (VoiceCallHandler.getInstance().isCallActive())
		{
			boolean hasBackgroundCall = VoiceCallHandler.getInstance().hasBackgroundSession();
			Log.log("VideoCallActivity: endCall: hasBackgroundCall=", hasBackgroundCall, ", autoFinish=", autoFinish);
			// With a background call, only the foreground call is hung up and the screen stays
			// open; the state callbacks then decide which call to show.
			if (hasBackgroundCall)
			{
				VoiceCallHandler.getInstance().hangUpForegroundCall();
				refreshState();
			}
			else
			{
				// The listener is removed before hanging up, so this activity no longer receives
				// the callbacks the hang-up triggers. The terminated UI then finishes the screen
				// after 2500 ms when autoFinish is true.
				VoiceCallHandler.getInstance().removeSessionListener(this);

				VoiceCallHandler.getInstance().hangUpForegroundCall();
				showVideoTerminatedUI(endedText, autoFinish, 2500L);
			}
		}
		else
		{
			finish();
		}
	}

	/**
	 * Unregisters from session callbacks and clears sessionActive, which makes onPause skip its
	 * video handling. It optionally removes video from the session, logging any error, and turns
	 * the speaker off. It then returns a result or opens the dialer screen for a live call, and
	 * finishes.
	 */
	final void removeVideo(boolean updateSession, boolean showToast)
	{
		VoiceCallHandler.getInstance().removeSessionListener(this);
		sessionActive = false;

		Log.log("VideoCallActivity: removeVideo: updateSession=", updateSession, " voiceSession = ", currentSession);
		if (updateSession && currentSession != null)
		{
			try
			{
				currentSession.removeVideo();
			}
			catch (Throwable t)
			{
				Log.logStackTrace(t, new String[] { "VideoCallActivity: failed to remove video" });
			}
		}

		if (currentSession != null)
		{
			try
			{
				currentSession.setSpeaker(false);
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}

		if (forResult)
		{
			finishWithResult(true);
		}
		else
		{
			if (currentSession != null && currentSession.getState() != MMtelSession.STATE_TERMINATED)
			{
				try
				{
					DialerInCallActivity.show(this, remoteUri, 0);
					if (showToast)
					{
						BeamDialog.showFullscreenRemovedToast(this, remoteContact);
					}
				}
				catch (CallAlreadyActiveException e)
				{
					Log.logStackTrace(e, new String[] { "VideoCallActivity: call already active" });
					UIController.notifyResume();
				}
				catch (PortalErrorException e)
				{
					BeamDialog.showServiceOfflineDialog(this);
				}
			}

			finish();
		}
	}

	/**
	 * Result data carries the remote URI, the video type and the removed flag. Overriding the
	 * transition after finish suppresses the closing animation.
	 */
	final void finishWithResult(boolean removed)
	{
		Intent data = new Intent();
		data.putExtra(EXTRA_REMOTE_URI, remoteUri);
		data.putExtra(EXTRA_VIDEO_TYPE, videoType);
		data.putExtra("EXTRA_VIDEO_REMOVED", removed);
		setResult(RESULT_OK, data);
		finish();
		overridePendingTransition(0, 0);
	}

	/**
	 * Only the current session is handled. STATE_ACTIVE completes a pending create and may route
	 * the speaker. STATE_TERMINATED either moves to the next active call or posts
	 * SessionTerminatedTask. An ActivityCleanupTask is posted after every callback.
	 */
	@Override
	public void onSessionStateChanged(MMtelSession session, int newState)
	{
		Log.log("VideoCallActivity: onSessionStateChanged: sessionId=", session.getSessionId(), ", newState=", newState);
		if (isCurrentSession(session))
		{
			handler.post(new ActivityRefreshTask(this));

			if (newState == MMtelSession.STATE_ACTIVE)
			{
				awaitingSessionConnect = false;

				Log.log("VideoCallActivity: onSessionStateChanged: isVideoActive=", currentSession.isVideoActive(), ", videoMedia=", currentSession.getVideoMediaType());

				if (createPending)
				{
					finalizeCreateSession();
				}

				// Speaker route 1 is posted when the waiting views were showing and the call has
				// video, or when the call is send-only.
				if (waitingVisible && currentSession.getVideoMediaType() != MMtelSession.MEDIA_NONE)
				{
					handler.post(new SpeakerRouteTask(1, this));
				}
				else if (currentSession.getVideoMediaType() == MMtelSession.MEDIA_SEND_ONLY)
				{
					handler.post(new SpeakerRouteTask(1, this));
				}
			}
			else if (newState == MMtelSession.STATE_TERMINATED)
			{
				sessionActive = false;

				final int responseCode = session.getResponseStatusCode();

				final boolean inCall = VoiceCallHandler.getInstance().isCallActive();

				Log.log("VideoCallActivity: onSessionStateChanged: terminated, responseCode=", responseCode, ", isInCall=", inCall);

				// When another call is still active, it becomes the current session. A video call
				// is shown here through ActivityResetTask; a voice call is unheld and handed to
				// DialerInCallTask.
				if (inCall)
				{
					currentSession = VoiceCallHandler.getInstance().getForegroundSession();

					if (VoiceCallHandler.getInstance().isVideoCall(currentSession))
					{
						remoteUri = currentSession.getRemoteURI();
						remoteContact = ContactHelper.getContactByAndroidUri(getContentResolver(), new Uri(remoteUri, currentSession.getRemoteDisplayName()));

						handler.post(new ActivityResetTask(this));
					}
					else
					{
						VoiceCallHandler.getCallManager().unholdCallWithId(currentSession.getSessionId());
						handler.post(new DialerInCallTask(this));
					}
				}
				else
				{
					// A call that terminates before it ever connected posts SessionTerminatedTask
					// with the response code 500 ms later; otherwise it is posted at once.
					if (awaitingSessionConnect)
					{
						handler.postDelayed(new SessionTerminatedTask(responseCode, this), 500L);
					}
					else
					{
						handler.post(new SessionTerminatedTask(responseCode, this));
					}
				}
			}
		}
		else if (secondaryCallSessionId != null && secondaryCallSessionId.equals(session.getSessionId()))
		{
			dismissSecondaryCallDialog();
		}

		handler.post(new ActivityCleanupTask(this));
	}

	/**
	 * Shows or hides the no-answer layer. When shown, the remote caps are loaded. Service cap 32
	 * plus available storage enable the send-video and message buttons, and the audio button also
	 * needs sound recording.
	 */
	private void hideNoAnswerLayper(boolean visible)
	{
		View noAnswer = findViewById(R.id.dialer_call_no_answer_area);
		noAnswer.setVisibility(visible ? View.VISIBLE : View.GONE);
		Uri clickedUri = new Uri(remoteUri);
		Log.log("VideoCallActivity : showNoAnswerLayer show=", visible, ", noAnswerArea.getVisibility()=", noAnswer.getVisibility(), ", HAS_FILE_TRANSFER=",
				clickedUri.hasServiceCap(32));
		if (visible)
		{
			ContactHelper.loadServiceCaps(clickedUri);
			if (clickedUri.hasServiceCap(32) && UIController.isStorageAvailable())
			{
				findViewById(R.id.dialer_call_no_answer_send_video).setVisibility(View.VISIBLE);
				findViewById(R.id.dialer_call_no_answer_send_message).setVisibility(View.VISIBLE);

				if (UIController.canRecordSound(this)) {
					findViewById(R.id.dialer_call_no_answer_send_audio).setVisibility(View.VISIBLE);
				} else {
					findViewById(R.id.dialer_call_no_answer_send_audio).setVisibility(View.GONE);
				}
			}
			else
			{
				findViewById(R.id.dialer_call_no_answer_send_video).setVisibility(View.GONE);
				findViewById(R.id.dialer_call_no_answer_send_audio).setVisibility(View.GONE);
				findViewById(R.id.dialer_call_no_answer_send_message).setVisibility(View.GONE);
			}

			findViewById(R.id.videofs_text_waiting).setVisibility(View.GONE);
			findViewById(R.id.videofs_mini_video_area).setVisibility(View.GONE);
		}
	}

	/**
	 * Builds the terminated screen only while no finish task is pending. It disables the controls,
	 * marks the call as terminated and shows msg.
	 */
	void showVideoTerminatedUI(String msg, boolean autoFinish, long timeout)
	{
		if (hideUiRunnable == null)
		{
			shutterBackground.setVisibility(View.VISIBLE);

			waitingText.setVisibility(View.GONE);

			stopNetworkCheck();

			findViewById(R.id.videofs_network_issue_area).setVisibility(View.INVISIBLE);

			findViewById(R.id.videofs_remote_hold_text).setVisibility(View.GONE);

			ViewUtils.setViewEnabledState(this, findViewById(R.id.videofs_speaker_button), false);
			ViewUtils.setViewEnabledState(this, findViewById(R.id.videofs_speaker_text), false);

			ViewUtils.setViewEnabledState(this, findViewById(R.id.videofs_chat_button), false);
			ViewUtils.setViewEnabledState(this, findViewById(R.id.videofs_chat_text), false);

			ViewUtils.setViewEnabledState(this, findViewById(R.id.videofs_chat_button), false);
			ViewUtils.setViewEnabledState(this, findViewById(R.id.videofs_chat_text), false);

			ViewUtils.setViewEnabledState(this, findViewById(R.id.videofs_switch_cam_button), false);
			ViewUtils.setViewEnabledState(this, findViewById(R.id.videofs_switch_cam_text), false);

			ViewUtils.setViewEnabledState(this, findViewById(R.id.videofs_remove_video_button), false);
			ViewUtils.setViewEnabledState(this, findViewById(R.id.videofs_remove_video_text), false);

			addVideoButton.setVisibility(View.INVISIBLE);

			if (videoInMiniView.getVisibility() == View.VISIBLE)
			{
				videoInMiniView.setVisibility(View.GONE);
			}

			terminated = true;
			setWaitingText(msg);

			dismissRemoveVideoDialog();
			dismissShareVideoDialog();

			Log.log("VideoCallActivity : showVideoTerminatedUI msg=", msg, ", .equalsIgnoreCase(", getString(R.string.video_call_fullscreen_no_answer), ")");

			// The no-answer layer replaces the automatic finish for the no-answer message, or for
			// the ended message on a call that never connected. For example, ending while still
			// ringing leaves connecting false, so the layer opens and the screen stays.
			if (msg.equalsIgnoreCase(getString(R.string.video_call_fullscreen_no_answer)) || (!connecting && msg.equalsIgnoreCase(getString(R.string.video_call_fullscreen_ended))))
			{
				hideNoAnswerLayper(true);
			}
			else if (autoFinish)
			{
				hideUiRunnable = new ActivityFinishTask(this);
				handler.postDelayed(hideUiRunnable, timeout);
			}
		}
	}

	private void setWaitingText(String msg)
	{
		TextView text = (TextView) findViewById(R.id.videofs_text_waiting);
		text.setVisibility(View.VISIBLE);
		text.setText(msg);
	}

	@Override
	public void onVideoAccepted(MMtelSession session)
	{
		Log.log("VideoCallActivity: onVideoAccepted");
	}

	@Override
	public void onVideoOffered(MMtelSession session, int mediaType)
	{
		Log.log("VideoCallActivity: onVideoOffered: videoMediaType=", mediaType);

		// Only a two-way video offer posts a HangUpTask; other media types are just logged.
		if (mediaType == MMtelSession.MEDIA_SEND_RECEIVE)
		{
			handler.post(new HangUpTask(this));
		}
	}

	/**
	 * The dialog is kept in shareVideoDialog so refreshState and onStop can dismiss it.
	 */
	final void showShareVideoDialog()
	{
		String message = String.format(getString(R.string.incoming_video_share_text), remoteContact.displayName);

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(message);
		builder.setPositiveButton(getString(R.string.dialog_accept), new EndCallDialogListener(this));
		builder.setNegativeButton(getString(R.string.dialog_decline), new CancelCallDialogListener(this));
		shareVideoDialog = builder.create();
		shareVideoDialog.show();
	}

	private void dismissShareVideoDialog()
	{
		if (shareVideoDialog != null)
		{
			shareVideoDialog.dismiss();
			shareVideoDialog = null;
		}
	}

	/**
	 * Re-runs the video accept as a two-way accept of an incoming offer, with the other mode flags
	 * cleared.
	 */
	final void restartAcceptVideo()
	{
		resetVideoFlags();
		videoType = 1;
		acceptVideoRequested = true;
		initAcceptVideo();
	}

	/**
	 * Rejects the pending offer on the current session. Errors are printed only.
	 */
	final void rejectVideoOffer()
	{
		try
		{
			currentSession.rejectVideoOffer();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	@Override
	public void onVideoRejected(MMtelSession session) // offer rejected
	{
		// Posts ShowControlsTask with the session's media type after a rejection.
		if (isCurrentSession(session))
		{
			int type = session.getVideoMediaType();
			Log.log("VideoCallActivity: onVideoRejected: videoType=", type);
			handler.post(new ShowControlsTask(this, type));
		}
	}

	/**
	 * Sessions are compared by session id. A null argument or a null current session always gives
	 * false.
	 */
	private boolean isCurrentSession(MMtelSession session)
	{
		return (session != null && currentSession != null && currentSession.getSessionId().equals(session.getSessionId()));
	}

	@Override
	public void onVideoRemoved(MMtelSession session, int media)
	{
		// Posts SuspendCallTask with the removed media direction for the current session only.
		if (isCurrentSession(session))
		{
			Log.log("VideoCallActivity: onVideoRemoved: videoDirection=", media);
			handler.post(new SuspendCallTask(this, media));
		}
	}

	@Override
	public void onCallHealthChanged(MMtelSession session, int quality)
	{
		Log.log("VideoCallActivity: onCallHealthChanged: callHealth=", quality);

		// Health changes on any other session are only logged.
		if (isCurrentSession(session))
		{
			handler.post(new ShowDebugStatsTask(this));
		}
		else
		{
			Log.log("VideoCallActivity: onCallHealthChanged: wrong session: session=", session);
		}
	}

	@Override
	public void onCallPropertiesChanged()
	{
		// Every property change posts an UpdateViewsTask.
		handler.post(new UpdateViewsTask(this));
	}

	// the back key is swallowed until the call has terminated
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		if (keyCode == KeyEvent.KEYCODE_BACK && !terminated)
		{
			return true;
		}

		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event)
	{
		// The key-up of back is swallowed as well, so an active call's back press never reaches
		// the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK && !terminated)
		{
			return true;
		}

		return super.onKeyUp(keyCode, event);
	}

	@Override
	public void onVideoInSurfaceReady(VideoInSurfaceView view)
	{
		Log.log("VideoCallActivity: onVideoInSurfaceReady");

		// Both video-in views report ready: the one-at-a-time queue lets only one task create the call.
		ThreadManager.post(new ResumeCallStateTask(this), 1);
	}

	@Override
	public void onVideoInError(int error)
	{
		// Reports the camera as unavailable. If a session exists, its views are left without
		// calling removeVideo on the session.
		Log.log("VideoCallActivity: onVideoInError: errorId=", error);

		UIController.postMessage(this, getString(R.string.dialog_error), getString(R.string.video_call_fullscreen_camera_unavailable), true);

		if (currentSession != null)
		{
			removeVideo(false, false);
		}
	}

	@Override
	public void onVideoOutSurfaceReady(VideoOutView view)
	{
		// Posts a ShowActiveStateTask to ThreadManager with argument 0.
		ThreadManager.post(new ShowActiveStateTask(this), 0);
	}

	/**
	 * Two-way accepts need both the output surface and the mini camera surface; one-way accepts
	 * need only the output. If a surface is missing it returns with acceptVideoRequested still
	 * set, so a later surface callback can retry. A failure hangs up.
	 */
	final void acceptVideo()
	{
		boolean isVideoOutReady = videoOutView.isSurfaceReady();
		Log.log("VideoCallActivity: acceptVideo: acceptVideoTwoWay=", acceptVideoTwoWay, ", isVideoOutReady=", isVideoOutReady, ", videoInMiniReady=",
				videoInMiniView.isSurfaceReady());

		try
		{
			if (acceptVideoTwoWay)
			{
				if (!isVideoOutReady || !videoInMiniView.isSurfaceReady())
				{
					return;
				}
				acceptVideoRequested = false;

				Log.log(new Object[] { "VideoCallActivity: acceptVideo: acccept 2-way" });

				VideoOutput videoOut = videoOutView.getVideoOut();
				OrientationListener videoIn = videoInMiniView.getVideoIn();
				VoiceCallHandler.getInstance().acceptVideoOffer(currentSession, videoIn, videoOut);
			}
			else
			{
				if (!isVideoOutReady)
					return;
				acceptVideoRequested = false; // mark as accepting to avoid double click

				Log.log(new Object[] { "VideoCallActivity: acceptVideo: acccept 1-way" });

				VideoOutput videoOut = videoOutView.getVideoOut();
				VoiceCallHandler.getInstance().acceptVideoOffer(currentSession, null, videoOut);
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
			this.showFailureAndRelease(getString(R.string.video_call_fullscreen_failed));
		}
	}

	/**
	 * Posts the error message, then hangs up the current session. Any failure while hanging up is
	 * printed.
	 */
	private void showFailureAndRelease(String msg)
	{
		UIController.postMessage(this, getString(R.string.dialog_error), msg, true);
		try
		{
			VoiceCallHandler.getInstance().hangUpSession(currentSession);
		}
		catch (Throwable e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Sends the pending add-local-video offer once both surfaces are ready; otherwise it does
	 * nothing. If the offer fails, acceptOrRejectVideoOffer(true) handles the fallback.
	 */
	final void offerToAddLocalVideo()
	{
		boolean isVideoInReady = videoInMiniView.isSurfaceReady();
		boolean isVideoOutReady = videoOutView.isSurfaceReady();

		Log.log("VideoCallActivity: offerToAddLocalVideo: isVideoInReady=", isVideoInReady, ", isVideoOutReady=", isVideoOutReady);

		if (isVideoInReady && isVideoOutReady)
		{
			try
			{
				addLocalVideoPending = false;

				OrientationListener videoIn = videoInMiniView.getVideoIn();
				VideoOutput videoOut = videoOutView.getVideoOut();

				VoiceCallHandler.getInstance().offerVideo(videoIn, videoOut);
			}
			catch (Exception e)
			{
				Log.logStackTrace(e, new String[] { "VideoCallActivity: offerToAddLocalVideo: failed to offer video" });

				acceptOrRejectVideoOffer(true);
			}
		}
	}

	/**
	 * Sends the offer once the needed surfaces are ready. A failed two-way offer falls back to
	 * acceptOrRejectVideoOffer(true), a failed one-way offer to acceptOrRejectVideoOffer(false).
	 */
	final void offerVideo()
	{
		boolean isVideoOutReady = videoOutView.isSurfaceReady();
		Log.log(new Object[] { "VideoCallActivity: offerVideo" });
		if (twoWayOffer)
		{
			if (videoInMiniView.isSurfaceReady() && isVideoOutReady)
			{
				try
				{
					offerVideoRequested = false; // mark as performed to avoid double click
					Log.log(new Object[] { "VideoCallActivity: offerVideo: 2-way" });
					OrientationListener videoIn = videoInMiniView.getVideoIn();
					VideoOutput videoOut = videoOutView.getVideoOut();
					VoiceCallHandler.getInstance().offerVideo(videoIn, videoOut);
				}
				catch (Exception e)
				{
					Log.logStackTrace(e, new String[] { "VideoCallActivity: offerVideo: failed to offer video" });
					this.acceptOrRejectVideoOffer(true);
				}
			}
		}
		else if (videoInView.isSurfaceReady())
		{
			try
			{
				offerVideoRequested = false;
				Log.log(new Object[] { "VideoCallActivity: offerVideo: 1-way" });
				OrientationListener videoIn = videoInView.getVideoIn();
				VoiceCallHandler.getInstance().offerVideo(videoIn, null);
			}
			catch (Exception e)
			{
				Log.logStackTrace(e, new String[] { "VideoCallActivity: offerVideo: failed to offer video" });
				this.acceptOrRejectVideoOffer(false);
			}
		}
	}

	/**
	 * Accepts only a send-receive offer while the state is STATE_ACTIVE_OFFER_RECEIVED and accept
	 * is true. A rejection, any other state or an exception counts as failure and shows the
	 * could-not-establish UI, finishing after 2500 ms. For example, accept false in that state
	 * rejects and fails.
	 */
	private void acceptOrRejectVideoOffer(boolean accept)
	{
		boolean failed;

		try
		{
			if (currentSession.getState() == MMtelSession.STATE_ACTIVE_OFFER_RECEIVED)
			{
				if (currentSession.getVideoMediaType() == MMtelSession.MEDIA_SEND_RECEIVE && accept)
				{
					OrientationListener videoIn = videoInMiniView.getVideoIn();
					VideoOutput videoOut = videoOutView.getVideoOut();

					currentSession.acceptVideoOffer(videoIn, videoOut, terminateBackgroundCall);
					failed = false;
				}
				else
				{
					currentSession.rejectVideoOffer();
					failed = true;
				}
			}
			else
			{
				failed = true;
			}
		}
		catch (Throwable t)
		{
			t.printStackTrace();
			failed = true;
		}

		if (failed)
		{
			UIController.postMessage(this, getString(R.string.dialog_error), getString(R.string.video_call_fullscreen_failed), true);
			showVideoTerminatedUI(getString(R.string.video_call_fullscreen_could_not_establish), true, 2500L);
		}
	}

	final void createSession()
	{
		try
		{
			String myselfUri;

			// Without an explicit local identity, the controller's local user URI is used.
			if (localUri == null) {
				myselfUri = OblafenController.getInstance().getLocalUserUri();
			} else {
				myselfUri = localUri;
			}
			Log.log("VideoCallActivity: createSession: myselfUri=", myselfUri);

			if (DeviceQuirks.isWenuDevice())
			{
				createSessionRequested = false; // mark as performed to avoid double click
				currentSession = VoiceCallHandler.getInstance().createVideoSession(remoteUri, twoWayVideo, videoOnlyFlag, null, myselfUri);
				ContactHelper.touchContact(getContentResolver(), remoteContact);
				awaitingSessionConnect = true;
			}
			else
			{
				// Two-way calls feed the mini camera input and one-way calls the full-size one.
				// isWenuDevice devices pass null above.
				VideoInput videoLeg = twoWayVideo ? videoInMiniView.getVideoIn() : videoInView.getVideoIn();
				// The flag is cleared before the session is created, so a second ready callback
				// cannot create a second call.
				createSessionRequested = false;
				currentSession = VoiceCallHandler.getInstance().createVideoSession(remoteUri, twoWayVideo, videoOnlyFlag, videoLeg, myselfUri);
				ContactHelper.touchContact(getContentResolver(), remoteContact);
				awaitingSessionConnect = true;
			}
		}
		catch (Exception e)
		{
			Log.logStackTrace(e, new String[] { "VideoCallActivity: failed to create session" });
			UIController.postMessage(this, getString(R.string.dialog_error), getString(R.string.video_call_fullscreen_call_not_establish), true);
		}

		Log.log("VideoCallActivity: createSession: done voiceSession = ", currentSession);

		// Set even when creating the session failed.
		this.sessionCreated = true;
	}

	/**
	 * Accepts the ringing session once the surfaces are ready: a two-way accept needs output plus
	 * mini camera, a one-way accept needs output only. On isWenuDevice devices the mini surface is
	 * not required, matching initAcceptSession, which shows no mini camera there.
	 */
	final void acceptSession()
	{
		boolean isVideoOutReady = videoOutView.isSurfaceReady();

		Log.log("VideoCallActivity: acceptSession: isVideoInMiniReady=", videoInMiniView.isSurfaceReady(), ", isVideoOutReady=", isVideoOutReady);

		try
		{
			if (acceptSessionTwoWay)
			{
				if (!isVideoOutReady || !(videoInMiniView.isSurfaceReady() || DeviceQuirks.isWenuDevice()))
				{
					return;
				}

				acceptSessionRequested = false; // mark as performed to avoid double click

				Log.log(new Object[] { "VideoCallActivity: accept session video call" });

				VideoOutput videoOut = videoOutView.getVideoOut();
				OrientationListener videoIn = videoInMiniView.getVideoIn();
				VoiceCallHandler.getInstance().acceptInvitationSilently(true);
				currentSession.acceptVideoOffer(videoIn, videoOut, terminateBackgroundCall);
			}
			else
			{
				if (!isVideoOutReady)
					return;

				acceptSessionRequested = false; // mark as performed to avoid double click

				Log.log(new Object[] { "VideoCallActivity: accept session video share" });

				VideoOutput videoOut = videoOutView.getVideoOut();
				VoiceCallHandler.getInstance().acceptInvitationSilently(false);
				currentSession.acceptVideoOffer(null, videoOut, terminateBackgroundCall);
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
			this.showFailureAndRelease(getString(R.string.video_call_fullscreen_failed));
		}
	}

	/**
	 * Resumes the session once the views its media type needs are ready. The remote output is set
	 * on the session before resuming for every media type except send-only.
	 */
	final void unholdSession()
	{

		boolean isVideoOutReady = videoOutView.isSurfaceReady();
		boolean isVideoInReady = videoInView.isSurfaceReady();
		boolean isVideoInMiniReady = videoInMiniView.isSurfaceReady();
		Log.log("VideoCallActivity: unholdSession: isVideoOutReady=", isVideoOutReady, ", isVideoInReady=", isVideoInReady, ", isVideoInMiniReady=", isVideoInMiniReady);

		int videoMediaType = currentSession.getVideoMediaType();

		if (videoMediaType == MMtelSession.MEDIA_SEND_RECEIVE)
		{
			if (!isVideoOutReady || !isVideoInMiniReady)
			{
				return;
			}

			unholdRequested = false; // mark as performed to avoid double click
			Log.log(new Object[] { "VideoCallActivity: unhold session 2-way" });

			VideoOutput videoOut = videoOutView.getVideoOut();
			currentSession.setVideoOut(videoOut);
			VoiceCallHandler.getInstance().resumeSession(currentSession);
		}
		else if (videoMediaType == MMtelSession.MEDIA_SEND_ONLY)
		{
			if (!isVideoInReady)
				return;

			unholdRequested = false; // mark as performed to avoid double click

			Log.log(new Object[] { "VideoCallActivity: unhold session 1-way outgoing" });
			VoiceCallHandler.getInstance().resumeSession(currentSession);
		}
		else
		{
			if (!isVideoOutReady)
				return;

			unholdRequested = false; // mark as performed to avoid double click

			Log.log(new Object[] { "VideoCallActivity: unhold session 1-way incoming" });

			VideoOutput videoOut = videoOutView.getVideoOut();
			currentSession.setVideoOut(videoOut);
			VoiceCallHandler.getInstance().resumeSession(currentSession);
		}
	}

	/**
	 * Hands the output surface to an active created session and clears createPending. It also sets
	 * miniScale to 0.9, the start of the double-tap scale cycle.
	 */
	final void finalizeCreateSession()
	{
		boolean isVideoOutReady = videoOutView.isSurfaceReady();
		if (isVideoOutReady)
		{
			if (currentSession != null && currentSession.getState() == MMtelSession.STATE_ACTIVE)
			{
				createPending = false;

				Log.log(new Object[] { "VideoCallActivity: finalizeCreateSession: setVideoOut" });

				VideoOutput videoOut = videoOutView.getVideoOut();
				currentSession.setVideoOut(videoOut);

				miniScale = 0.9f;
			}
		}
	}

	@Override
	public void onVideoPlaybackReady()
	{
		Log.log(new Object[] { "VideoCallActivity: onVideoPlaybackReady" });

		playbackReady = true;

		// Posts speaker route 0 and then RefreshCallUiTask.
		handler.post(new SpeakerRouteTask(0, this));
		handler.post(new RefreshCallUiTask(this));
	}

	@Override
	public void onCameraReady()
	{
		Log.log(new Object[] { "VideoCallActivity: onCameraReady" });
		cameraReady = true;

		// The refresh re-enables the switch-camera button now that cameraReady is true.
		refreshState();
	}

	/**
	 * Replaces the current session with the incoming one, clears the mode flags and accepts it as
	 * a new session.
	 */
	void acceptIncomingCall(MMtelSession session, Contact contact)
	{
		this.currentSession = session;
		remoteUri = session.getRemoteURI();
		remoteContact = contact;

		resetVideoFlags();
		acceptSessionRequested = true;
		acceptSession();
	}

	void showSecondaryCallDialog(MMtelSession session)
	{
		Log.log(new Object[] { "VideoCallActivity: onIncomingSecondaryCall" });
		// When secondary calls are disabled, the incoming call is declined at once. Otherwise a
		// dialog with accept, optional voice-only and decline buttons is shown and the session id
		// is kept.
		if (BeamApp.getConfig().secondaryCallEnabled)
		{
			secondaryCallSessionId = session.getSessionId();

			Contact contact = ContactHelper.getContactByAndroidUri(getContentResolver(), new Uri(session.getRemoteURI(), session.getRemoteDisplayName()));

			SoundEffectController.playSoundNoVibrate(7);

			// Video wording and the voice-only button are used only when the incoming session
			// carries video.
			boolean showVideoWording = session.getVideoMediaType() != MMtelSession.MEDIA_NONE;

			AlertDialog.Builder builder = new AlertDialog.Builder(this);

			Button decline = new Button(this);
			decline.setOnClickListener(new EndCallClickListener(this));
			decline.setText(getString(R.string.incoming_voice_call_decline));

			Button accept = new Button(this);
			accept.setText(getString(R.string.incoming_voice_call_accept));
			accept.setOnClickListener(new AnswerCallClickListener(this, session, contact));

			Button audioOnly;
			if(showVideoWording)
			{
				audioOnly = new Button(this);
				audioOnly.setText(String.format(getString(R.string.incoming_voice_call_accept_voice_only), getString(R.string.hd_call_term_full_name)));
				audioOnly.setOnClickListener(new ResumeClickListener(this));
			}
			else
			{
				audioOnly = null;
			}

			LinearLayout view = new LinearLayout(this);
			view.setOrientation(LinearLayout.VERTICAL);
			view.addView(accept, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

			if (audioOnly != null)
			{
				view.addView(audioOnly, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			}

			view.addView(decline, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

			builder.setView(view);

			if(showVideoWording)
			{
				builder.setTitle(String.format
						(getString(R.string.video_call_fullscreen_secondary_video_call_title), getString(R.string.hd_video_call_term_full_name)));
				builder.setMessage(String.format
						(getString(R.string.video_call_fullscreen_secondary_video_call_msg), contact.displayName, getString(R.string.hd_video_call_term_full_name)));
			}
			else
			{
				builder.setTitle(getString(R.string.video_call_fullscreen_secondary_call_title));
				builder.setMessage(String.format(getString(R.string.video_call_fullscreen_secondary_call_msg), contact.displayName));
			}

			builder.setOnCancelListener(new CancelListener(this));

			secondaryCallDialog = builder.create();
			secondaryCallDialog.show();
		}
		else
		{
			VoiceCallHandler.getInstance().declineInvitation();
		}
	}

	/**
	 * Closes the second-call dialog and stops its sound, then always forgets the session id.
	 */
	final void dismissSecondaryCallDialog()
	{
		if (secondaryCallDialog != null)
		{
			secondaryCallDialog.dismiss();
			secondaryCallDialog = null;

			SoundEffectController.getInstance().stopSound(-100);
		}

		secondaryCallSessionId = null;
	}

	@Override
	public void onTelephonyStateChanged(int state)
	{
		Log.logDebug("VideoCallActivity: onTelephonyStateChanged: newState=", state);

		if (!isFinishing())
		{
			// In state 2, while the current call is live, a different ringing session posts an
			// AnswerCallTask. A cleanup task is posted for every change unless the screen is
			// finishing.
			if (state == 2 && currentSession != null && currentSession.getState() != MMtelSession.STATE_TERMINATED)
			{
				MMtelSession newSession = VoiceCallHandler.getInstance().getRingingSession();
				if (newSession != null && !VoiceCallHandler.getInstance().isSameSession(newSession, currentSession))
					handler.post(new AnswerCallTask(this, newSession));
			}

			handler.post(new ActivityCleanupTask(this));
		}
	}

	@Override
	public void onDragStateChanged(boolean dragging)
	{
	}

	@Override
	public ThemeWrapper.WindowType getWindowType()
	{
		return ThemeWrapper.WindowType.FULLSCREEN;
	}

	@Override
	public void onCallDiverted(String divertedFrom, String divertedTo, String reason)
	{
	}

	@Override
	public void onRemoteCallStateChanged()
	{
	}

	@Override
	public void onCallReplaced()
	{
	}

	@Override
	public void onSessionReceived(String service, String initiator, String fid)
	{
		try
		{
			Log.log("VideoCallActivity: onSessionReceived: sessionId= ", service, " initiator =", initiator, " featureTag =", fid);
			// Sessions with either medical feature tag are accepted automatically, and
			// ShowMedicalTextTask runs on the UI thread.
			if (fid.equals("application/medical1") || fid.equals("application/medical2"))
			{
				OblafenController.getInstance().getSessionService().acceptSession(service);
				runOnUiThread(new ShowMedicalTextTask(this));
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	@Override
	public void onSessionStateChanged(String sessionId, int state)
	{
		try
		{
			Log.log("VideoCallActivity: onSessionStateChanged: sessionId= ", sessionId, " state =", state);
			// Only the monitored session counts. In state 3, a session this user originated starts
			// one poll task, 100 ms later and then every 5000 ms. State 4 cancels it.
			if (sessionId.equals(monitoredSessionId))
			{
				if (state == 3)
				{
					SessionInfo info = OblafenController.getInstance().getSessionService().getSessionInfo(sessionId);
					String myUri = OblafenController.getInstance().getLocalUserUri();
					if (info.originatorUri.equals(myUri) && (sessionPollTask == null))
					{
						sessionPollTask = new DemoMedicalDataTask(this, monitoredSessionId);
						TaskScheduler.getInstance().schedule(sessionPollTask, 100L, 5000L);
					}
				}
				else if (state == 4 && sessionPollTask != null)
				{
					sessionPollTask.cancel();
					sessionPollTask = null;
				}
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	@Override
	public void onSessionDataReceived(String sessionId, String featureTag, byte[] data)
	{
		// The received bytes go to ShowSessionDataTask on the UI thread.
		runOnUiThread(new ShowSessionDataTask(this, sessionId, data));
	}

	@Override
	public void onSessionBigDataReceived(String featureTag, String developerData, String sessionId)
	{
	}

	@Override
	public void onContactPickerResult(int resultCode, Bundle args)
	{
		Log.logDebug("VideoCallActivity: onActivityResult: resultCode =", resultCode);
		// On RESULT_OK, the current call is forwarded to the first picked contact. An empty list
		// or a null session does nothing.
		if (resultCode == RESULT_OK)
		{
			try
			{
				ArrayList contacts = args.getParcelableArrayList("EXTRA_CONTACT_PICKER_RESULT");
				if (contacts != null && contacts.size() > 0)
				{
					final Uri contactUri = (Uri) contacts.get(0);

					if (currentSession != null)
					{
						String sessionId = currentSession.getSessionId();
						VoiceCallHandler.getCallManager().forwardCall(sessionId, contactUri.getUri());
					}
				}
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
	}

	/**
	 * Offers a single "Show statistics" option preset from preferences. PreferenceChoiceListener
	 * handles the change.
	 */
	private void showDebugOptionsDialog() {
		boolean showStats = BeamPreferenceController.isVideoCallInfoShown(this);

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("Video");
		builder.setMultiChoiceItems(new String[] { "Show statistics" }, new boolean[] { showStats }, new PreferenceChoiceListener(this));
		builder.setPositiveButton(R.string.dialog_ok, new DismissDialogListener(this));
		builder.setNegativeButton(R.string.dialog_cancel, new DismissDialogListener2(this));

		builder.create().show();
	}

}
