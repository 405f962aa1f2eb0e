/*
 * Runs the in-call voice screen: it starts or adopts a call session, shows its state, and offers
 * mute, hold, speaker, keypad, sharing, chat, merge and transfer actions. The static launchers
 * build an intent carrying a remote URI and an action code; for the enterprise variant they hand
 * off to DialerActivity instead, and with VoWiFi some numbers are placed directly as CS calls.
 * onCreate picks or creates the session from the action code. Session listener callbacks,
 * capability and buddy updates post runnables to the handler, and these lead back to
 * refreshCallState, which redraws the screen from the session state. A proximity sensor,
 * registered between onStart and onStop or onUserLeaveHint, toggles a black overlay window.
 */
package com.meldevo.beam;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.ToneGenerator;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.support.v4.app.FragmentTransaction;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.meldevo.beam.app.BeamApp;
import com.meldevo.beam.app.CustomerVariations;
import com.meldevo.beam.capability.CapabilityHelper;
import com.meldevo.beam.views.BeamDialog;
import com.meldevo.beam.views.FileTransferController;
import com.meldevo.beam.views.FileTransferController.FileTransferView;
import com.meldevo.beam.views.FileTransferController.FileTransferViewFactory;
import com.meldevo.beam.views.FileTransferViewBar;
import com.meldevo.beam.views.RepeatAnimationListener;
import com.meldevo.oblafen.settings.PreferencesController;
import com.meldevo.portal.android.OblafenFragmentActivity;
import com.meldevo.portal.android.views.AnimationListenerHideWhenOver;
import com.meldevo.portal.controllers.Contact;
import com.meldevo.portal.controllers.ContactHelper;
import com.meldevo.portal.controllers.ControllerStateException;
import com.meldevo.portal.controllers.IntCallback;
import com.meldevo.portal.controllers.OblafenController;
import com.meldevo.portal.controllers.PortalErrorException;
import com.meldevo.portal.controllers.PortalFailureException;
import com.meldevo.portal.controllers.UIController;
import com.meldevo.portal.controllers.VoiceCallHandler;
import com.meldevo.portal.controllers.WifiSignalStrengthManager;
import com.meldevo.tool.ImageDiskLoader;
import com.meldevo.utils.Log;
import com.meldevo.utils.ViewUtils;
import com.meldevo.utils.NetworkMode;
import com.meldevo.utils.StyleHelper;
import com.meldevo.utils.TaskScheduler;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import oblafen.OblafenException;
import oblafen.Uri;
import oblafen.buddylist.Buddy;
import oblafen.config.AppSettings;
import oblafen.device.DeviceQuirks;
import oblafen.ft2.FileTransferInfo;
import oblafen.mmtel.CallAlreadyActiveException;
import oblafen.mmtel.MMtelSession;
import oblafen.mmtel.MMtelSessionListener;
import oblafen.telephony.TelephonyService;

/**
 * Acts as the proximity sensor listener, the click, long-click and touch handler for its own
 * buttons, the view factory for its FileTransferController, the Wi-Fi signal callback and the
 * session listener. Nearly all state lives in voiceSession, remoteUri and contact, and
 * refreshCallsInfo and makeMerge replace these during a call.
 */
public class DialerInCallActivity extends OblafenFragmentActivity implements SensorEventListener,
		View.OnClickListener, View.OnLongClickListener, View.OnTouchListener,
		FileTransferController.FileTransferViewFactory,
		IntCallback,
		MMtelSessionListener {

	private static final String TAG = DialerInCallActivity.class.getSimpleName();

	// response codes after which a VoWiFi call falls back to a CS call
	private static int[] csFallbackResponseCodes = new int[]{
			403,
			408,
			487,
			500,
			503,
			504,
			603,
	};

	/**
	 * Checks the call can be made before any intent exists, so a thrown exception reaches the
	 * caller and nothing starts. The controller must be connected for every action, but only
	 * action 1 (a new outgoing call) is also checked by VoiceCallHandler.checkCanMakeCall for the
	 * remote URI.
	 */
	private static Intent prepareIntent(Context context, String remoteUri, int action) throws PortalErrorException, CallAlreadyActiveException {
		OblafenController.requireConnected();

		if (action == 1) {
			VoiceCallHandler.getInstance().checkCanMakeCall(remoteUri);
		}

		return createIntent(context, remoteUri, action);
	}

	/**
	 * Builds the intent without checks. launchCall and launchCallWithAlarm pass a null URI and
	 * action 0, which onCreate reads as "show the current foreground session" and finishes early
	 * when there is none.
	 */
	public static Intent createIntent(Context context, String remoteUri, int action) {
		Intent intent = new Intent(context, DialerInCallActivity.class);
		intent.putExtra("EXTRA_REMOTE_URI", remoteUri);
		intent.putExtra("EXTRA_ACTION", action);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

		return intent;
	}

	public static void launchCall(Context context) {
		if (CustomerVariations.isEnterpriseVariant(BeamApp.getConfig())) {
			DialerActivity.launch(context, false);
		} else {
			Intent intent = createIntent(context, null, 0);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			context.startActivity(intent);
		}
	}

	/**
	 * With airplane mode on, the start is deferred instead of run now: the intent is wrapped in a
	 * one-shot PendingIntent and fired by an RTC_WAKEUP alarm 200 ms after the current time.
	 * NEW_TASK is added because the alarm starts the activity from outside any calling activity
	 * task.
	 */
	public static void launchCallWithAlarm(Context context, boolean isAirplaneModeOn) {
		if (CustomerVariations.isEnterpriseVariant(BeamApp.getConfig())) {
			DialerActivity.launch(context, isAirplaneModeOn);
		} else {
			Intent intent = createIntent(context, null, 0);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

			if (isAirplaneModeOn) {
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				PendingIntent startCall = PendingIntent.getActivity
						(
								context, -1,
								intent, PendingIntent.FLAG_ONE_SHOT
						);

				long waitForAirPlaneOffToWakeModem = 200L;
				AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
				alarmManager.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + waitForAirPlaneOffToWakeModem, startCall);
			} else {
				context.startActivity(intent);
			}
		}
	}

	/**
	 * Chooses between a VoIP call and a direct CS call. Example: with settings.voWifiEnabled true
	 * and a number that TimeFormatter reports as restricted to CS or as an emergency number,
	 * placeCsCallDirectly runs and makeVoipCall becomes false, so no activity starts. With null
	 * settings or VoWiFi off, the VoIP path always runs, and exceptions from prepareIntent reach
	 * the caller.
	 */
	public static void show(Context context, String remoteUri, int action) throws PortalErrorException, CallAlreadyActiveException {
		if (CustomerVariations.isEnterpriseVariant(BeamApp.getConfig())) {
			DialerActivity.launchWithCall(context, remoteUri, action);
		} else {
			boolean makeVoipCall = true;

			Uri originalUri = new Uri(remoteUri);
			String remoteNumber = originalUri.getUsername();
			AppSettings settings = BeamApp.getConfig();

			if (null != settings && settings.voWifiEnabled) {
				if (TimeFormatter.isRestrictedToCs(remoteNumber)) {
					TimeFormatter.placeCsCallDirectly(context, originalUri);
					makeVoipCall = false;
				} else if (TimeFormatter.isEmergencyNumber(remoteNumber)) {
					TimeFormatter.placeCsCallDirectly(context, originalUri);
					makeVoipCall = false;
				}
			}
			if (makeVoipCall) {
				Log.logDebug("DialerInCallActivity: show : action=", action);

				Intent intent = prepareIntent(context, remoteUri, action);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				context.startActivity(intent);
			}
		}
	}

	/**
	 * Starts a new outgoing call (action 1) and adds a subject extra, which onCreate reads and
	 * passes to startCall.
	 */
	public static void launchWithSubject(
			Context context,
			String remoteUri,
			String defaultSubject
	)
	throws PortalErrorException, CallAlreadyActiveException
	{
		if (CustomerVariations.isEnterpriseVariant(BeamApp.getConfig())) {
			DialerActivity.launchWithCall(context, remoteUri, 1);
		} else {
			Intent intent = prepareIntent(context, remoteUri, 1);

			intent.putExtra("EXTRA_CALL_SUBJECT", defaultSubject);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			context.startActivity(intent);
		}
	}

	/**
	 * Same as launchWithSubject without a subject, but sets EXTRA_IS_SMART_CALL, which onCreate
	 * passes to startCall as isSmartCall.
	 */
	@Deprecated
	public static void launchSmartCall(Context context, String remoteUri)
			throws PortalErrorException, CallAlreadyActiveException {
		if (CustomerVariations.isEnterpriseVariant(BeamApp.getConfig())) {
			DialerActivity.launchWithCall(context, remoteUri, 1);
		} else {
			Intent intent = prepareIntent(context, remoteUri, 1);
			intent.putExtra("EXTRA_IS_SMART_CALL", true);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			context.startActivity(intent);
		}
	}

	/**
	 * Adds NEW_TASK so the screen can be started from a context that is not an activity.
	 */
	public static void launchNewTask(Context context, String remoteUri, int action)
			throws PortalErrorException, CallAlreadyActiveException
	{
		if (CustomerVariations.isEnterpriseVariant(BeamApp.getConfig())) {
			DialerActivity.launchWithCall(context, remoteUri, action);
		} else {
			Intent intent = prepareIntent(context, remoteUri, action);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
		}
	}

	/**
	 * Turns an external VOICE_CALL intent that carries a phone_number extra into an outgoing call
	 * intent. The number is formatted to a SIP URI and its service caps are loaded. Only if cap
	 * 36864 is present is the activity's intent replaced via setIntent with a prepared action-1
	 * intent. onCreate calls this before it reads getIntent, so that read sees the replacement.
	 * Any failure, including prepareIntent throwing, is swallowed and the original intent stays in
	 * place.
	 */
	private void handleIntent(DialerInCallActivity context, Intent intent) {
		try {
			String action = intent.getAction();
			if ("com.meldevo.beam.VOICE_CALL".equals(action)) {
				String phoneNumber = intent.getStringExtra("phone_number");
				Log.log("DialerInCallActivity: handleIntent: phoneNumber =", phoneNumber);
				if (!TextUtils.isEmpty(phoneNumber)) {
					String remoteUri = ContactHelper.formatToSipUri(phoneNumber);
					Log.log("DialerInCallActivity: handleIntent: remoteUri =", remoteUri);
					Uri uri = new Uri(remoteUri);
					ContactHelper.loadServiceCaps(uri);

					boolean hasVoiceCap = uri.hasServiceCap(36864);
					if (hasVoiceCap) {
						Intent newIntent = prepareIntent(context, remoteUri, 1);
						intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						context.setIntent(newIntent);
					}
				}
			}
		} catch (Throwable t) {
			t.printStackTrace();
		}

	}

	/**
	 * Remote party of the current foreground session. It is set to null for conference calls, and
	 * refreshCallsInfo replaces it when the foreground session changes.
	 */
	String remoteUri;
	Timer timer;
	/**
	 * Per-second duration task on the shared TaskScheduler timer. Before a new one is made, the
	 * old one is cancelled, so at most one ticks.
	 */
	CallTimerTask callTimerTask;
	TextView callDuration;
	/**
	 * Result cached by getFormattedUri. refreshCallsInfo clears it whenever remoteUri changes, so
	 * the next call recomputes it.
	 */
	private String cachedFormattedUri;
	private String lastTimerText = "";

	private Contact contact;
	private Contact contactSecondary;
	private MMtelSession voiceSession;
	private ToneGenerator toneGenerator;

	private View blackOverlay = null;
	private ImageView contactAvatar;
	private TextView contactName;
	private TextView contactNameSecondary;
	private View secondaryHoldButton;
	private TextView noAnswerText;
	/**
	 * Set by refreshSecondaryCallArea when a background call exists. animateKeypad reads it to
	 * decide whether the secondary call bar slides along with the keypad.
	 */
	private boolean isSecondaryCallVisible;
	private TextView callHeaderText;
	private ImageView hdCallAnimationImage;
	private View hdCallAnimationArea;
	private ImageView muteButton;
	private ImageView holdButton;
	private ImageView speakerButton;
	private View chatButton;
	private View videoButton;
	private ImageView endCallButton;
	private ImageView keypadButton;
	/**
	 * Launch action code: 1 creates an outgoing call, 2 adopts a foreground session if one exists,
	 * 3 also passes the video offer type in onStart, and other values require an existing
	 * foreground session. onCreate resets it to 0 once action 2 has adopted a session.
	 */
	private int action;
	/**
	 * Set when onCreate or startCall finish before setup completes. onResume, onStart and onStop
	 * check it so that they skip work on fields that may never have been initialised.
	 */
	private boolean finishedEarly;
	private int videoOfferType;
	private View fileTransferButton;
	/**
	 * Index order is set in setupKeypadButtons: 0 to 9 are the digits, 10 is '#' and 11 is '*'.
	 */
	private final Button[] keypadButtons = new Button[12];
	/**
	 * Set on the call-ended path of showStateTerminated so that the screen finishes the next time
	 * it stops, instead of lingering in the back stack.
	 */
	boolean finishOnStop;
	/**
	 * Result of the last proximity reading. toggleKeypadOverlayState maps true to showing the
	 * black overlay.
	 */
	private boolean isProximityNear;
	private View noAnswerArea;
	ImageView keypadTopBarBackground;
	private Button callTransferButton;
	private View cameraShareButton;
	private View cameraShareSeparator;
	private View imageShareButton;
	private View locationShareButton;
	private View imageShareSeparator;
	private View chatSeparator;
	private View onHoldArea;
	private FileTransferController fileTransferController;
	private LinearLayout fileTransferBar;
	private WifiSignalStrengthManager wifiSignalStrengthManager;
	private boolean callStarted;
	private TextView keypadTopText;
	/**
	 * Digits typed on the in-call keypad and shown in keypadTopText. Nothing in this screen clears
	 * it, so it only grows while the activity lives.
	 */
	private final StringBuilder dialedDigits = new StringBuilder(20);
	/**
	 * Set by a long press on key 0. The click that follows the long press is consumed, so the key
	 * yields '+' rather than '+0'.
	 */
	private boolean plusEntered;
	/**
	 * URI object whose service caps, loaded by ContactHelper.loadServiceCaps, drive every
	 * capability check in refreshCallState and showStateTerminated.
	 */
	private Uri formattedRemoteUri;
	private PowerManager.WakeLock wakeLock;
	/**
	 * Maximum range of the proximity sensor. onSensorChanged uses it to recognise the far reading
	 * of sensors whose far value is small.
	 */
	private float sensorMaxRange;
	private Handler uiHandler;
	private ImageDiskLoader imageDiskLoader;

	/**
	 * Order matters here. handleIntent may replace the intent before it is read. The session and
	 * contact are chosen from the action code before getFormattedUri, the FileTransferController
	 * and formattedRemoteUri are built from remoteUri. All views are bound last, because onStart
	 * and onResume use them.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		Log.log(new Object[]{"DialerInCallActivity: onCreate"});

		super.onCreate(savedInstanceState);

		// Created here, on the UI thread, so that runnables posted through it update views on that
		// thread.
		this.uiHandler = new Handler();
		this.imageDiskLoader = ImageDiskLoader.getInstance(this,
				IncomingVoiceCallFragment.class.getSimpleName(),
				400);
		this.setContentView(R.layout.dialer_incall);
		handleIntent(this, this.getIntent());

		this.wifiSignalStrengthManager = new WifiSignalStrengthManager();

		// These flags let the call screen appear over the lock screen and dismiss a keyguard, and
		// make the window ignore cheek presses.
		WindowManager.LayoutParams wlp = this.getWindow().getAttributes();
		wlp.flags |= WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
				| WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
				| WindowManager.LayoutParams.FLAG_IGNORE_CHEEK_PRESSES;

		this.getWindow().setAttributes(wlp);

		Intent intent = this.getIntent();
		this.remoteUri = intent.getStringExtra("EXTRA_REMOTE_URI");

		this.action = intent.getIntExtra("EXTRA_ACTION", 0);

		this.fileTransferBar = ((LinearLayout)this.findViewById(R.id.overlay_image_share_bar));

		this.onHoldArea = this.findViewById(R.id.dialer_call_on_hold_area);
		// A new outgoing call needs a URI. Without one, the screen posts an error, marks itself
		// finishedEarly and returns before any view is bound.
		if (this.action == 1) {
			if (this.remoteUri == null) {
				this.finishedEarly = true;
				Log.log(new Object[]{"DialerInCallActivity: onCreate: remoteUri is null!"});
				UIController.postPendingTask("Invalid URI", false, false);
				this.finish();
				return;
			}

			this.contact = ContactHelper.getContactByAndroidUri(this.getContentResolver(), new Uri(this.remoteUri));

			// Runs before startCall, so the new call starts with the speaker off. setSpeakerOff
			// leaves the mode alone while another call exists.
			this.setSpeakerOff();

			String subject = intent.getStringExtra("EXTRA_CALL_SUBJECT");
			boolean isSmartCall = intent.getBooleanExtra("EXTRA_IS_SMART_CALL", false);
			this.startCall(this.remoteUri, subject, isSmartCall);
		} else if (this.action == 2) {
			this.contact = ContactHelper.getContactByAndroidUri(this.getContentResolver(), new Uri(this.remoteUri));
			if (VoiceCallHandler.getInstance().hasForegroundSession()) {
				this.voiceSession = VoiceCallHandler.getInstance().getForegroundSession();
				if (this.voiceSession != null) {
					this.action = 0;
					this.remoteUri = this.voiceSession.getRemoteURI();
					this.contact = ContactHelper.getContactByAndroidUri(this.getContentResolver(), new Uri(this.remoteUri, this.voiceSession.getRemoteDisplayName()));
				}
			}
		} else {
			// Any other action, 0 or 3, only shows an existing call. Without a foreground session
			// the screen finishes at once.
			this.voiceSession = VoiceCallHandler.getInstance().getForegroundSession();
			if (this.voiceSession == null) {
				this.finishedEarly = true;
				this.finish();
				return;
			}

			// A conference has no single remote party, so remoteUri and contact are cleared.
			// updateContactDisplay shows the conference title instead of a contact.
			if (VoiceCallHandler.getCallManager().isConferenceCall(this.voiceSession.getSessionId())) {
				Log.log("DialerInCallActivity: onCreate: conferenceCall", this.remoteUri);
				this.remoteUri = null;
				this.contact = null;
			} else {
				this.remoteUri = this.voiceSession.getRemoteURI();
				this.contact = ContactHelper.getContactByAndroidUri(this.getContentResolver(), new Uri(this.remoteUri, this.voiceSession.getRemoteDisplayName()));
				Log.log("DialerInCallActivity: onCreate: foregroundCall=", this.remoteUri);
				MMtelSession backgroundCall = VoiceCallHandler.getInstance().getBackgroundSession();
				if (backgroundCall == null) {
					Log.log(new Object[]{"DialerInCallActivity: onCreate: backgroundCall=null"});
				} else {
					Log.log("DialerInCallActivity: onCreate: backgroundCall=", backgroundCall.getRemoteURI());
					this.contactSecondary = ContactHelper.getContactByAndroidUri(this.getContentResolver(), new Uri(backgroundCall.getRemoteURI(), backgroundCall.getRemoteDisplayName()));
				}
			}
		}

		Log.log("DialerInCallActivity: onCreate: remoteUri=", this.remoteUri);
		Log.log("DialerInCallActivity: onCreate: contact=", this.contact);
		Log.log("DialerInCallActivity: onCreate: contactSecondary=", this.contactSecondary);

		String formattedUri = this.getFormattedUri();
		Log.log("DialerInCallActivity: onCreate: formattedUri=", formattedUri);
		// The controller starts detached. It receives lifecycle calls from onStart, onResume and
		// onStop, and builds its views through makeNewFileTransferView.
		this.fileTransferController = new FileTransferController(this.getFormattedUri(), new Handler(), this);
		this.fileTransferController.markDetached();

		this.formattedRemoteUri = new Uri(formattedUri);
		// The video offer type is kept only for action 3, and onStart hands it to
		// UIController.notifyMMtelSession.
		if (this.action == 3) {
			this.videoOfferType = intent.getIntExtra("EXTRA_VIDEO_OFFER_TYPE", 0);
		}

		this.contactAvatar = ((ImageView)this.findViewById(R.id.contact_avatar));
		this.contactName = ((TextView)this.findViewById(R.id.contact_name));
		this.contactNameSecondary = ((TextView)this.findViewById(R.id.contact_name_secondary));
		this.secondaryHoldButton = this.findViewById(R.id.dialer_secondary_hold_button);
		this.secondaryHoldButton.setOnClickListener(this);

		this.callDuration = ((TextView)this.findViewById(R.id.dialer_call_duration));
		this.callHeaderText = ((TextView)this.findViewById(R.id.dialer_call_header_text));
		this.hdCallAnimationImage = ((ImageView)this.findViewById(R.id.hd_call_animation_image));
		this.hdCallAnimationArea = this.findViewById(R.id.hd_call_animation_image_area);

		this.cameraShareButton = this.findViewById(R.id.dialer_camera_share_button);
		this.cameraShareButton.setOnClickListener(this);

		this.cameraShareSeparator = this.findViewById(R.id.dialer_camera_share_sep);
		this.imageShareButton = this.findViewById(R.id.dialer_image_share_button);
		this.imageShareButton.setOnClickListener(this);

		this.locationShareButton = this.findViewById(R.id.dialer_location_share_button);
		this.locationShareButton.setOnClickListener(this);

		this.imageShareSeparator = this.findViewById(R.id.dialer_image_share_sep);
		this.chatSeparator = this.findViewById(R.id.dialer_expand_chat_sep);
		this.callTransferButton = ((Button)this.findViewById(R.id.dialer_call_transfer_btn));
		this.callTransferButton.setOnClickListener(this);
		// This is only the initial state. refreshCallState hides the transfer button again and
		// re-shows it only while the call is active.
		if (CustomerVariations.supportsCallTransfer(BeamApp.getConfig())) {
			this.callTransferButton.setVisibility(View.VISIBLE);
		} else {
			this.callTransferButton.setVisibility(View.GONE);
		}

		Log.log("DialerInCallActivity: isWifiCalling = ", TimeFormatter.isWiFiCallingActive());

		if (TimeFormatter.isWiFiCallingActive()) {
			this.hdCallAnimationImage.setVisibility(View.VISIBLE);
		} else {
			this.hdCallAnimationImage.setVisibility(View.GONE);
		}

		this.muteButton = ((ImageView)this.findViewById(R.id.dialer_mute_button));
		this.muteButton.setOnClickListener(this);
		this.holdButton = ((ImageView)this.findViewById(R.id.dialer_hold_button));
		this.holdButton.setOnClickListener(this);

		// A hidden hold button is also disabled, so it stays inert even if another path makes it
		// visible.
		if (BeamApp.getConfig().holdButtonHidden) {
			this.holdButton.setVisibility(View.GONE);
			this.updateContactDisplayHold(this.holdButton, false);
		} else {
			this.updateContactDisplayHold(this.holdButton, true);
		}

		this.speakerButton = ((ImageView)this.findViewById(R.id.dialer_speaker_button));
		this.speakerButton.setOnClickListener(this);
		this.fileTransferButton = this.findViewById(R.id.dialer_file_transfer_button);
		this.fileTransferButton.setOnClickListener(this);

		if (BeamApp.getConfig().fileTransferButtonHidden) {
			this.fileTransferButton.setVisibility(View.GONE);
			this.findViewById(R.id.dialer_file_transfer_sep).setVisibility(View.GONE);
		}

		this.chatButton = this.findViewById(R.id.dialer_expand_chat_button);
		this.chatButton.setOnClickListener(this);
		this.videoButton = this.findViewById(R.id.dialer_expand_video_button);
		this.videoButton.setOnClickListener(this);
		this.endCallButton = ((ImageView)this.findViewById(R.id.dialer_end_call_button));
		this.endCallButton.setOnClickListener(this);
		this.keypadButton = ((ImageView)this.findViewById(R.id.dialer_show_keypad_button));
		this.keypadButton.setOnClickListener(this);
		this.findViewById(R.id.dialar_incall_hiden_keypad).setOnClickListener(this);
		this.findViewById(R.id.search_home_button).setOnClickListener(this);

		this.keypadTopText = ((TextView)this.findViewById(R.id.keypad_top_text));
		this.keypadTopText.setText("");

		this.keypadTopBarBackground = ((ImageView)this.findViewById(R.id.keypad_top_bar_bg));
		this.findViewById(R.id.dialer_call_no_answer_send_video).setOnClickListener(this);
		this.findViewById(R.id.dialer_call_no_answer_send_audio).setOnClickListener(this);
		this.findViewById(R.id.dialer_call_no_answer_send_note).setOnClickListener(this);
		this.noAnswerArea = this.findViewById(R.id.dialer_call_no_answer_area);
		this.noAnswerArea.setVisibility(View.GONE);
		this.findViewById(R.id.close_no_answer).setOnClickListener(this);
		this.noAnswerText = ((TextView)this.findViewById(R.id.dialer_call_no_answer_text));

		this.findViewById(R.id.merge_btn).setOnClickListener(this);
		this.setupKeypadButtons();
		// Colours everything after the first colon of the call-type label green. Example: "Type:
		// Mobile" has its colon at index 4, so the span covers indices 5 to 12. With no colon,
		// indexOf returns -1, the start becomes 0 and the whole label is coloured.
		SpannableStringBuilder ssb = new SpannableStringBuilder(this.getString(R.string.dialer_incall_call_type_mobile));
		int colonTextIndex = ssb.toString().indexOf(":") + 1;
		int allTextLength = ssb.toString().length();
		ssb.setSpan(new ForegroundColorSpan(this.getResources().getColor(R.color.green)), colonTextIndex, allTextLength, Spanned.SPAN_INCLUSIVE_INCLUSIVE);

		((TextView)this.findViewById(R.id.dialer_phone_type_secondary)).setText(ssb);
		this.findViewById(R.id.dialer_call_no_answer_area).setOnClickListener(this);

		AppSettings config = BeamApp.getConfig();
		if (null != config) {
			if (BeamApp.getConfig().videoCallButtonHidden) {
				this.findViewById(R.id.dialer_expand_video_button).setVisibility(View.GONE);
				this.findViewById(R.id.dialer_expand_video_sep).setVisibility(View.GONE);
			}

			if (config.topTabBarHidden) {
				this.findViewById(R.id.top_tab_bar).setVisibility(View.GONE);
			}

		}
		// Opens the enriched in-call screen when the remote URI offers the call composer service
		// and there is a session that has not terminated. onResume repeats the same check each
		// time the screen returns.
		if ((CapabilityHelper.hasService(remoteUri, "+g.3gpp.iari-ref=\"urn%3Aurn-7%3A3gpp-application.ims.iari.rcs.ext.callcomposer-1\""))
				&& (voiceSession != null)
				&& (voiceSession.getState() != MMtelSession.STATE_TERMINATED)) {
			EnrichedIncallActivity.show(getContext(), NetworkMode.MODE_PS);
		}
	}

	/**
	 * Handles three request codes. The branch that reads EXTRA_CONTACT_PICKER_RESULT forwards the
	 * current call to the first picked contact. The branch that reads EXTRA_SELECTED_LINE_URI
	 * forwards it to that line. The recordAudioPath branch sends the recorded note to the remote
	 * username and finishes the screen whatever the result. Forwarding needs a session, and all
	 * failures are swallowed.
	 */
	@Override
	protected void onActivityResult(int requestCode, int responseCode, Intent data) {
		try {
			if (requestCode == 9901) {
				if (responseCode == RESULT_OK) {
					ArrayList<Uri> contactUriList = data.getParcelableArrayListExtra("EXTRA_CONTACT_PICKER_RESULT");
					if (contactUriList != null && contactUriList.size() > 0) {
						Uri destination = contactUriList.get(0);
						if (this.voiceSession != null) {
							String sessionId = this.voiceSession.getSessionId();
							VoiceCallHandler.getCallManager().forwardCall(sessionId, destination.getUri());
						}
					}
				}
			} else if (requestCode == 9903) {
				if ((responseCode == RESULT_OK) && (data != null)) {
					String selectUri = data.getStringExtra("EXTRA_SELECTED_LINE_URI");
					Log.logDebug("DialerInCallActivity: onActivityResult: selectUri=", selectUri);
					if ((selectUri != null) && (voiceSession != null)) {
						String sessionId = voiceSession.getSessionId();
						VoiceCallHandler.getCallManager().forwardCall(sessionId, selectUri);
					}
				}
			} else if (requestCode == 1) {
				if (responseCode == RESULT_OK) {
					String voiceNotePath = data.getStringExtra("recordAudioPath");
					OblafenController.getInstance().getCallPlusService().sendVoiceNote
							(new Uri(remoteUri).getUsername(), voiceNotePath);
				}
				this.finish();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Every key gets the click listener, which appends the digit, and the touch listener, which
	 * plays and sends DTMF. Only key 0 gets a long-click listener, for '+'.
	 */
	private void setupKeypadButtons() {
		this.keypadButtons[0] = ((Button)this.findViewById(R.id.keypad_key0));
		this.keypadButtons[1] = ((Button)this.findViewById(R.id.keypad_key1));
		this.keypadButtons[2] = ((Button)this.findViewById(R.id.keypad_key2));
		this.keypadButtons[3] = ((Button)this.findViewById(R.id.keypad_key3));
		this.keypadButtons[4] = ((Button)this.findViewById(R.id.keypad_key4));
		this.keypadButtons[5] = ((Button)this.findViewById(R.id.keypad_key5));
		this.keypadButtons[6] = ((Button)this.findViewById(R.id.keypad_key6));
		this.keypadButtons[7] = ((Button)this.findViewById(R.id.keypad_key7));
		this.keypadButtons[8] = ((Button)this.findViewById(R.id.keypad_key8));
		this.keypadButtons[9] = ((Button)this.findViewById(R.id.keypad_key9));
		this.keypadButtons[10] = ((Button)this.findViewById(R.id.keypad_key_p));
		this.keypadButtons[11] = ((Button)this.findViewById(R.id.keypad_key_star));
		Button[] numberButtons = this.keypadButtons;
		int len = numberButtons.length;

		int i;
		for (i = 0; i < len; ++i) {
			Button numberButton = numberButtons[i];
			numberButton.setOnClickListener(this);
			numberButton.setOnTouchListener(this);
		}

		this.keypadButtons[0].setOnLongClickListener(this);
	}

	/**
	 * Looks for a buddy whose URI equals the formatted remote URI. At the first match it posts one
	 * call-state reset and stops, so duplicates in the array do not queue extra resets.
	 */
	@Override
	public void onBuddiesUpdated(Buddy[] buddies) {
		Log.log(new Object[]{"DialerInCallActivity: onBuddiesModified"});
		Buddy[] buddyArray = buddies;
		int len = buddies.length;

		for (int i = 0; i < len; ++i) {
			Buddy buddy = buddyArray[i];
			String formattedUri = this.getFormattedUri();
			if (formattedUri != null && formattedUri.equals(buddy.getUri())) {
				this.handler.post(new ResetCallStateRunnable(this));
				break;
			}
		}

	}

	@Override
	public void accept(int result) {
		if (result < WifiSignalStrengthManager.poorSignal && result != WifiSignalStrengthManager.unknownSignal) {
		}
	}

	/**
	 * Skipped when finishedEarly, because the controller and views may not exist then. Caps are
	 * reloaded before refreshCallState reads them. If the session became active less than 1000 ms
	 * ago, another redraw is posted 600 ms later. Example: active at t and resumed at t+300 gives
	 * busyTime 300, so the redraw runs at about t+900.
	 */
	@Override
	public void onResume() {
		super.onResume();

		if (!this.finishedEarly) {
			this.fileTransferController.onResume();
			this.refreshCapabilities();
			this.refreshCallState();
			this.toggleKeypadOverlayState();
			if ((CapabilityHelper.hasService(remoteUri, "+g.3gpp.iari-ref=\"urn%3Aurn-7%3A3gpp-application.ims.iari.rcs.ext.callcomposer-1\""))
					&& (voiceSession != null)
					&& (voiceSession.getState() != MMtelSession.STATE_TERMINATED)) {
				EnrichedIncallActivity.show(getContext(), NetworkMode.MODE_PS);
			}
			// The manager reports signal values through accept(). It is stopped in onPause, so it
			// runs only while the screen is resumed.
			this.wifiSignalStrengthManager.start(this);
			if (this.voiceSession != null) {
				long busyTime = System.currentTimeMillis() - this.voiceSession.getActiveTimestamp();
				if (busyTime < 1000L) {
					this.handler.postDelayed(new UpdateCallViewRunnable(this), 600L);
				}
			}
		}
	}

	/**
	 * Posts a refresh only when the caps already stored on the URI differ from the reported ones,
	 * so repeated identical updates cause no redraw.
	 */
	@Override
	public void onServiceCapsUpdated(boolean isSelf, Uri uri, int caps) {
		Log.log(new Object[]{"DialerInCallActivity: onServiceCapsUpdated"});

		if (uri.serviceCaps != caps) {
			this.handler.post(new DialerInCallRefreshRunnable(this));
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		this.wifiSignalStrengthManager.stop(this);
	}

	/**
	 * Creates the outgoing session. If the username derived from the URI is the literal text
	 * "null", only an error is shown and no session is made. callingUserUri is the local user's
	 * URI and goes to createSession. CallAlreadyActiveException finishes the screen at once. Any
	 * other failure shows a message but keeps the screen with a null session; refreshCallState
	 * then calls showStateTerminated(0), and because callStarted is still false this shows "call
	 * ended" and exits after 5 s.
	 */
	private void startCall(String remoteUri, String subject, boolean isSmartCall) {
		try {
			String name = StyleHelper.usernameFromUri(remoteUri, this.getString(R.string.contact_unknown));
			String callingUserUri = OblafenController.getInstance().getLocalUserUri();
			if ("null".equalsIgnoreCase(name)) {
				UIController.postMessage(this, this.getString(R.string.dialog_error), this.getString(R.string.dialer_incall_invalid_phone), true);
			} else {
				this.voiceSession = VoiceCallHandler.getInstance().createSession(remoteUri, subject, isSmartCall, callingUserUri);
				ContactHelper.touchContact(this.getContentResolver(), this.contact);
				// callStarted is set only after a session exists and stays set until the call is
				// answered (refreshCallState clears it). showStateTerminated reads it to choose
				// between the no-answer and call-ended screens.
				this.callStarted = true;
			}
		} catch (CallAlreadyActiveException alreadyActive) {
			Log.logStackTrace(alreadyActive, "DialerInCallActivity: already on call");
			this.finishedEarly = true;
			this.finish();
		} catch (Exception failure) {
			Log.logStackTrace(failure, "DialerInCallActivity: failed to create call");
			UIController.showMessage(this.getString(R.string.dialog_error), this.getString(R.string.dialer_incall_failed_call));
		}

	}

	/**
	 * Returns whatever DeviceQuirks.hasIcsApi reports and logs it.
	 */
	public static boolean usePowerManagerAsSensor() {
		boolean isProximityBasedOnPowerManager;
		if (DeviceQuirks.hasIcsApi()) {
			isProximityBasedOnPowerManager = true;
		} else {
			isProximityBasedOnPowerManager = false;
		}
		Log.logDebug("DialerInCallActivity: usePowerManagerAsSensor: isProximityBasedOnPowerManager=", isProximityBasedOnPowerManager);
		return isProximityBasedOnPowerManager;
	}

	/**
	 * Does nothing in enriched call demo mode. On a device without a proximity sensor nothing is
	 * registered, isProximityNear stays false and the overlay never appears.
	 */
	private void startProximitySensor() {
		if (BeamApp.getConfig().enrichedCallDemo) {
			Log.logDebug("DialerInCallActivity: startProximitySensor: ignore due to enriched call demo");
		} else {
			if (usePowerManagerAsSensor()) {
			}

			SensorManager sensorManager = (SensorManager) this.getSystemService(Context.SENSOR_SERVICE);
			Sensor proximitySensor = sensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY);
			Log.logDebug("DialerInCallActivity: proximitySensor=", proximitySensor);
			if (null != proximitySensor) {
				this.sensorMaxRange = proximitySensor.getMaximumRange();
				Log.logDebug("DialerInCallActivity: sensorManager registerListener invoked: sensorMaxRange=",
						this.sensorMaxRange
				);
				boolean isEnabled = sensorManager.registerListener
						(
								this,
								proximitySensor,
								SensorManager.SENSOR_DELAY_NORMAL
						);
				Log.logDebug("DialerInCallActivity: sensorManager registerListener invoked: isEnabled=",
						isEnabled
				);
			}
		}


	}

	/**
	 * Unregisters this listener from every sensor and releases the wake lock if one is held. The
	 * field is nulled, so the second call from onStop after onUserLeaveHint does no harm.
	 */
	private void stopProximitySensor() {
		SensorManager sensorManager = (SensorManager) this.getSystemService(SENSOR_SERVICE);
		sensorManager.unregisterListener(this);

		if (this.wakeLock != null) {
			this.wakeLock.release();
			this.wakeLock = null;
		}

	}

	/**
	 * The overlay is a separate full-screen window added through the WindowManager, so it covers
	 * the whole call screen. It is created once and only shown or hidden afterwards; onDestroy
	 * removes it.
	 */
	private void showBlackOverlay() {
		if (null == this.blackOverlay) {
			this.blackOverlay = new FrameLayout(this);
			WindowManager.LayoutParams lp = new WindowManager.LayoutParams(
					WindowManager.LayoutParams.MATCH_PARENT,
					WindowManager.LayoutParams.MATCH_PARENT,
					WindowManager.LayoutParams.TYPE_APPLICATION,
					WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN,
					PixelFormat.TRANSLUCENT
			);
			this.blackOverlay.setBackgroundColor(this.getResources().getColor(R.color.black));
			this.getWindowManager().addView(this.blackOverlay, lp);
		} else {
			this.blackOverlay.setVisibility(View.VISIBLE);
		}
	}

	private void hideBlackOverlay() {
		if (null != this.blackOverlay) {
			this.blackOverlay.setVisibility(View.GONE);
		}
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}

	/**
	 * Readings are ignored unless the activity is resumed. The order of the tests matters: 0 means
	 * near, a value equal to the sensor's maximum range means far, and anything else is near below
	 * 4.9. Example: a sensor with a maximum of 1.0 reports 1.0 when far. Without the range test
	 * this would be caught by the 4.9 threshold and always read as near; with max 8.0, a reading
	 * of 3.0 is near and 8.0 is far.
	 */
	@Override
	public void onSensorChanged(SensorEvent event) {
		try {
			Log.log(
					"DialerInCallActivity: onSensorChanged event.length=",
					event.values.length,
					",  event.value[0]= ",
					event.values[0],
					", sensorMaxRange=",
					this.sensorMaxRange
			);
			if (this.resumed) {
				float distance = event.values[0];
				if (distance == 0.0F) {
					this.isProximityNear = true;
				} else if (distance == this.sensorMaxRange) {
					this.isProximityNear = false;
				} else if (distance < 4.9F) {
					this.isProximityNear = true;
				} else {
					this.isProximityNear = false;
				}

				this.toggleKeypadOverlayState();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Applies isProximityNear to the overlay. onResume also calls it, so a state recorded before a
	 * pause is applied again.
	 */
	private void toggleKeypadOverlayState() {
		if (this.isProximityNear) {
			this.showBlackOverlay();
		} else {
			this.hideBlackOverlay();
		}

	}

	/**
	 * For a video session this opens the video call screen, and no listener or sensor is set up.
	 * Otherwise it starts the proximity sensor and registers the session listener, which onStop
	 * removes. For action 3 it passes the stored video offer type on.
	 */
	@Override
	public void onStart() {
		super.onStart();

		try {
			this.fileTransferController.onStart();
			if (!this.finishedEarly) {
				if (VoiceCallHandler.getInstance().isVideoCall(this.voiceSession)) {
					TimeFormatter.openVideoCall(this, this.getFormattedUri());
				} else {
					this.startProximitySensor();
					VoiceCallHandler.getInstance().addSessionListener((MMtelSessionListener) this);
					if (this.action == 3) {
						UIController.notifyMMtelSession(this.voiceSession, this.videoOfferType);
					}

					this.updateContactDisplay(true);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Stops the sensor when the user leaves, for example with Home, so the black overlay cannot
	 * blank the screen while the app is not shown.
	 */
	@Override
	public void onUserLeaveHint() {
		Log.logDebug("DialerInCallActivity: onUserLeaveHint");
		super.onUserLeaveHint();
		this.stopProximitySensor();
	}

	/**
	 * finishOnStop turns a stop after the call ended into a finish. The duration task is cancelled
	 * so it cannot tick while the screen is stopped; refreshCallState makes a new one on the next
	 * resume. notifyFinish runs on every stop.
	 */
	@Override
	public void onStop() {
		super.onStop();
		Log.log(new Object[]{"DialerInCallActivity: onStop"});
		if (this.finishOnStop) {
			this.finishOnStop = false;
			this.finish();
		}

		this.fileTransferController.onStop();
		this.stopProximitySensor();
		if (!this.finishedEarly) {
			VoiceCallHandler.getInstance().removeSessionListener(this);
			if (this.callTimerTask != null) {
				this.callTimerTask.cancel();
				this.callTimerTask = null;
			}
		}

		UIController.notifyFinish();
	}

	/**
	 * The overlay is its own window attached to the WindowManager and is not part of the content
	 * view, so it must be removed explicitly before destruction. The call composer is closed only
	 * for outgoing sessions, and any failure there is swallowed.
	 */
	@Override
	public void onDestroy() {
		if (null != this.blackOverlay) {
			this.getWindowManager().removeView(this.blackOverlay);
			this.blackOverlay = null;
		}
		super.onDestroy();
		try {
			Log.log(TAG, " onDestroy: voiceSession = ", voiceSession);
			boolean voiceSessionIsNotNull = (voiceSession != null);
			if (voiceSessionIsNotNull && !voiceSession.isIncoming()) {
				String remoteUsername = (new Uri(remoteUri)).getUsername();
				OblafenController.getInstance().getCallPlusService().closeCallComposer(remoteUsername);
			}
		} catch (Throwable t) {
			t.printStackTrace();
		}
	}

	/**
	 * A conference shows a fixed avatar and title. Otherwise the contact's name fills both the
	 * main label and the no-answer label, and the avatar comes from the contact record at size 4
	 * or falls back to the default for that size. Only onStart passes true, which fades in the
	 * profile bar.
	 */
	void updateContactDisplay(boolean fromBlackScreen) {
		boolean conferenceCall = voiceSession != null ? VoiceCallHandler.getCallManager().isConferenceCall(this.voiceSession.getSessionId()) : false;
		if (conferenceCall) {
			this.contactAvatar.setImageResource(R.drawable.avatar_conf_call);
			this.contactName.setText(this.getString(R.string.conference_call_members_call_title));
			this.noAnswerText.setText(this.getString(R.string.conference_call_members_call_title));
		} else {
			this.contactName.setText(this.contact.displayName);
			this.noAnswerText.setText(this.contact.displayName);
			int size4name = 4;
			Bitmap photo = UIController.getContactRecordAvatar(this.contact, size4name);
			if (photo == null) {
				this.contactAvatar.setImageResource(UIController.getDefaultAvatarId(size4name));
			} else {
				this.contactAvatar.setImageBitmap(photo);
			}

			if (fromBlackScreen) {
				this.findViewById(R.id.dialer_top_bar_profile).startAnimation(AnimationUtils.loadAnimation(this, R.anim.fadein));
			}
		}

	}

	/**
	 * Loads caps into formattedRemoteUri, which refreshCallState and showStateTerminated then
	 * read. The video cap is only logged here.
	 */
	final void refreshCapabilities() {
		ContactHelper.loadServiceCaps(this.formattedRemoteUri);
		Log.log("DialerInCallActivity: refreshCapabilities: hasVideoCap=", this.formattedRemoteUri.hasServiceCap(24576));
	}

	/**
	 * Re-reads both sessions after a hang-up, resume or termination. The cached formatted URI is
	 * cleared before getFormattedUri runs, because it was built from the old remoteUri. With no
	 * foreground session, voiceSession becomes null while remoteUri and contact keep their old
	 * values. With no background session, contactSecondary is cleared.
	 */
	final void refreshCallsInfo() {
		Log.log(new Object[]{"DialerInCallActivity: refreshCallsInfo:"});
		MMtelSession foregroundCall = VoiceCallHandler.getInstance().getForegroundSession();
		MMtelSession backgroundCall = VoiceCallHandler.getInstance().getBackgroundSession();
		this.voiceSession = foregroundCall;
		if (foregroundCall != null) {
			this.remoteUri = foregroundCall.getRemoteURI();
			this.cachedFormattedUri = null;
			String formattedUri = this.getFormattedUri();
			String remoteDisplayName = foregroundCall.getRemoteDisplayName();
			this.formattedRemoteUri = new Uri(formattedUri, remoteDisplayName);
			this.contact = ContactHelper.getContactByAndroidUri(this.getContentResolver(), this.formattedRemoteUri);
		}

		if (backgroundCall == null) {
			this.contactSecondary = null;
		} else {
			Uri backgroundUri = new Uri(backgroundCall.getRemoteURI(), backgroundCall.getRemoteDisplayName());
			this.contactSecondary = ContactHelper.getContactByAndroidUri(this.getContentResolver(), backgroundUri);
		}

		Log.log("DialerInCallActivity: voiceSession=", this.voiceSession);
		Log.log("DialerInCallActivity: remoteUri=", this.remoteUri);
		Log.log("DialerInCallActivity: contact=", this.contact);
		Log.log("DialerInCallActivity: contactSecondary=", this.contactSecondary);
	}
	/**
	 * If the config does not disable in-call services, the result is true. If it does, the user
	 * preference decides. Any exception, such as a null config, leaves the initial true.
	 */
	private boolean isInCallServicesEnabled() {
		boolean isEnabled = true;
		try {
			AppSettings config = BeamApp.getConfig();
			boolean isDisabledByConfig = config.inCallServicesDisabled;
			boolean isEnabledByUser = PreferencesController.isInCallServicesInVoipCallEnabled(this);
			if (isDisabledByConfig) {
				isEnabled = isEnabledByUser;
			} else {
				isEnabled = true;
			}
			Log.logDebug("TelephonyServiceImpl: setInCallCaps: isDisabledByConfig=", isDisabledByConfig,
					", isEnabledByUser=", isEnabledByUser,
					", isEnabled=", isEnabled);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return isEnabled;
	}

	/**
	 * Redraws everything from the session state. callView records whether the keypad was open on
	 * entry, before anything changes it. The share buttons follow the in-call services setting.
	 * Then one branch runs: no session, terminated, one of the three active states, or
	 * initializing or early media. Any other state only reaches the contact and secondary-call
	 * refresh at the end.
	 */
	final void refreshCallState() {
		int callView = this.findViewById(R.id.dialer_keypad_area).getVisibility();
		this.callTransferButton.setVisibility(View.GONE);

		boolean isEnabled = isInCallServicesEnabled();
		boolean isEnrichedCallDemo = BeamApp.getConfig().enrichedCallDemo;
		int visibility = (isEnabled && (!isEnrichedCallDemo)) ? View.VISIBLE : View.GONE;

		StyleHelper.setVisibilityChecked(this.cameraShareButton, visibility);
		StyleHelper.setVisibilityChecked(this.cameraShareSeparator, visibility);
		StyleHelper.setVisibilityChecked(this.imageShareButton, visibility);
		StyleHelper.setVisibilityChecked(this.imageShareSeparator, visibility);
		if ((!isEnabled)
				&& (null != BeamApp.getConfig())
				&& BeamApp.getConfig().videoCallButtonHidden) {
			StyleHelper.setVisibilityChecked(this.chatSeparator, View.GONE);
		} else {
			StyleHelper.setVisibilityChecked(this.chatSeparator, View.VISIBLE);
		}

		if (this.voiceSession == null) {
			Log.log(new Object[]{"DialerInCallActivity: refreshCallState: voiceSession=null"});
			// A missing session is shown as terminated. Action 2 (nothing to adopt) passes 480,
			// which leads to the no-answer screen; any other action passes 0, which leads to "call
			// ended" unless a started call is still unanswered.
			this.showStateTerminated(this.action == 2 ? 480 : 0);
		} else {
			Log.log("DialerInCallActivity: refreshCallState: voiceSession = ", this.voiceSession.getState());
			if (this.voiceSession.getState() == MMtelSession.STATE_TERMINATED) {
				int responseStatusCode = this.voiceSession.getResponseStatusCode();
				// With true, toggleKeypad only closes an open keypad and never opens it, so the
				// terminated state always returns to the main area.
				this.toggleKeypad(true);
				this.findViewById(R.id.dialer_call_center_area).setVisibility(View.VISIBLE);
				this.onHoldArea.setVisibility(View.GONE);
				this.showStateTerminated(responseStatusCode);
				this.updateContactDisplayHold(this.videoButton.findViewById(R.id.icon), false);
				this.updateContactDisplayHold(this.videoButton, false);
				this.updateContactDisplayHold(this.imageShareButton, false);
				this.updateContactDisplayHold(this.imageShareButton.findViewById(R.id.icon), false);
				this.updateContactDisplayHold(this.cameraShareButton, false);
				this.updateContactDisplayHold(this.cameraShareButton.findViewById(R.id.icon), false);
				this.updateContactDisplayHold(this.locationShareButton, false);
				this.updateContactDisplayHold(this.locationShareButton.findViewById(R.id.icon), false);
				this.setHdAnimation(false);
			} else {
				// Clearing callStarted marks the call as answered. A later termination with code 0
				// then shows "call ended" rather than the no-answer options.
				if (this.voiceSession.getState() == MMtelSession.STATE_ACTIVE || this.voiceSession.getState() == MMtelSession.STATE_ACTIVE_OFFER_RECEIVED || this.voiceSession.getState() == MMtelSession.STATE_ACTIVE_OFFER_SENT) {
					this.callStarted = false;
					if (CustomerVariations.supportsCallTransfer(BeamApp.getConfig())) {
						this.callTransferButton.setVisibility(View.VISIBLE);
					}

					boolean isConferenceCall = VoiceCallHandler.getCallManager().isConferenceCall(this.voiceSession.getSessionId());
					boolean isCallOnHold = VoiceCallHandler.getInstance().isOnHold(this.voiceSession);
					this.updateContactDisplayHold(this.muteButton, true);
					this.muteButton.setSelected(this.voiceSession.isMuteEnabled());
					this.updateContactDisplayHold(this.holdButton, true);
					this.holdButton.setSelected(isCallOnHold);
					this.updateContactDisplayHold(this.speakerButton, true);
					this.speakerButton.setSelected(this.voiceSession.isSpeakerOn());
					boolean isVideoCallServiceAllowed = TimeFormatter.isVideoCallEnabled();
					boolean isRemoteOnHold = this.voiceSession.isRemoteOnHold();
					boolean isUriValid = Buddy.isValidUri(this.getFormattedUri());
					boolean isPrivateCall = this.voiceSession.getCallPrivacy() == 1;
					// Chat, sharing, video and file transfer all require a valid formatted URI, a
					// call that is not private and a call that is not a conference.
					boolean areExtraServicesEnabled = isUriValid && (!isPrivateCall) && (!isConferenceCall);

					boolean areCapsAlwaysOn = OblafenController.getInstance().isOblafenOptionsOff();
					boolean isVideoShareConfigured = BeamApp.getConfig().videoShareEnabled;

					ContactHelper.loadServiceCaps(this.formattedRemoteUri);
					boolean hasChatCap = this.formattedRemoteUri.hasServiceCap(64);
					// Options-off mode counts as having the video cap whatever the remote reports.
					// The same applies to the file transfer cap below.
					boolean hasVideoCap = areCapsAlwaysOn | this.formattedRemoteUri.hasServiceCap(24576);
					boolean isMyselfVideoCapable = OblafenController.getInstance().hasServiceCap(24576);
					boolean hasImageShareCap = this.formattedRemoteUri.hasServiceCap(8);
					boolean hasVideoShareCap = this.formattedRemoteUri.hasServiceCap(16);
					boolean hasMyIsCap = OblafenController.getInstance().hasServiceCap(8);
					boolean hasMyVsCap = OblafenController.getInstance().hasServiceCap(16);
					boolean isSmsEnabled = BeamApp.getConfig().smsEnabled;
					boolean isVideoCallEnabled = hasVideoCap && !isCallOnHold && !isRemoteOnHold && areExtraServicesEnabled && isMyselfVideoCapable && isVideoCallServiceAllowed && !isConferenceCall;

					boolean isVideoShareEnabled = hasVideoShareCap && hasMyVsCap
							&& !isCallOnHold
							&& !isRemoteOnHold
							&& areExtraServicesEnabled
							&& !isConferenceCall;

					// With video share configured, this replaces the cap-based result. By operator
					// precedence it reads (not held, remote not held, extra services, video
					// allowed, not conference) OR (VoWiFi on AND not conference). Example: with
					// VoWiFi on, a non-conference call held locally still enables camera share and
					// location share, which use the same flag.
					if (isVideoShareConfigured) {
						isVideoShareEnabled = (!isCallOnHold)
								&& (!isRemoteOnHold)
								&& areExtraServicesEnabled
								&& isVideoCallServiceAllowed
								&& (!isConferenceCall)
								|| ((BeamApp.getConfig().voWifiEnabled) && (!isConferenceCall));
					}

					Log.log(
							"DialerInCallActivity: refreshCallState: isVideoShareEnabled: ",
							isVideoShareEnabled,
							", hasVideoShareCap=",
							hasVideoShareCap,
							", hasMyVsCap = ",
							hasMyVsCap,
							" isCallOnHold = ",
							!isCallOnHold,
							", isRemoteOnHold = ",
							isRemoteOnHold,
							" areExtraServicesEnabled ",
							areExtraServicesEnabled,
							" !isConferenceCall",
							!isConferenceCall,
							", isSmsEnabled=", isSmsEnabled
					);

					boolean isImageShareEnabled = hasImageShareCap && hasMyIsCap
							&& (!isCallOnHold)
							&& (!isRemoteOnHold)
							&& areExtraServicesEnabled
							&& (!isConferenceCall);

					boolean isChatEnabled = areExtraServicesEnabled && (hasChatCap || isSmsEnabled);

					boolean hasMyFtCap = OblafenController.getInstance().hasServiceCap(32);
					boolean isFtCapable = (this.formattedRemoteUri.hasServiceCap(32) | areCapsAlwaysOn)
							&& areExtraServicesEnabled && hasMyFtCap
							&& !isConferenceCall;

					Log.log("DialerInCallActivity: refreshCallState: isVideoCallEnabled: ",
							isVideoCallEnabled,
							", hasVideoCap=", hasVideoCap,
							", isCallOnHold ", isCallOnHold,
							" areExtraServicesEnabled ", areExtraServicesEnabled,
							", isUriValid, ", isUriValid,
							" isPrivateCall ", isPrivateCall,
							" isMyselfHasFtCap", hasMyFtCap,
							", isFtCapable=", isFtCapable,
							", areCapsAlwaysOn=", areCapsAlwaysOn,
							", isMyselfVideoCapable=", isMyselfVideoCapable,
							", isVideoCallServiceAllowed=", isVideoCallServiceAllowed,
							", isChatEnabled=", isChatEnabled,
							", isVideoShareEnabled=", isVideoShareEnabled,
							", isImageShareEnabled=", isImageShareEnabled
					);

					this.updateContactDisplayHold(this.chatButton.findViewById(R.id.icon), isChatEnabled);
					this.updateContactDisplayHold(this.chatButton, isChatEnabled);

					this.updateContactDisplayHold(this.fileTransferButton.findViewById(R.id.icon), isFtCapable);
					this.updateContactDisplayHold(this.fileTransferButton, isFtCapable);

					this.updateContactDisplayHold(this.videoButton.findViewById(R.id.icon), isVideoCallEnabled);
					this.updateContactDisplayHold(this.videoButton, isVideoCallEnabled);

					this.updateContactDisplayHold(this.cameraShareButton.findViewById(R.id.icon), isVideoShareEnabled);
					this.updateContactDisplayHold(this.cameraShareButton, isVideoShareEnabled);

					this.updateContactDisplayHold(this.imageShareButton.findViewById(R.id.icon), isImageShareEnabled);
					this.updateContactDisplayHold(this.imageShareButton, isImageShareEnabled);

					this.updateContactDisplayHold(this.locationShareButton.findViewById(R.id.icon), isVideoShareEnabled);
					this.updateContactDisplayHold(this.locationShareButton, isVideoShareEnabled);

					this.updateContactDisplayHold(this.keypadButton, !isCallOnHold);
					int onHoldVisibility = (isCallOnHold || isRemoteOnHold) ? View.VISIBLE : View.GONE;
					this.onHoldArea.setVisibility(onHoldVisibility);
					this.updateContactDisplayHold(this.holdButton, !isRemoteOnHold);
					this.updateContactDisplayHold(this.callDuration, true);
					// The old task is cancelled before a new one is made, so two tasks never
					// update the label. The new task counts from the session's active timestamp,
					// so re-creating it on every refresh keeps the time continuous. The text is
					// set once at once, then scheduled every 1000 ms starting now.
					if (this.callTimerTask != null) {
						this.callTimerTask.cancel();
					}

					this.updateContactDisplayHold(this.findViewById(R.id.dialer_call_duration), true);
					this.callTimerTask = new CallTimerTask(this.voiceSession.getActiveTimestamp());
					int startIndex = this.callTimerTask.getStartIndex();
					this.callDuration.setText(this.callTimerTask.getTimerText(), startIndex, this.callTimerTask.getRemainingStartIndex(startIndex));
					this.lastTimerText = new String(this.callTimerTask.getTimerText());
					TaskScheduler.getTimer().schedule(this.callTimerTask, 0L, 1000L);

					this.setHdAnimation(true);

					// Reveals the call controls only if the keypad was closed on entry, so a
					// redraw does not disturb an open keypad.
					if (callView != View.VISIBLE) {
						this.callHeaderText.setVisibility(View.GONE);

						this.endCallButton.setVisibility(View.VISIBLE);
						this.keypadButton.setVisibility(View.VISIBLE);
						this.callDuration.setVisibility(View.VISIBLE);
						this.findViewById(R.id.dialer_call_center_area).setVisibility(View.VISIBLE);
					}
				} else if (voiceSession.getState() == MMtelSession.STATE_INITIALIZING
						|| voiceSession.getState() == MMtelSession.STATE_EARLY_MEDIA) {
					this.onHoldArea.setVisibility(View.GONE);
					this.updateContactDisplayHold(muteButton, true);
					this.updateContactDisplayHold(holdButton, false);
					this.updateContactDisplayHold(speakerButton, true);
					this.updateContactDisplayHold(fileTransferButton.findViewById(R.id.icon), false);
					this.updateContactDisplayHold(fileTransferButton, false);
					this.updateContactDisplayHold(chatButton.findViewById(R.id.icon), false);
					this.updateContactDisplayHold(chatButton, false);

					this.updateContactDisplayHold(this.videoButton.findViewById(R.id.icon), false);
					this.updateContactDisplayHold(this.videoButton, false);
					this.updateContactDisplayHold(this.keypadButton, false);

					this.updateContactDisplayHold(this.imageShareButton.findViewById(R.id.icon), false);
					this.updateContactDisplayHold(this.imageShareButton, false);
					this.updateContactDisplayHold(this.cameraShareButton.findViewById(R.id.icon), false);
					this.updateContactDisplayHold(this.cameraShareButton, false);
					this.updateContactDisplayHold(this.locationShareButton.findViewById(R.id.icon), false);
					this.updateContactDisplayHold(this.locationShareButton, false);

					this.endCallButton.setVisibility(View.VISIBLE);
					this.keypadButton.setVisibility(View.VISIBLE);
					this.updateContactDisplayHold(this.callDuration, false);
					this.callDuration.setVisibility(View.INVISIBLE);
					int headerTextId = this.voiceSession.isIncoming() ? R.string.dialer_incall_connecting : R.string.dialer_incall_calling;

					this.callHeaderText.setText(this.getResources().getString(headerTextId));
					this.callHeaderText.setVisibility(View.VISIBLE);
					if (VoiceCallHandler.getCallManager().isConferenceCall(this.voiceSession.getSessionId())) {
						this.hdCallAnimationArea.setVisibility(View.GONE);
					}

					if (this.callTimerTask != null) {
						this.callTimerTask.cancel();
						this.callTimerTask = null;
					}

					View callCenterArea = this.findViewById(R.id.dialer_call_center_area);
					callCenterArea.setVisibility(View.VISIBLE);
					if (!VoiceCallHandler.getInstance().hasBackgroundSession()) {
						callCenterArea.startAnimation(AnimationUtils.loadAnimation(this, R.anim.fadein));
					}
				}
			}
		}

		// Runs after every branch, so contact details and the background call bar are always
		// current.
		this.updateContactDisplay(false);
		this.refreshSecondaryCallArea();
	}

	/**
	 * Turns the speaker off only when the telephony service has neither a foreground nor a
	 * background call, so a new call never changes the audio route of one in progress.
	 */
	private void setSpeakerOff() {
		try {
			TelephonyService callManager = OblafenController.getInstance().getTelephonyService();
			if (!callManager.hasBackgroundCall() && !callManager.hasForegroundCall()) {
				Log.log("DialerInCallActivity: ", " setSpeakerOff");
				callManager.setSpeakerMode(false);
			} else {
				Log.log("DialerInCallActivity: ", " setSpeakerOff . invalid, has forground/backgroundCall");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * The HD animation shows when the always_show_hd_anim resource is true or when the send codec
	 * name starts with "AMR-WB/". The "set" tag marks an animation that has already started, so
	 * the frequent redraws of refreshCallState do not restart it. Disabling stops the animation
	 * and hides the area.
	 */
	private void setHdAnimation(boolean enable) {
		if (enable) {
			boolean shouldShowAnim = this.getResources().getBoolean(R.bool.always_show_hd_anim);
			if (!shouldShowAnim) {
				String audioCodec = this.voiceSession.getAudioCodec(false);
				shouldShowAnim = audioCodec != null && audioCodec.startsWith("AMR-WB/");
			}

			String tag = (String)this.hdCallAnimationImage.getTag();
			if (shouldShowAnim) {
				if (tag == null) {
					this.hdCallAnimationImage.setTag("set");
					Animation anim = AnimationUtils.loadAnimation(this, R.anim.active_call_glow);
					anim.setAnimationListener(new RepeatAnimationListener(this.hdCallAnimationImage));
					this.hdCallAnimationImage.startAnimation(anim);
					this.hdCallAnimationArea.setVisibility(View.VISIBLE);
				}
			} else {
				this.hdCallAnimationArea.setVisibility(View.GONE);
			}
		} else {
			this.hdCallAnimationImage.clearAnimation();
			this.hdCallAnimationArea.setVisibility(View.GONE);
		}

	}

	private void showStateTerminated(int responseCode) {
		Log.log("DialerInCallActivity: showStateTerminated: responseCode=", responseCode);
		this.endCallButton.setVisibility(View.VISIBLE);
		this.keypadButton.setVisibility(View.GONE);
		// A non-positive code, with no call of this screen still unanswered, means the call simply
		// ended: an answered call, whichever side ends it. That path shows "call ended" and exits
		// after 5 s. A positive code, or a call that startCall created but that never reached an
		// active state, goes to the no-answer options.
		if (responseCode <= 0 && !this.callStarted) {
			this.callHeaderText.setText(this.getString(R.string.dialer_incall_call_ended));
			this.callHeaderText.setVisibility(View.INVISIBLE);
			this.findViewById(R.id.dialer_keypad_area).setVisibility(View.INVISIBLE);
			this.findViewById(R.id.dialer_call_ended_text).setVisibility(View.VISIBLE);
			this.findViewById(R.id.dialer_call_options).setVisibility(View.GONE);
			// Finishes the screen after 5 s unless it stops sooner, in which case finishOnStop
			// finishes it in onStop.
			this.handler.postDelayed(new ExitRunnable(this), 5000L);
			this.finishOnStop = true;
		} else {
			this.callHeaderText.setText(this.getString(R.string.dialer_incall_call_no_anwser));
			this.callHeaderText.setVisibility(View.INVISIBLE);
			this.findViewById(R.id.dialer_call_no_answer_text).setVisibility(View.VISIBLE);
			this.findViewById(R.id.dialer_call_options).setVisibility(View.GONE);
			this.noAnswerArea.setVisibility(View.VISIBLE);
			// The no-answer send options need file transfer enabled in the config, remote cap 32
			// and available storage. The note option additionally needs the remote call composer
			// service.
			if (BeamApp.getConfig().fileTransferEnabled && this.formattedRemoteUri.hasServiceCap(32) && UIController.isStorageAvailable()) {
				this.findViewById(R.id.dialer_call_no_answer_send_video).setVisibility(View.VISIBLE);
				this.findViewById(R.id.dialer_call_no_answer_send_message).setVisibility(View.VISIBLE);
				this.findViewById(R.id.dialer_call_no_answer_send_audio).setVisibility(View.VISIBLE);
				if (CapabilityHelper.hasService(this.remoteUri, "+g.3gpp.iari-ref=\"urn%3Aurn-7%3A3gpp-application.ims.iari.rcs.ext.callcomposer-1\"")) {
					this.findViewById(R.id.dialer_call_no_answer_send_note).setVisibility(View.VISIBLE);
				}
			} else {
				this.findViewById(R.id.dialer_call_no_answer_send_video).setVisibility(View.GONE);
				this.findViewById(R.id.dialer_call_no_answer_send_audio).setVisibility(View.GONE);
				this.findViewById(R.id.dialer_call_no_answer_send_message).setVisibility(View.GONE);
				this.findViewById(R.id.dialer_call_no_answer_send_note).setVisibility(View.GONE);
			}
		}

		// Every termination path disables the call controls, hides the duration and HD image, and
		// stops the duration task before the CS fallback check.
		this.updateContactDisplayHold(this.muteButton, false);
		this.updateContactDisplayHold(this.holdButton, false);
		this.updateContactDisplayHold(this.speakerButton, false);
		this.updateContactDisplayHold(this.fileTransferButton.findViewById(R.id.icon), false);
		this.updateContactDisplayHold(this.fileTransferButton, false);
		this.updateContactDisplayHold(this.chatButton.findViewById(R.id.icon), false);
		this.updateContactDisplayHold(this.chatButton, false);
		this.updateContactDisplayHold(this.videoButton.findViewById(R.id.icon), false);
		this.updateContactDisplayHold(this.videoButton, false);
		this.callDuration.setVisibility(View.INVISIBLE);
		this.findViewById(R.id.hd_call_animation_image).setVisibility(View.GONE);
		if (this.callTimerTask != null) {
			this.callTimerTask.cancel();
			this.callTimerTask = null;
		}

		// CS fallback is considered only when VoWiFi is enabled in the config.
		if (BeamApp.getConfig().voWifiEnabled) {
			this.handleCsFallback(responseCode);
		}

	}

	/**
	 * Scans the fallback code list. On a match it places a CS call to the formatted URI, posts a
	 * notice and finishes. Example: 503 is listed, so it falls back. The 0 passed for a plain end
	 * and the 480 passed for action 2 are not listed, so nothing happens.
	 */
	private void handleCsFallback(int responseCode) {
		try {
			int[] codes = csFallbackResponseCodes;
			int len = codes.length;

			for(int index = 0; index < len; ++index) {
				int code = codes[index];
				if (code == responseCode) {

					TimeFormatter.placeCsCallDirectly(this, new Uri(this.getFormattedUri()));
					UIController.postPendingTask(this.getString(R.string.beam_dialog_vowifi_cs_fallback), true, true);

					this.finish();
					return;
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * A failing background-session lookup counts as no background call. contactSecondary is looked
	 * up only when it is missing, so the cached contact is reused across redraws. It is cleared
	 * when the background call is gone. The merge button shows only with a background call and
	 * mergeCallEnabled.
	 */
	private void refreshSecondaryCallArea() {
		View secondaryCallArea = this.findViewById(R.id.dialer_secondary_call_bar);
		MMtelSession bgCall = null;

		try {
			bgCall = VoiceCallHandler.getInstance().getBackgroundSession();
		} catch (Exception e) {
			e.printStackTrace();
		}

		Log.log("DialerInCallActivity: refreshSecondaryCallArea: hasBgcall=", bgCall != null);
		if (null == bgCall) {
			this.isSecondaryCallVisible = false;
			this.contactSecondary = null;
			secondaryCallArea.setVisibility(View.GONE);
			this.findViewById(R.id.merge_btn).setVisibility(View.GONE);
		} else {
			this.isSecondaryCallVisible = true;
			secondaryCallArea.setVisibility(View.VISIBLE);
			if (this.contactSecondary == null) {
				this.contactSecondary = ContactHelper.getContactByAndroidUri(this.getContentResolver(), new Uri(bgCall.getRemoteURI(), bgCall.getRemoteDisplayName()));
			}

			this.contactNameSecondary.setText(this.contactSecondary.displayName);
			if (BeamApp.getConfig().mergeCallEnabled) {
				this.findViewById(R.id.merge_btn).setVisibility(View.VISIBLE);
			} else {
				this.findViewById(R.id.merge_btn).setVisibility(View.GONE);
			}
		}

	}

	/**
	 * Every enabling or disabling of a control in this screen goes through
	 * ViewUtils.setViewEnabledState.
	 */
	private void updateContactDisplayHold(View uiElement, boolean enable) {
		ViewUtils.setViewEnabledState(this, uiElement, enable);
	}

	/**
	 * destinations is built from the formatted URI before the dispatch, so every branch can use
	 * it. PortalFailureException shows the missing-storage dialog, ControllerStateException shows
	 * the state error, and any other exception is only printed. Chat, the no-answer send actions
	 * and the home button all finish the screen.
	 */
	@Override
	public void onClick(View v) {
		try {
			int viewId = v.getId();
			boolean textMessageMode = false;
			ArrayList<Uri> destinations = new ArrayList<Uri>();
			Uri uri = new Uri(this.getFormattedUri());
			destinations.add(uri);
			if (viewId == R.id.search_close_button) {
				if (this.findViewById(R.id.dialer_keypad_area).getVisibility() == View.VISIBLE) {
					this.toggleKeypad(false);
				} else {
					this.finish();
				}
			} else if (viewId == R.id.dialer_end_call_button) {
				this.endCall();
			} else {
				if (viewId == R.id.dialer_expand_chat_button) {
					if (BeamApp.getConfig().chatEnabled || BeamApp.getConfig().smsEnabled) {
						if (null != this.voiceSession) {
							String uriPostfix = this.getFormattedUri();
							String remoteDisplayName = this.voiceSession.getRemoteDisplayName();
							Uri chatUser = new Uri(uriPostfix, remoteDisplayName);
							ChatActivity.startChat(this, chatUser);
							this.overridePendingTransition(0, 0);
							this.finish();
						}
					} else {
						BeamDialog.showServiceUnavailableInCallDialog(this);
					}
				} else if (viewId == R.id.dialer_expand_video_button) {
					// With VoWiFi on, or the video button hidden by config, video is added through
					// startVideoCall. Otherwise the upgrade path runs, which may offer a one-way
					// or two-way choice first.
					if (BeamApp.getConfig().voWifiEnabled) {
						this.addVideo();
					} else if (BeamApp.getConfig().videoCallButtonHidden) {
						this.addVideo();
					} else {
						this.requestVideoUpgrade();
					}
				} else if (viewId == R.id.dialer_speaker_button) {
					this.toggleSpeaker();
				} else if (viewId == R.id.dialer_hold_button) {
					this.toggleHold();
				} else if (viewId == R.id.dialer_mute_button) {
					this.toggleMute();
				} else if (viewId == R.id.dialer_show_keypad_button) {
					this.toggleKeypad(false);
				} else if (viewId == R.id.dialar_incall_hiden_keypad) {
					this.toggleKeypad(false);
				} else if (viewId == R.id.search_home_button) {
					BeamApp.getInstance().clearCaches((Context) this);
					this.finish();
				} else if (viewId == R.id.keypad_key0) {
					// A click right after a long press on 0 only clears the flag, since
					// onLongClick already appended '+'.
					if (this.plusEntered) {
						this.plusEntered = false;
					} else {
						this.appendDigit('0');
					}
				} else if (viewId == R.id.keypad_key1) {
					this.appendDigit('1');
				} else if (viewId == R.id.keypad_key2) {
					this.appendDigit('2');
				} else if (viewId == R.id.keypad_key3) {
					this.appendDigit('3');
				} else if (viewId == R.id.keypad_key4) {
					this.appendDigit('4');
				} else if (viewId == R.id.keypad_key5) {
					this.appendDigit('5');
				} else if (viewId == R.id.keypad_key6) {
					this.appendDigit('6');
				} else if (viewId == R.id.keypad_key7) {
					this.appendDigit('7');
				} else if (viewId == R.id.keypad_key8) {
					this.appendDigit('8');
				} else if (viewId == R.id.keypad_key9) {
					this.appendDigit('9');
				} else if (viewId == R.id.keypad_key_p) {
					this.appendDigit('#');
				} else if (viewId == R.id.keypad_key_star) {
					this.appendDigit('*');
				} else if (viewId == R.id.dialer_file_transfer_button) {
					this.openFileTransfer();
				} else if (viewId == R.id.dialer_secondary_hold_button) {
					this.resumeBackgroundCall();
				} else if (viewId == R.id.dialer_call_no_answer_send_video) {
					// The transfer type passed to FileTransferActivity is 8 when the video
					// recorder setting is on, and 7 otherwise.
					if (SettingsChatFileShareActivity.isVideoRecorderEnabled(this.getContext())) {
						FileTransferActivity.startTransfer(this, destinations, 8, textMessageMode, null);
					} else {
						FileTransferActivity.startTransfer(this, destinations, 7, textMessageMode, null);
					}

					this.finish();
				} else if (viewId == R.id.dialer_call_no_answer_send_audio) {
					// A remote with the call composer service gets an audio recording limited to 5
					// * 60 * 1000 = 300000 ms, and the screen stays open. Otherwise the voice
					// screen from chat opens and this screen finishes.
					if (CapabilityHelper.hasService(destinations.get(0),
							"+g.3gpp.iari-ref=\"urn%3Aurn-7%3A3gpp-application.ims.iari.rcs.ext.callcomposer-1\"")) {
						ArrayList<String> participants = new ArrayList<>();
						participants.add(destinations.get(0).getUri());
						startActivity(AudioRecorderActivity.createIntent(this,
								1, participants, 5 * 60 * 1000));
					} else {
						ChatActivity.showVoiceScreen(this, destinations.get(0), -1);
						this.finish();
					}
				} else if (viewId == R.id.dialer_call_no_answer_send_note) {
					showNoteDialog();
				} else if (viewId == R.id.merge_btn) {
					this.makeMerge();
				} else if (viewId == R.id.dialer_image_share_button) {
					if (UIController.isStorageAvailable()) {
						BeamDialog.showImageSharePickerDefault(this, this.getFormattedUri());
					} else {
						BeamDialog.showSdcardMissingDialog(this);
					}

				} else if (viewId == R.id.dialer_location_share_button) {
					// Location share addresses the session's raw remote URI and display name, not
					// the formatted URI used elsewhere.
					if (this.voiceSession != null) {
						Log.logDebug("DialerNativeOverlayActivity: onClick: overlay_location_share_button");
						destinations = new ArrayList<>();
						destinations.add(new Uri(voiceSession.getRemoteURI(), voiceSession.getRemoteDisplayName()));

						MyLocationActivity.startForShare(this, destinations, null, true, false, true);
					}
				} else if (viewId == R.id.dialer_camera_share_button) {
					this.shareCamera();
				} else if (viewId == R.id.dialer_call_no_answer_area) {
					this.finish();
				} else if (viewId == R.id.dialer_call_transfer_btn) {
					this.showTransferDialog();
				} else if (viewId == R.id.close_no_answer) {
					this.finish();
				}
			}
		} catch (PortalFailureException e) {
			e.printStackTrace();
			BeamDialog.showSdcardMissingDialog(this);
		} catch (ControllerStateException e) {
			e.printStackTrace();
			BeamDialog.showStateError(this);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Shows the note dialog only when the remote URI offers the call composer service. OK passes
	 * the typed text to SendTextNoteListener; Cancel goes to DismissFinishListener.
	 */
	private void showNoteDialog() {
		if (CapabilityHelper.hasService(this.remoteUri,
				"+g.3gpp.iari-ref=\"urn%3Aurn-7%3A3gpp-application.ims.iari.rcs.ext.callcomposer-1\"")) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			final EditText editView = new EditText(this);
			builder.setView(editView);
			builder.setPositiveButton(this.getString(R.string.dialog_ok),
					new SendTextNoteListener(this, editView));
			builder.setNegativeButton(R.string.dialog_cancel, new DismissFinishListener(this));
			builder.create().show();
		}
	}

	private void showTransferDialog() {
		BeamDialog.showCallTransferDialogForActivity(this, true);
	}

	/**
	 * When the controller reports a call active, the current video share resumes; otherwise a new
	 * share opens to the formatted URI. Both pass mode 2, and a device that is not video capable
	 * gets the not-available dialog.
	 */
	private void shareCamera() {
		if (OblafenController.getInstance().isVideoCapable()) {
			boolean isVideoShareOngoing = OblafenController.getInstance().isCallActive();
			Log.logDebug("DialerNativeOverlayActivity: onClick: isVideoShareOngoing=", isVideoShareOngoing);

			if (isVideoShareOngoing) {
				TimeFormatter.resumeVideoShare(this, 2);
			} else {
				TimeFormatter.openVideoShareWithUri(this, this.getFormattedUri(), 2);
			}
		} else {
			BeamDialog.showFeatureNotAvailableDialog((Context) this);
		}
	}

	/**
	 * Adds the file transfer picker fragment on top of the window's content view. For a
	 * destination that should go by MMS, a fragment without a position is used. With file transfer
	 * disabled by config, a dialog is shown instead.
	 */
	private void openFileTransfer() {
		try {
			ArrayList<Uri> destinations = new ArrayList();
			destinations.add(new Uri(this.getFormattedUri()));
			if (BeamApp.getConfig().fileTransferEnabled) {
				FileTransferLiftFragment fragment;
				if (OblafenController.getInstance().shouldSendByMms(destinations.get(0).getUri())) {
					fragment = FileTransferLiftFragment.newInstance(destinations, false, true);
				} else {
					fragment = FileTransferLiftFragment.newInstanceWithPosition(destinations, 0.0F, true, false);
				}

				FragmentTransaction transaction = this.getSupportFragmentManager().beginTransaction();
				transaction.add(this.getWindow().getDecorView().findViewById(android.R.id.content).getId(), fragment);
				transaction.commit();
			} else {
				BeamDialog.showServiceUnavailableInCallDialog(this);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Merges only when a background call exists and the call manager allows the pair. The merged
	 * session replaces voiceSession before the redraw, so the screen then shows the merged call.
	 */
	private void makeMerge() {
		Log.log(new Object[]{"DialerInCallActivity: makeMerge: "});
		MMtelSession bgCall = null;
		try {
			bgCall = VoiceCallHandler.getInstance().getBackgroundSession();
		} catch (Exception e) {
			e.printStackTrace();
		}

		if ((bgCall != null) &&
				VoiceCallHandler.getCallManager().canMergeCall(this.voiceSession.getSessionId(), bgCall
				.getSessionId())) {
			MMtelSession mergeSession = VoiceCallHandler.getCallManager().mergeCall(this.voiceSession.getSessionId(), bgCall.getSessionId());
			Log.log("DialerInCallActivity: makeMerge: mergeSession = ", mergeSession);
			if (mergeSession != null) {
				this.voiceSession = mergeSession;
				this.refreshCallState();
			}
		}
	}

	/**
	 * Starts the video call and posts a notice that the audio call goes on hold. An already active
	 * call triggers UIController.notifyResume. PortalErrorException shows the not-connected
	 * dialog. Video disabled shows the service-unavailable dialog.
	 */
	private void addVideo() {
		try {
			if (TimeFormatter.isVideoCallEnabled()) {
				try {
					String formattedUri = this.getFormattedUri();
					Log.logDebug("DialerInCallActivity: addVideo: original uri=", this.remoteUri, ", reformattedUri=", formattedUri);
					TimeFormatter.startVideoCall((Context) this, formattedUri, 1);

					UIController.postPendingTask(
							this.getString(R.string.beam_dialog_video_upgrade_audio_on_hold), true, true);

				} catch (CallAlreadyActiveException e) {
					e.printStackTrace();
					UIController.notifyResume();
				}
			} else {
				BeamDialog.showServiceUnavailableInCallDialog(this);
			}
		} catch (PortalErrorException e) {
			BeamDialog.showJoynNotConnectedDialog(this);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * With addVideoChoiceEnabled, the user picks one-way or two-way video first. Otherwise a video
	 * call is placed to the formatted URI and this screen finishes.
	 */
	private void requestVideoUpgrade() {
		if (BeamApp.getConfig().addVideoChoiceEnabled) {
			this.showAddVideoDialog();
		} else if (TimeFormatter.isVideoCallEnabled()) {
			TimeFormatter.placeVideoCall(this, new Uri(this.getFormattedUri()));
			this.finish();
		} else {
			BeamDialog.showServiceUnavailableInCallDialog(this);
		}

	}

	/**
	 * No item is preselected (index -1). The choice is handled by CallOptionsListener.
	 */
	private void showAddVideoDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("Add video");
		builder.setSingleChoiceItems(new String[]{
				"One-way video",
				"Two-way video"
		}, -1, new CallOptionsListener(this));
		builder.create().show();
	}

	/**
	 * Returns remoteUri unchanged unless VoWiFi is enabled and the controller config value checked
	 * here is "1". In that case the username is reformatted into a SIP URI once and cached until
	 * refreshCallsInfo clears it. An exception, or a null formatting result, falls back to the raw
	 * remoteUri.
	 */
	final String getFormattedUri() {
		String uri = this.remoteUri;

		try {
			if ((BeamApp.getConfig().voWifiEnabled) &&
					("1".equals(OblafenController.getInstance().getConfig("Android.MetroPCSWiFiCall")))) {
				if (this.cachedFormattedUri == null) {
					this.cachedFormattedUri = ContactHelper.formatToSipUri((new Uri(this.remoteUri)).getUsername());
				}

				if (this.cachedFormattedUri != null) {
					uri = this.cachedFormattedUri;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		Log.logDebug("DialerInCallActivity: getFormattedUri: original uri=",
				this.remoteUri,
				", result=",
				uri
		 );
		return uri;
	}

	/**
	 * A background video call opens the video screen and returns without a redraw. Otherwise the
	 * call is un-held through the call manager, and refreshCallsInfo swaps voiceSession to the new
	 * foreground call before the redraw. With no background call, only the cached secondary
	 * contact is cleared.
	 */
	private void resumeBackgroundCall() {
		TelephonyService callManager = VoiceCallHandler.getCallManager();
		MMtelSession backgroundCall = callManager.getBackgroundCall();
		if (backgroundCall == null) {
			contactSecondary = null;
		} else {
			if (VoiceCallHandler.getInstance().isVideoCall(backgroundCall)) {
				TimeFormatter.openVideoCall(this, backgroundCall.getRemoteURI());
				return;
			}

			callManager.unholdCallWithId(backgroundCall.getSessionId());
			this.refreshCallsInfo();
		}

		this.refreshCallState();
	}

	/**
	 * The flag only blocks opening. An open keypad always closes, while a closed one opens only
	 * when the flag is false.
	 */
	private void toggleKeypad(boolean animateKeypad) {
		if (this.findViewById(R.id.dialer_keypad_area).getVisibility() == View.VISIBLE) {
			this.animateKeypad(false);
			this.keypadButton.setSelected(false);
		} else if (!animateKeypad) {
			this.animateKeypad(true);
			this.keypadButton.setSelected(true);
		}

	}

	/**
	 * Opening slides the main area out and hides it once its animation ends. The keypad is made
	 * visible before its slide-in starts, so the animation can be seen. A visible secondary call
	 * bar slides out with the main area. Closing reverses all three and hides the keypad when its
	 * slide-out ends.
	 */
	private void animateKeypad(boolean animToKeypad) {
		Log.log("DialerInCallActivity: loadShiftAnimation: animToKeypad=", animToKeypad);
		Animation anim;
		if (animToKeypad) {
			View mainArea = this.findViewById(R.id.dialer_main_area);
			anim = AnimationUtils.loadAnimation(this, R.anim.slide_center_left);
			anim.setAnimationListener(new HideViewAnimationListener(this, animToKeypad, mainArea));
			mainArea.startAnimation(anim);
			View keypadArea = this.findViewById(R.id.dialer_keypad_area);
			keypadArea.setVisibility(View.VISIBLE);
			keypadArea.startAnimation(AnimationUtils.loadAnimation(this, R.anim.slide_right_center));
			if (this.isSecondaryCallVisible) {
				View secondaryCallArea = this.findViewById(R.id.dialer_secondary_call_bar);
				Animation hideAnimation = AnimationUtils.loadAnimation(this, R.anim.slide_center_left);
				hideAnimation.setAnimationListener(new AnimationListenerHideWhenOver(secondaryCallArea));
				secondaryCallArea.startAnimation(hideAnimation);
			}
		} else {
			View mainArea = this.findViewById(R.id.dialer_main_area);
			anim = AnimationUtils.loadAnimation(this, R.anim.slide_left_center);
			mainArea.setVisibility(View.VISIBLE);
			mainArea.startAnimation(anim);
			View keypadArea = this.findViewById(R.id.dialer_keypad_area);
			anim = AnimationUtils.loadAnimation(this, R.anim.slide_center_right);
			anim.setAnimationListener(new HideViewAnimationListener(this, animToKeypad, keypadArea));
			keypadArea.startAnimation(anim);
			if (this.isSecondaryCallVisible) {
				View secondaryCallArea = this.findViewById(R.id.dialer_secondary_call_bar);
				secondaryCallArea.setVisibility(View.VISIBLE);
				secondaryCallArea.startAnimation(AnimationUtils.loadAnimation(this, R.anim.slide_left_center));
			}
		}
	}

	/**
	 * Derives the new speaker state from the session and sets it through the call manager, which
	 * routes audio for the whole call.
	 */
	private void toggleSpeaker() {
		if (this.voiceSession != null) {
			boolean shouldEnable = !this.voiceSession.isSpeakerOn();
			VoiceCallHandler.getCallManager().setSpeakerMode(shouldEnable);
			this.speakerButton.setSelected(shouldEnable);
		}
	}

	/**
	 * For a video session this opens the video call screen instead of toggling. refreshCallState
	 * runs before the hold button's selected state is set, so the state returned by toggleHold is
	 * what the button shows last.
	 */
	private void toggleHold() {
		if (this.voiceSession != null) {
			if (VoiceCallHandler.getInstance().isVideoCall(voiceSession)) {
				TimeFormatter.openVideoCall(this, voiceSession.getRemoteURI());
			} else {
				boolean isOnHold = VoiceCallHandler.getInstance().toggleHold(this.voiceSession);
				this.refreshCallState();
				this.holdButton.setSelected(isOnHold);
			}
		}
	}

	private void toggleMute() {
		if (this.voiceSession != null) {
			boolean shouldMute = !this.voiceSession.isMuteEnabled();
			this.voiceSession.setMuteEnabled(shouldMute);
			this.muteButton.setSelected(shouldMute);
		}
	}

	/**
	 * When VoiceCallHandler reports no active call, the screen just finishes. Otherwise callActive
	 * and hasBackgroundCall are read before the hang-up, which changes both. With a background
	 * call the screen switches to it and reopens video if it is a video call. With only an
	 * answered call it finishes after 2500 ms.
	 */
	private void endCall() {
		if (this.timer != null) {
			this.timer.cancel();
		}

		if (VoiceCallHandler.getInstance().isCallActive()) {
			boolean callActive = this.isCallActive();
			boolean hasBackgroundCall = VoiceCallHandler.getInstance().hasBackgroundSession();
			Log.log("DialerInCallActivity: endCall: hasBackgroundCall=", hasBackgroundCall, ", isCallActive=", callActive);
			VoiceCallHandler.getInstance().hangUpForegroundCall();
			if (hasBackgroundCall) {
				this.refreshCallsInfo();
				this.refreshCallState();
				if (VoiceCallHandler.getInstance().isVideoCall(this.voiceSession)) {
					TimeFormatter.openVideoCall(this, this.voiceSession.getRemoteURI());
				}
			} else if (callActive) {
				this.handler.postDelayed(new FinishActivityRunnable2(this), 2500L);
			}
		} else {
			this.finish();
		}

	}

	/**
	 * True only for the three active states. A null session or an exception gives false.
	 */
	private boolean isCallActive() {
		boolean rtn = false;

		try {
			if (this.voiceSession != null) {
				int state = this.voiceSession.getState();
				if (state == MMtelSession.STATE_ACTIVE
						|| state == MMtelSession.STATE_ACTIVE_OFFER_RECEIVED
						|| state == MMtelSession.STATE_ACTIVE_OFFER_SENT) {
					rtn = true;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return rtn;
	}

	/**
	 * When the terminated session leaves a foreground call but no background call, the session
	 * fields are re-read first. A redraw is always posted through the handler. A call that becomes
	 * active gets a second redraw 1000 ms later.
	 */
	@Override
	public void onSessionStateChanged(MMtelSession session, int newState) {
		Log.log("DialerInCallActivity: onSessionStateChanged: newState=", newState);
		boolean hasForegroundCall = VoiceCallHandler.getInstance().hasForegroundSession();
		boolean hasBackgroundCall = VoiceCallHandler.getInstance().hasBackgroundSession();
		Log.log("DialerInCallActivity: onSessionStateChanged: hasForegroundCall=", hasForegroundCall, ", hasBackgroundCall=", hasBackgroundCall, ", isSecondaryCallVisible=", this.isSecondaryCallVisible);
		if (newState == MMtelSession.STATE_TERMINATED && hasForegroundCall && !hasBackgroundCall) {
			this.refreshCallsInfo();
		}

		this.handler.post(new UpdateCallViewRunnable(this));
		if (newState == MMtelSession.STATE_ACTIVE) {
			this.handler.postDelayed(new UpdateCallViewRunnable(this), 1000L);
		}

	}

	@Override
	public void onVideoOffered(MMtelSession session, int offerType) {
	}

	@Override
	public void onVideoAccepted(MMtelSession session) {
	}

	@Override
	public void onVideoRejected(MMtelSession session) {
	}

	@Override
	public void onVideoRemoved(MMtelSession session, int reason) {
	}

	@Override
	public void onCallHealthChanged(MMtelSession session, int newHealth) {
	}

	/**
	 * With no session, the given task and the stored duration task are both cancelled. Otherwise,
	 * when doPost is true, the text update is posted to the handler, and the duration label is
	 * invalidated through postInvalidate.
	 */
	void updateDurationText(TimerTask timerTask, char[] result, boolean doPost) {
		if (this.voiceSession == null) {
			timerTask.cancel();
			if (this.callTimerTask != null) {
				this.callTimerTask.cancel();
				this.callTimerTask = null;
			}
		} else {
			if (doPost) {
				this.handler.post(new UpdateTimerTextRunnable(this, result));
			}

			this.callDuration.postInvalidate();
		}
	}

	/**
	 * On press, the key plays a local tone and sends startDTMF; on release, the tone stops and
	 * endDTMF is sent. '#' uses tone 11 and '*' uses 10. Returning false lets the same press still
	 * reach onClick, which appends the digit.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {

		int action = event.getAction();
		Log.log("DialerInCallActivity: onTouch: action = ", action);
		if (action == MotionEvent.ACTION_DOWN) {
			int tone = -1;

			try {
				if (v.getId() == R.id.keypad_key0) {
					this.playDtmfTone(0);
					tone = 0;
				} else if (v.getId() == R.id.keypad_key1) {
					this.playDtmfTone(1);
					tone = 1;
				} else if (v.getId() == R.id.keypad_key2) {
					this.playDtmfTone(2);
					tone = 2;
				} else if (v.getId() == R.id.keypad_key3) {
					this.playDtmfTone(3);
					tone = 3;
				} else if (v.getId() == R.id.keypad_key4) {
					this.playDtmfTone(4);
					tone = 4;
				} else if (v.getId() == R.id.keypad_key5) {
					this.playDtmfTone(5);
					tone = 5;
				} else if (v.getId() == R.id.keypad_key6) {
					this.playDtmfTone(6);
					tone = 6;
				} else if (v.getId() == R.id.keypad_key7) {
					this.playDtmfTone(7);
					tone = 7;
				} else if (v.getId() == R.id.keypad_key8) {
					this.playDtmfTone(8);
					tone = 8;
				} else if (v.getId() == R.id.keypad_key9) {
					this.playDtmfTone(9);
					tone = 9;
				} else if (v.getId() == R.id.keypad_key_p) {
					this.playDtmfTone(11);
					tone = 11;
				} else if (v.getId() == R.id.keypad_key_star) {
					this.playDtmfTone(10);
					tone = 10;
				}

				this.voiceSession.startDTMF(tone);
			} catch (OblafenException exception) {
				Log.log(new Object[]{"DialerInCallActivity: onTouch: OblafenException:"});
				exception.printStackTrace();
			}
		} else if (action == MotionEvent.ACTION_UP) {
			if (this.toneGenerator != null) {
				this.toneGenerator.stopTone();
			}

			try {
				this.voiceSession.endDTMF();
			} catch (OblafenException exception) {
				exception.printStackTrace();
			}
		}

		return false;
	}

	private void playDtmfTone(int tone) {
		if (this.toneGenerator != null) {
			this.toneGenerator.startTone(tone);
		}

	}

	/**
	 * Appends the character and shows the whole sequence typed so far.
	 */
	private void appendDigit(char digit) {
		this.dialedDigits.append(digit);
		this.keypadTopText.setText(this.dialedDigits.toString());
		Log.log("DialerInCallActivity: appendChar: ", digit, " current Strinig : ", this.dialedDigits.toString());
	}

	@Override
	public void onCallPropertiesChanged() {
		this.handler.post(new ResetCallStateRunnable(this));
	}

	/**
	 * Returning false does not consume the long press, so the view still delivers a click on
	 * release. plusEntered makes onClick drop that click.
	 */
	@Override
	public boolean onLongClick(View v) {
		if (v.getId() == R.id.keypad_key0) {
			this.appendDigit('+');
			this.plusEntered = true;
		}

		return false;
	}

	/**
	 * Disables the file transfer button while an outgoing transfer is pending, and enables it
	 * again when none is.
	 */
	private void refreshFileTransferState() {
		boolean pendingOutgoingTransfer = this.fileTransferController.hasPendingOutgoingTransfer();
		Log.logDebug("DialerInCallActivity: refreshSendFileState: isSending=",
				pendingOutgoingTransfer
		);

		boolean isEnabled = !pendingOutgoingTransfer;
		this.updateContactDisplayHold(this.fileTransferButton.findViewById(R.id.icon), isEnabled);
		this.updateContactDisplayHold(this.fileTransferButton, isEnabled);
	}

	/**
	 * Each new transfer gets a bar view added to the overlay share bar, and the button state is
	 * updated first.
	 */
	@Override
	public FileTransferController.FileTransferView makeNewFileTransferView(FileTransferInfo transfer) {
		Log.logDebug("DialerInCallActivity: makeNewFileTransferView: ftId=", transfer.ftId);
		this.refreshFileTransferState();
		DialerInCallActivity context = this;
		FileTransferController.FileTransferView rtn = new FileTransferViewBar(context, this.fileTransferController, transfer);
		this.fileTransferBar.addView(rtn.getView());
		return rtn;
	}

	/**
	 * Removes the bar view when one is given, and always refreshes the button state and notifies
	 * BeamApp with extraInfo.
	 */
	@Override
	public void removeFileTransferView(FileTransferController.FileTransferView view, String extraInfo) {
		this.refreshFileTransferState();
		if (view != null) {
			this.fileTransferBar.removeView(view.getView());
		}

		BeamApp.notifyUserChanged(extraInfo);
	}

	@Override
	public void finish() {
		super.finish();
	}

	/**
	 * Despite the name, this posts a HangUpRunnable for the given session id, and only while the
	 * screen is not finishing.
	 */
	public void adoptCurrentForegroundSession(String sessionId) {
		Log.logDebug("DialerInCallActivity: adoptCurrentForegroundSession: sessionIdToEnd=",
				sessionId
		);
		if (!this.isFinishing()) {
			this.handler.post(new HangUpRunnable(this, sessionId));
		}

	}
}
