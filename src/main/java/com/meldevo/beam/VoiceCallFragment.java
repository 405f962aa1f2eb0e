/*
 * Runs the in-call screen for one voice session: static factories pack the target URI, session id
 * and an action code into arguments, and onCreateView either creates a call, adopts the foreground
 * session or looks a session up by id. onStart and onResume register the proximity sensor, this
 * fragment as session listener and the file-transfer controller, and onStop undoes them. Session
 * callbacks post RefreshStateTask to the UI thread, which calls refreshCallState to pick the
 * initializing, active or terminated layout and enable buttons from capabilities. The host
 * activity must implement CallStateListener, and leaving the screen is reported through its
 * onStateChanged overloads.
 */
package com.meldevo.beam;

import android.aidl.oblafen.telephony.IBroadworksLine;
import android.aidl.oblafen.telephony.ISharedCallAppearance;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.ToneGenerator;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.meldevo.beam.app.BeamApp;
import com.meldevo.beam.views.BeamDialog;
import com.meldevo.beam.views.FileTransferController;
import com.meldevo.beam.views.FileTransferController.FileTransferView;
import com.meldevo.beam.views.FileTransferController.FileTransferViewFactory;
import com.meldevo.beam.views.FileTransferViewBar;
import com.meldevo.beam.views.RepeatAnimationListener;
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
import com.meldevo.utils.Log;
import com.meldevo.utils.StyleHelper;
import com.meldevo.utils.TaskScheduler;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import oblafen.OblafenException;
import oblafen.Uri;
import oblafen.buddylist.Buddy;
import oblafen.ft2.FileTransferInfo;
import oblafen.mmtel.CallAlreadyActiveException;
import oblafen.mmtel.MMtelSession;
import oblafen.mmtel.MMtelSessionListener;
import oblafen.telephony.TelephonyService;

/**
 * Plays several roles at once: proximity sensor listener, click/long-click/touch handler for the
 * keypad and call buttons, view factory for the file-transfer controller, IntCallback for signal
 * accuracy, and listener for MMtelSession state changes.
 */
public class VoiceCallFragment extends Fragment implements SensorEventListener,
	 View.OnClickListener, View.OnLongClickListener, View.OnTouchListener,
	 FileTransferViewFactory, IntCallback, MMtelSessionListener
{
	private TextView					callHeaderText;
	private ImageView					contactAvatar;
	private TextView					contactName;
	private ImageView					showKeypadButton;
	TextView						callDurationText;
	private View 						expandChatButton;
	private View						expandVideoButton;
	private View 						fileTransferButton;
	private View 						secondaryHoldButton;
	private View 						imageShareButton;
	private View						imageShareSeparator;
	private View 						cameraShareButton;
	private View 						cameraShareSeparator;
	private Button 						transferButton;
	private View						noAnswerArea;
	
 	private ToneGenerator 				dtmfTone;
	private ImageView					muteButton;
	private ImageView					holdButton;
	private ImageView					speakerButton;
	private ImageView 					endCallButton;
	private Contact						contact;
	/**
	 * Built in onCreateView from getFormattedUri; refreshCallState and showTerminatedState read
	 * the remote capabilities from it.
	 */
	private Uri							formattedUri;
	
	/**
	 * Read from the arguments only when action is ACTION_CREATE_ADDVIDEO, then passed to
	 * UIController.notifyMMtelSession in onStart.
	 */
	private int							videoOfferType;
	/**
	 * Holds the action read from the arguments; the SHOW_SESSION branch resets it to 0 once a
	 * foreground session is adopted, and refreshCallState checks it when session is null.
	 */
	private int							action;
	/**
	 * Current call; null until createCall succeeds or a lookup finds one, and replaced by the
	 * merged session in mergeCalls.
	 */
	MMtelSession				session;
	/**
	 * Filled at most once by getFormattedUri when vowifiEnabled; while it stays null the session
	 * URI is returned instead.
	 */
	private String						formattedRemoteUriCache;
	private String						remoteUri;
	private String						localUri;
	CallStateListener			listener;

	private ImageView					hdAnimationImage;
	private View						hdAnimationArea;
	/**
	 * Set when the call-ended layout is shown; onStop clears it and reports the state change if
	 * the 5000 ms ResetStateTask has not finished the screen first.
	 */
	boolean	finishPending;
	private TextView							keypadTopText;
	ImageView							keypadTopBarBg;

	private PowerManager.WakeLock 	proximityWakeLock;
	
	/**
	 * Argument keys read back in onCreateView; EXTRA_ACTION selects one of the ACTION_ codes
	 * below, and any other value (0) takes the session-id lookup path.
	 */
	static final String						EXTRA_REMOTE_URI = "EXTRA_REMOTE_URI";
	static final String						EXTRA_VIDEO_OFFER_TYPE = "EXTRA_VIDEO_OFFER_TYPE";
	static final String						EXTRA_LOCAL_URI = "EXTRA_LOCAL_URI";
	static final String						EXTRA_SESSION_ID = "EXTRA_SESSION_ID";
	static final String				EXTRA_CALL_SUBJECT = "EXTRA_CALL_SUBJECT";
	static final String				EXTRA_IS_SMART_CALL = "EXTRA_IS_SMART_CALL";
	static final String						EXTRA_ACTION = "EXTRA_ACTION";
	static final int						ACTION_CREATE_CALL = 1;
	static final int						ACTION_SHOW_SESSION = 2;
	static final int						ACTION_CREATE_ADDVIDEO = 3;
	
	/**
	 * Indexes 0 to 9 hold the digit keys, 10 the '#' key and 11 the '*' key, in the order
	 * onCreateView fills them.
	 */
	private final Button[]				keypadButtons = new Button[12];
	/**
	 * Null whenever the black proximity overlay is not attached to the window.
	 */
	private View 				overlayView = null;
	private final Handler				handler =
	 new Handler();
	/**
	 * Characters typed on the in-call keypad, shown in keypadTopText; the 20 is only the starting
	 * capacity.
	 */
	private final StringBuilder                         dialedDigits = new StringBuilder(20);
	private WifiSignalStrengthManager		signalStrengthManager;
	private FileTransferController fileTransferController;
	/**
	 * Set when no call can be shown; onStart and onResume then skip call setup, and onStop skips
	 * removing the session listener and the duration task.
	 */
	private boolean						invalidCall;
	private LinearLayout				imageShareBar;
	Timer				callTimer;
	/**
	 * Ticks once per second while the call is active; every state change that leaves the active
	 * layout cancels and clears it.
	 */
	CallDurationTask				callDurationTask;
	/**
	 * True while the proximity sensor reports 0.0, which makes updateProximityOverlay show the
	 * black overlay.
	 */
	private boolean 					proximityNear;
	/**
	 * True from a successful createCall until the session reaches an active state;
	 * showTerminatedState uses it to show the no-answer layout for an outgoing call that was never
	 * answered.
	 */
	private boolean callStarted;
	/**
	 * Set by a long press on key 0 so the click delivered after that long press does not also
	 * append '0'.
	 */
	private boolean plusPending;
	
	/**
	 * Builds the arguments bundle for a new VoiceCallFragment.
	 */
	public static Bundle createArguments(Context context, String uriString,
	 String localUri, String sessionId, int action)
	 throws PortalErrorException, CallAlreadyActiveException {
		// Runs before checkCanMakeCall and before the bundle is built, so any exception either
		// raises reaches the caller with no arguments created.
		OblafenController.requireConnected();
		
        // Only a new outgoing call is checked; showing or re-attaching an existing session skips
        // checkCanMakeCall.
        if (action == VoiceCallFragment.ACTION_CREATE_CALL) {
            VoiceCallHandler.getInstance().checkCanMakeCall(uriString);
        }
        
        // setup the fragment arguments
		Bundle args = new Bundle();
		args.putString(VoiceCallFragment.EXTRA_REMOTE_URI, uriString);
		args.putString(EXTRA_LOCAL_URI, localUri);
		args.putInt(VoiceCallFragment.EXTRA_ACTION, action);
		// Stays null for action-based creation; newInstanceForSession passes null URIs and action
		// 0 instead, so onCreateView takes its session-id branch.
		args.putString(EXTRA_SESSION_ID, sessionId);

		return args;
	}
	
	/**
	 * Creates the fragment for an explicit action with no session id; only ACTION_CREATE_CALL runs
	 * the can-make-call check.
	 */
	public static VoiceCallFragment newInstanceForAction(Context context, String uriString,
	 String localUri, int action)
			 throws PortalErrorException, CallAlreadyActiveException {
		
		Log.info("VoiceCallFragment: newInstanceForShow : action=", action);
		
		Bundle args = createArguments(context, uriString, localUri, null, action);
		
		return newInstanceWithArgs(args);
	}
	
	/**
	 * Action 0 matches none of the ACTION_ codes, so onCreateView resolves the call from the
	 * session id, and createArguments skips checkCanMakeCall.
	 */
	public static VoiceCallFragment newInstanceForSession(Context context, String sessionId)
	throws PortalErrorException, CallAlreadyActiveException {
		
		Log.info("VoiceCallFragment: newInstanceForShow : sessionId=", sessionId);
		
		Bundle args = createArguments(context, null, null, sessionId, 0);
		
		return newInstanceWithArgs(args);
	}
	
	private static VoiceCallFragment newInstanceWithArgs(Bundle args) {
		VoiceCallFragment voiceFragment = new VoiceCallFragment();
		voiceFragment.setArguments(args);
		
		return voiceFragment;
	}
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		
		Log.debug("VoiceCallFragment: onAttach:");
		
		try {
			// The host activity must implement CallStateListener; any cast failure is rethrown as
			// ClassCastException naming the activity.
			listener = (CallStateListener)activity;
		} catch (Exception e) {
			throw new ClassCastException(activity.toString()
			 + " must implement VoiceCallFragmentListener");
		}
	}
	
	@Override
	public void onCreate(Bundle savedIinstanceState) {
		Log.debug("VoiceCallFragment: onCreate");

		super.onCreate(savedIinstanceState);
	}

	/**
	 * Response codes that, when vowifiEnabled, make handleVowifiFallback redial through
	 * placeCsCallDirectly; showTerminatedState passes its code through, so 0 never matches.
	 */
	private static int[]		fallbackStatusCodes = {403, 408, 487, 500, 503, 504, 603};
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Log.debug("VoiceCallFragment: onCreateView:");
		
		View voiceCallFragment = inflater.inflate(R.layout.voice_call_fragment, container, false);
		
		contactAvatar = (ImageView)voiceCallFragment.findViewById(R.id.contact_avatar);
		contactName = (TextView)voiceCallFragment.findViewById(R.id.contact_name);
		
		// The top padding is cleared when there are zero or one local user URIs, or when the
		// lookup throws; with two or more URIs the layout padding is kept.
		try {
			String[] uris = OblafenController.getOblafenClient().getLocalUserUris();
			if (uris == null || uris.length <= 1){
				final View top = voiceCallFragment.findViewById(R.id.voice_call_fragment_main);
				top.setPadding(0, 0, 0, 0);
			}
		} catch (Exception e) {
			final View top = voiceCallFragment.findViewById(R.id.voice_call_fragment_main);
			top.setPadding(0, 0, 0, 0);
			e.printStackTrace();
		}
		
		signalStrengthManager = new WifiSignalStrengthManager();
		
		Bundle args = getArguments();
		remoteUri = args.getString(EXTRA_REMOTE_URI);
		localUri = args.getString(EXTRA_LOCAL_URI);
		action = args.getInt(EXTRA_ACTION, 0);
		// The stored action is reset to 0 so a later onCreateView for the same fragment does not
		// repeat the create or show step and falls into the session-id branch.
		args.putInt(EXTRA_ACTION, 0);
		imageShareBar = (LinearLayout)voiceCallFragment.findViewById(R.id.overlay_image_share_bar);
		Log.debug("VoiceCallFragment: onCreateView: action =", action);
		
		switch (action) {
			// A null URI marks the call invalid and reports it at once; break only leaves the
			// switch, so the rest of the view is still built.
			case ACTION_CREATE_CALL:
				{
					if (remoteUri == null) {
						invalidCall = true;
						
						Log.debug("VoiceCallFragment: onCreate: remoteUri is null!");
						
						UIController.postPendingTask("Invalid URI", false, false);
						listener.onStateChanged(VoiceCallFragment.this);
						break;
					}
		
					// The contact is resolved before createCall because createCall touches it and
					// setContactDisplay later reads its displayName.
					contact = ContactHelper.getContactByUri(getActivity().getContentResolver(),
					 new Uri(remoteUri));
		
					// Speaker mode is reset only when no other call exists, before the new session
					// is created.
					setSpeakerOff();
					String callSubject = args.getString(EXTRA_CALL_SUBJECT);
					boolean isSmartCall = args.getBoolean(EXTRA_IS_SMART_CALL, false);
					createCall(remoteUri, callSubject, isSmartCall);
				}
				break;
				
			case ACTION_SHOW_SESSION:
				{
					// The contact is first resolved from the argument URI; if a foreground session
					// exists, both URI and contact are replaced from that session.
					contact = ContactHelper.getContactByUri(getActivity().getContentResolver(),
					 new Uri(remoteUri));
					
					// A foreground session replaces both the remote URI and the contact. Action drops
					// to 0 so refreshCallState does not treat a missing session as the
					// SHOW_SESSION case.
					if (VoiceCallHandler.getInstance().hasForegroundSession()) {
						session = VoiceCallHandler.getInstance().getForegroundSession();
						
						if (session != null) {
							action = 0;
							
							remoteUri = session.getRemoteURI();
							contact = ContactHelper.getContactByUri(getActivity().getContentResolver(),
							 new Uri(remoteUri, session
							 .getRemoteDisplayName()));
						}
					}
				}
				break;
				
			default:
				{
					// Reached for action 0 and for ACTION_CREATE_ADDVIDEO, which has no case of
					// its own, so both resolve the session by id.
					String sessionId = args.getString(EXTRA_SESSION_ID);
					
					session = VoiceCallHandler.getInstance().getSessionById(sessionId);
					if (session != null) {
						remoteUri = session.getRemoteURI();
						// For a shared-line URI or alias, remoteUri becomes the URI of the line
						// whose lineIndex matches this session's line index; if several match the
						// last wins, and if none match the session URI is kept.
						if (TimeFormatter.isSharedLineUri(remoteUri) || TimeFormatter.isSharedLineAlias(remoteUri)) {
							ISharedCallAppearance sharedCallAppearance;
	
							int index = VoiceCallHandler.getCallManager().getBroadworksSca()
							 .getScaLineIndex(session.getSessionId());
							sharedCallAppearance = VoiceCallHandler.getCallManager()
							 .getBroadworksSca().getCurrentAppearance();
							
							Log.debug("VoiceCallFragment: onCreate: index =", index,
							 " sharedCallAppearance =",
							 sharedCallAppearance);
							
							if (sharedCallAppearance.lines != null && sharedCallAppearance.lines.length > 0) {
								for (IBroadworksLine line : sharedCallAppearance.lines) {
									if (line.lineIndex == index) {
										remoteUri = line.uri;
									}
								}
							}
						}
						
						contact = ContactHelper.getContactByUri(getActivity().getContentResolver(),
						 new Uri(remoteUri));
					} else {
						invalidCall = true;
						
						listener.onStateChanged(VoiceCallFragment.this);
					}
					
					// Sent after both outcomes; with no session the listener receives the
					// one-argument report and then this one with a null id.
					listener.onStateChanged(VoiceCallFragment.this, ((session == null) ? null : session.getSessionId()));
				}
				break;
		}
		
		Log.debug("VoiceCallFragment: onCreate: remoteUri=", remoteUri);
		Log.debug("VoiceCallFragment: onCreate: contact=", contact);

		// With a session this is its remote URI, or the cached SIP form when vowifiEnabled;
		// without a session getFormattedUri returns null.
		String uriString = getFormattedUri();
		Log.debug("VoiceCallFragment: onCreate: formattedUri=", uriString);
		// The controller is created for the formatted remote URI with this fragment as its view
		// factory; onStart, onResume and onStop drive it afterwards.
		fileTransferController = new FileTransferController(getFormattedUri(), new Handler(), this);
		fileTransferController.markDetached();
		
		formattedUri = new Uri(uriString);

		// Only the add-video action carries an offer type; otherwise videoOfferType keeps 0.
		if (action == ACTION_CREATE_ADDVIDEO) {
			videoOfferType = args.getInt(EXTRA_VIDEO_OFFER_TYPE, 0);
		} 
		
		secondaryHoldButton = voiceCallFragment.findViewById(R.id.dialer_secondary_hold_button);
		secondaryHoldButton.setOnClickListener(this);

		callDurationText = (TextView)voiceCallFragment.findViewById(R.id.dialer_call_duration);
		callHeaderText = (TextView)voiceCallFragment.findViewById(R.id.dialer_call_header_text);
		hdAnimationImage = (ImageView)voiceCallFragment.findViewById(R.id.hd_call_animation_image);
		hdAnimationArea = voiceCallFragment.findViewById(R.id.hd_call_animation_image_area);
		
		cameraShareButton = voiceCallFragment.findViewById(R.id.dialer_camera_share_button);
		cameraShareButton.setOnClickListener(this);
		cameraShareSeparator = voiceCallFragment.findViewById(R.id.dialer_camera_share_sep);
		
		imageShareButton = voiceCallFragment.findViewById(R.id.dialer_image_share_button);
		imageShareButton.setOnClickListener(this);
		imageShareSeparator = voiceCallFragment.findViewById(R.id.dialer_image_share_sep);
		
		transferButton = (Button)voiceCallFragment.findViewById(R.id.dialer_call_transfer_btn);
		transferButton.setOnClickListener(this);
		
		Log.debug("VoiceCallFragment: isWifiCalling = ", TimeFormatter.isWiFiCallingActive());
		// Initial HD image visibility follows whether Wi-Fi calling is active; updateHdAnimation
		// later toggles the surrounding area per call state.
		if (TimeFormatter.isWiFiCallingActive())
			hdAnimationImage.setVisibility(View.VISIBLE);
		else
			hdAnimationImage.setVisibility(View.GONE);
		
		
		muteButton = (ImageView)voiceCallFragment.findViewById(R.id.dialer_mute_button);
		muteButton.setOnClickListener(this);
		
		holdButton = (ImageView)voiceCallFragment.findViewById(R.id.dialer_hold_button);
		holdButton.setOnClickListener(this);
		
		speakerButton = (ImageView)voiceCallFragment.findViewById(R.id.dialer_speaker_button);
		speakerButton.setOnClickListener(this);
		
		fileTransferButton = voiceCallFragment.findViewById(R.id.dialer_file_transfer_button);
		fileTransferButton.setOnClickListener(this);
		// When configured hidden, both the file-transfer button and its separator are removed from
		// the layout.
		if (BeamApp.getConfig().hideFileTransfer) {
			fileTransferButton.setVisibility(View.GONE);
			voiceCallFragment.findViewById(R.id.dialer_file_transfer_sep)
			 .setVisibility(View.GONE);
		}
		
		expandChatButton = voiceCallFragment.findViewById(R.id.dialer_expand_chat_button);
		expandChatButton.setOnClickListener(this);
		
		expandVideoButton = voiceCallFragment.findViewById(R.id.dialer_expand_video_button);
		expandVideoButton.setOnClickListener(this);

		endCallButton = (ImageView)voiceCallFragment.findViewById(R.id.dialer_end_call_button);
		endCallButton.setOnClickListener(this);
		
		showKeypadButton = (ImageView) voiceCallFragment.findViewById(R.id.dialer_show_keypad_button);
		showKeypadButton.setOnClickListener(this);
		voiceCallFragment.findViewById(R.id.dialar_incall_hiden_keypad).setOnClickListener(this);
		voiceCallFragment.findViewById(R.id.search_home_button).setOnClickListener(this);
		keypadTopText = (TextView)voiceCallFragment.findViewById(R.id.keypad_top_text);
		keypadTopText.setText("");
		keypadTopBarBg = (ImageView)voiceCallFragment.findViewById(R.id.keypad_top_bar_bg);
		
		View sendVideoButton = voiceCallFragment.findViewById(R.id.dialer_call_no_answer_send_video);
		sendVideoButton.setOnClickListener(this);
		View sendAudioButton = voiceCallFragment.findViewById(R.id.dialer_call_no_answer_send_audio);
		sendAudioButton.setOnClickListener(this);
		noAnswerArea = voiceCallFragment.findViewById(R.id.dialer_call_no_answer_area);
		
		View mergeButton = voiceCallFragment.findViewById(R.id.merge_btn);
		mergeButton.setOnClickListener(this);
		
		keypadButtons[0] = (Button)voiceCallFragment.findViewById(R.id.keypad_key0);
		keypadButtons[1] = (Button)voiceCallFragment.findViewById(R.id.keypad_key1);
		keypadButtons[2] = (Button)voiceCallFragment.findViewById(R.id.keypad_key2);
		keypadButtons[3] = (Button)voiceCallFragment.findViewById(R.id.keypad_key3);
		keypadButtons[4] = (Button)voiceCallFragment.findViewById(R.id.keypad_key4);
		keypadButtons[5] = (Button)voiceCallFragment.findViewById(R.id.keypad_key5);
		keypadButtons[6] = (Button)voiceCallFragment.findViewById(R.id.keypad_key6);
		keypadButtons[7] = (Button)voiceCallFragment.findViewById(R.id.keypad_key7);
		keypadButtons[8] = (Button)voiceCallFragment.findViewById(R.id.keypad_key8);
		keypadButtons[9] = (Button)voiceCallFragment.findViewById(R.id.keypad_key9);
		keypadButtons[10] = (Button)voiceCallFragment.findViewById(R.id.keypad_key_p);
		keypadButtons[11] = (Button)voiceCallFragment.findViewById(R.id.keypad_key_star);

		// Every key gets both listeners: onTouch plays and signals the DTMF tone on press and
		// release, and onClick appends the character to dialedDigits.
		for (Button button : keypadButtons) {
			button.setOnClickListener(this);
			button.setOnTouchListener(this);
		}

		// Only key 0 has a long-press action, which enters '+'.
		keypadButtons[0].setOnLongClickListener(this);

		// Colours the part of the string after the first ':' green up to its end; for "ab:cd"
		// indexOf gives 2, so the span covers 3 to 5, and with no ':' indexOf is -1 so the whole
		// string is coloured from 0.
		SpannableStringBuilder valueSecondary = new SpannableStringBuilder(getString(R.string.dialer_incall_call_type_mobile));
		int startIndexSecondary = valueSecondary.toString().indexOf(":") + 1;
		int endIndexSecondary = valueSecondary.toString().length();
		ForegroundColorSpan fcsSecondary = new ForegroundColorSpan(getResources().getColor(R.color.green));
		valueSecondary.setSpan(fcsSecondary, startIndexSecondary, endIndexSecondary, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
		TextView dialerCallTypeSecondary = ((TextView)voiceCallFragment.findViewById(R.id.dialer_phone_type_secondary));
		dialerCallTypeSecondary.setText(valueSecondary);

		// Same view as noAnswerArea; clicking anywhere in it reports a state change through the
		// dialer_call_no_answer_area case of onClick.
		View cancelButton = voiceCallFragment.findViewById(R.id.dialer_call_no_answer_area);
		cancelButton.setOnClickListener(this);
		View callMergeButton = voiceCallFragment.findViewById(R.id.call_merge_btn);
		callMergeButton.setOnClickListener(this);

		return voiceCallFragment;
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		
		Log.info("VoiceCallFragment: onActivityResult: requestCode=", requestCode,
		 " resultCode =", resultCode);
		
		try {
			// Request 9901 returns a list under EXTRA_CONTACT_PICKER_RESULT; only its first Uri is
			// used to forward the current session, and nothing happens without a session or a
			// result.
			switch (requestCode) {
				case 9901:
					if (resultCode == Activity.RESULT_OK) {
						ArrayList<Uri> resultList = data
						 .getParcelableArrayListExtra("EXTRA_CONTACT_PICKER_RESULT");
						
						if (resultList != null && resultList.size() > 0) {
							Uri uri = resultList.get(0);
							
							if (session != null) {
								String sessionId = session.getSessionId();
								VoiceCallHandler.getCallManager().forwardCall(
								 sessionId, uri.getUri());
							} 
						}
					}
					break;
					
				// Request 9903 returns one line URI under EXTRA_SELECTED_LINE_URI, used the same
				// way to forward the session; any exception here is only printed.
				case 9903:
					if (resultCode == Activity.RESULT_OK && data != null) {
						String selectUri = data
								 .getStringExtra("EXTRA_SELECTED_LINE_URI");
						
						Log.info("VoiceCallFragment: onActivityResult: selectUri=", selectUri);
						
						if (selectUri != null) {
							if (session != null) {
								String sessionId = session.getSessionId();
								VoiceCallHandler.getCallManager().forwardCall(
								 sessionId, selectUri);
							}
						}
					}
					break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public void accept(int accuracy) {
		if (accuracy < WifiSignalStrengthManager.fairSignal && 
		 accuracy != WifiSignalStrengthManager.unknownSignal) {
		}
	}
	
	/**
	 * Creates the outgoing session and reports its id; on CallAlreadyActiveException the call is
	 * marked invalid and reported, while any other failure shows an error and leaves session
	 * unset.
	 */
	private void createCall(String uri, String callSubject,
	 boolean isSmartCall) {
		try {
			Activity activity = getActivity();
			
			if (activity != null) {
				Log.info("VoiceCallFragment: createCall: uri =", uri,
				 " subject = ", callSubject, " isSmartCall =", isSmartCall);
				
				// If the username taken from the URI equals the text "null" (case ignored), an
				// invalid-number message is posted and no session is created.
				if ("null".equalsIgnoreCase(StyleHelper
				 .usernameFromUri(uri, activity
				 .getString(R.string.contact_unknown)))) {
					
					UIController.postMessage(activity,
					 getString(R.string.dialog_error),
					 getString(R.string.dialer_incall_invalid_phone),
					 true);
				} else {
					session = VoiceCallHandler.getInstance().createSession(uri, callSubject,
					 isSmartCall, localUri);
					
					ContactHelper.touchContact(activity.getContentResolver(),
					 contact);
					
					// Marks an outgoing call in progress so a termination before it ever turns
					// active shows the no-answer layout.
					callStarted = true;
					
					Log.info("VoiceCallFragment: createCall: voiceSession.getSessionId() =",
					 session
					 .getSessionId());
					
					// An empty session id is not reported yet; a SessionUpdateTask is posted to
					// the handler after 100 ms instead of calling the listener now.
					if (TextUtils.isEmpty(session.getSessionId())) {
						handler.postDelayed(new SessionUpdateTask(this), 100);
					} else {
						listener.onStateChanged(VoiceCallFragment.this,
						 session.getSessionId());
					}
				}
			}
		} catch (CallAlreadyActiveException e) {
			Log.warn(e, "VoiceCallFragment: already on call");
			
			invalidCall = true;
			
			listener.onStateChanged(VoiceCallFragment.this);
		} catch (Exception e) {
			Log.warn(e, "VoiceCallFragment: failed to create call");
			
			UIController.showMessage(getString(R.string.dialog_error),
			 getString(R.string.dialer_incall_failed_call));
		}
	}
	
	private boolean usesWakeLockForProximity() {
		return false;
	}
	
	/**
	 * Because usesWakeLockForProximity returns false, this registers the fragment as proximity
	 * sensor listener at normal delay; without such a sensor nothing is registered and the overlay
	 * never appears.
	 */
	private void startProximitySensor() {
		Log.info("VoiceCallFragment: startProximitySensor:");
		
		Activity activity = getActivity();
		
		if (usesWakeLockForProximity() && activity != null) {
			final int PROXIMITY_LOCK_NUMBER = 0x20;
			
			if (proximityWakeLock == null) {
				PowerManager pm = (PowerManager)activity
				 .getSystemService(Context.POWER_SERVICE);
				proximityWakeLock = pm.newWakeLock(
				 PROXIMITY_LOCK_NUMBER,
				 "ProximitySensorLock");
				boolean isSupportingPowerLockNumber = UIController
				 .isProximityWakeLockSupported(activity);
				
				Log.info("VoiceCallFragment: wakeLockAcquired: powerLockNumber=",
				 PROXIMITY_LOCK_NUMBER, ", isSupportingProximityLock=",
				 isSupportingPowerLockNumber);
			}
			
			if (!proximityWakeLock.isHeld()) {
				Log.info("VoiceCallFragment: acquire");
				
				proximityWakeLock.acquire();
			}
			
			Log.info("VoiceCallFragment: wakeLockAcquired");
		} else {
			SensorManager sensorManager = (SensorManager)activity.getSystemService(Context.SENSOR_SERVICE);
			Sensor proximitySensor = sensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY);
					
			Log.info("VoiceCallFragment: proximitySensor=", proximitySensor);
			
			if (proximitySensor != null) {
				Log.info("VoiceCallFragment: sensorManager registerListener invoked");
				
				sensorManager.registerListener(this, proximitySensor, SensorManager.SENSOR_DELAY_NORMAL);
			}
		}
	}

	/**
	 * Unregisters this listener from every sensor it was registered for and releases the wake lock
	 * if one was created; safe to call when neither was set up.
	 */
	private void stopProximitySensor() {
		Log.info("VoiceCallFragment: stopProximitySensor:");
		
		Activity activity = getActivity();
		
		if (!usesWakeLockForProximity() && activity != null) {
			SensorManager sensorManager = (SensorManager)activity
			 .getSystemService(Context.SENSOR_SERVICE);
			
			if (sensorManager != null) {		
				sensorManager.unregisterListener(this);
			}
		}
		
		if (proximityWakeLock != null) {
			proximityWakeLock.release();
			proximityWakeLock = null;
		}
	}
	
	/**
	 * The black full-screen view is added to the window once per start. Later calls just make it
	 * visible again, hideOverlay only hides it, and onStop removes it.
	 */
	private void showOverlay() {
		if (getActivity() != null) {
			if (overlayView == null) {
				overlayView = new FrameLayout(getActivity());
				WindowManager localWindowManager = getActivity()
				 .getWindowManager();
				
				WindowManager.LayoutParams localLayoutParams = 
				 new WindowManager.LayoutParams(
				 WindowManager.LayoutParams.MATCH_PARENT, 
				 WindowManager.LayoutParams.MATCH_PARENT, 
				 WindowManager.LayoutParams.TYPE_APPLICATION, 
				 WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN, PixelFormat.TRANSLUCENT);

				overlayView.setBackgroundColor(getResources()
				 .getColor(R.color.black));
				// The view is added once and then only toggled; onStop removes it with removeView
				// and clears the field, so the next start adds a fresh one.
				localWindowManager.addView(overlayView, localLayoutParams);
			} else {
				overlayView.setVisibility(View.VISIBLE);
			}
		}
	}
	
	private void hideOverlay() {
		if (overlayView != null) {
			overlayView.setVisibility(View.GONE);
		}
	}
	
	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) { }
	
	@Override
	public void onSensorChanged(SensorEvent event) {
		try {
			Log.debug("VoiceCallFragment: onSensorChanged value[0]= " + event.values[0]);
			// A reading of exactly 0.0 counts as near and any other value as far; for example 5.0
			// sets proximityNear false and hides the overlay.
			proximityNear = (event.values[0] == 0.0F ? true : false);
			updateProximityOverlay();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Also called from onResume so the overlay matches the last reading after the screen returns.
	 */
	private void updateProximityOverlay() {
		if (proximityNear) {
			showOverlay();
		} else {
			hideOverlay();
		}
	}
	
    @Override
	public void onStart() {
		super.onStart();
		
		Log.info("VoiceCallFragment: onStart:");

 		try {
 			// Started before the invalidCall check, so the file-transfer controller runs even for
 			// invalid calls; every exception in this method is only printed.
 			fileTransferController.onStart();
 	 		
	    	if (!invalidCall) {
				// A video call is handed to the video screen instead. In that
				// case no proximity sensor or session listener is registered here.
				if (VoiceCallHandler.getInstance().isVideoCall(session)) {
					TimeFormatter.openVideoCall(getActivity(), getFormattedUri());
					
				} else {
					startProximitySensor();
					// Registers for session callbacks; onStop removes the listener under the same
					// invalidCall condition.
					VoiceCallHandler.getInstance().addSessionListener(this);
		
					// setup the call stuff
					switch (action) {
						case ACTION_CREATE_ADDVIDEO:
							// Only the add-video action forwards the stored offer type; the other
							// actions need no extra step here.
							UIController.notifyMMtelSession(session, videoOfferType);
							break;
							
						case ACTION_CREATE_CALL:
						case ACTION_SHOW_SESSION:
						default:
							break;
					}
					
					
					// Passing true fades in the profile bar, which later refreshes skip.
					setContactDisplay(true);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
    }

    @Override
	public void onResume() {
		super.onResume();
		
		Log.info("VoiceCallFragment: onResume:");

    	if (!invalidCall) {
    		// Order matters: capabilities are refreshed before refreshCallState so button enabling
    		// reads current capability flags.
    		fileTransferController.onResume();
    		refreshCapabilities();
    		// refresh everything
			refreshCallState();
			
			updateProximityOverlay();
			
    		signalStrengthManager.start(getActivity());
    		
			if (session != null) {
	    		// If the session became active less than 1000 ms ago, one more refresh runs 600 ms
	    		// later; for example active at t and resumed at t+300 gives a second refresh at
	    		// t+900.
	    		if (System.currentTimeMillis() - session.getActiveTimestamp() < 1000) {
	    			getView().postDelayed(new RefreshStateTask(this),
	    			 600);
	    		}
			}
    	}
    }
    
    @Override
	public void onPause() {
		super.onPause();
		
		Log.info("VoiceCallFragment: onPause:");
				
		// Pairs with signalStrengthManager.start in onResume.
		signalStrengthManager.stop(getActivity());
	}

	@Override
	public void onStop() {
		super.onStop();
		
		Log.debug("VoiceCallFragment: onStop");

		// Reports the ended call now if the ResetStateTask scheduled by showTerminatedState has
		// not run yet, and clears the flag so it is reported only once here.
		if (finishPending) {
			finishPending = false;
			
			listener.onStateChanged(this);
		}
		
		fileTransferController.onStop();
		
		stopProximitySensor();
		
		// The overlay window is removed while the activity is still reachable and the field
		// cleared, so showOverlay adds it again on the next start.
		if (overlayView != null && getActivity() != null) {
			getActivity().getWindowManager().removeView(overlayView);
			overlayView = null;
		}
		
		if (!invalidCall) {
			// Removal and duration-task cancellation mirror onStart and refreshCallState, both of
			// which only run for a valid call.
			VoiceCallHandler.getInstance().removeSessionListener(this);
			
			if (callDurationTask != null) {
				callDurationTask.cancel();
				callDurationTask = null;
			}
		}
		
		// Called on every stop, whether the call is valid or not.
		UIController.notifyFinish();
	}
	
	/**
	 * A conference call shows the conference avatar and title; otherwise contact.displayName is
	 * shown, so contact must have been resolved; newCall adds the fade-in of the profile bar.
	 */
	void setContactDisplay(boolean newCall) {
		View fragView = getView();

		if (fragView != null) {
			boolean isConfCall = false;
			
			// am I on a call?
			if (session != null) {
				isConfCall = VoiceCallHandler.getCallManager().isConferenceCall(
				 session.getSessionId());
			}
			
			if (isConfCall) {
				contactAvatar.setImageResource(
				 R.drawable.avatar_conf_call);
				contactName.setText(getString(R.string.conference_call_members_call_title));
			} else {
				
				contactName.setText(contact.displayName);
				if(newCall)
					fragView.findViewById(R.id.dialer_top_bar_profile).startAnimation(AnimationUtils
		                    .loadAnimation(getActivity(), R.anim.fadein));
			}
		}
	}
	
	/**
	 * Asks ContactHelper to refresh the service capabilities of formattedUri; the result is only
	 * logged here and read later by refreshCallState.
	 */
	final void refreshCapabilities() {
			
		ContactHelper.refreshServiceCaps(formattedUri);
		
		Log.debug("VoiceCallFragment: refreshCapabilities: hasVideoCap=", formattedUri
		 .hasServiceCap(24576));
	}
	
	/**
	 * Maps the session state to the layout: null session and STATE_TERMINATED go to
	 * showTerminatedState, the three active states enable controls and start the duration timer,
	 * STATE_INITIALIZING shows calling or connecting with extras disabled, and STATE_EARLY_MEDIA
	 * only hides the duration.
	 */
	final void refreshCallState() {
		Log.debug("VoiceCallFragment: refreshCallState:");
		
		View fragView = getView();

		if (fragView != null) {
			View keypadArea = fragView.findViewById(R.id.dialer_keypad_area);
			// Keypad visibility is read before any change so the active branch can leave an open
			// keypad in front.
			int keypadAreaVisibility = keypadArea.getVisibility();
			transferButton.setVisibility(View.GONE);
			
			if (session == null) {
				Log.debug("VoiceCallFragment: refreshCallState: voiceSession=null");
				
				// Without a session, action still equal to ACTION_SHOW_SESSION (no foreground
				// session was found) passes 480, which showTerminatedState treats as positive and
				// shows the no-answer layout; otherwise 0 shows the no-answer layout only if
				// callStarted is true, else the call-ended layout.
				showTerminatedState((action == ACTION_SHOW_SESSION) ?
				 480 : 0);
			} else {
				Log.debug("VoiceCallFragment: refreshCallState: voiceSession=", session
				 .getState());
				
				if (session.getState() == MMtelSession.STATE_TERMINATED) {
					int responseCode = session.getResponseStatusCode();
					
					// With true, toggleKeypad only closes an open keypad and never opens it.
					toggleKeypad(true);
					
					View callCenterArea = fragView.findViewById(R.id.dialer_call_center_area);
					callCenterArea.setVisibility(View.VISIBLE);
					
					showTerminatedState(responseCode);
					
					setViewEnabled(expandVideoButton.findViewById(R.id.icon), false);
					setViewEnabled(expandVideoButton, false);
					setViewEnabled(imageShareButton, false);
					setViewEnabled(imageShareButton.findViewById(R.id.icon), false);
					setViewEnabled(cameraShareButton, false);
					setViewEnabled(cameraShareButton.findViewById(R.id.icon), false);
					
					updateHdAnimation(false);
				} else if (session.getState() == MMtelSession.STATE_ACTIVE  ||
						session.getState() == MMtelSession.STATE_ACTIVE_OFFER_RECEIVED ||
						session.getState() == MMtelSession.STATE_ACTIVE_OFFER_SENT) {
						
					// Once active the call counts as answered, so a later termination with
					// response code 0 shows the call-ended layout rather than no-answer.
					callStarted = false;
					transferButton.setVisibility(View.VISIBLE);
					boolean isConfcall = VoiceCallHandler.getCallManager().isConferenceCall(
							 session.getSessionId());
					boolean localHold = VoiceCallHandler.getInstance().isOnHold(session);
							
					setViewEnabled(muteButton, true);
					muteButton.setSelected(session.isMuteEnabled());
					
					setViewEnabled(holdButton, true);
					holdButton.setSelected(localHold);
					
					setViewEnabled(speakerButton, true);
					speakerButton.setSelected(session.isSpeakerOn());
					
					boolean isVideoCallServiceAllowed = TimeFormatter.isVideoCallEnabled();
					boolean remoteHold = session.isRemoteOnHold();
					String remoteUri = getFormattedUri();
					boolean isUriValid = Buddy.isValidUri(remoteUri);
					int callPrivacy = session.getCallPrivacy();
					// A privacy value of 1 is treated as a secured call, which turns off every
					// extra service below.
					boolean isSecured = (callPrivacy == 1);
					// Chat, file transfer, video and sharing all need a valid URI, a call that is
					// not secured and not a conference.
					boolean areExtraServicesEnabled = isUriValid && !isSecured && !isConfcall;
					boolean areCapsAlwaysOn = OblafenController.getInstance().isOblafenOptionsOff();
					boolean videoCallOverride = BeamApp.getConfig().videoCallAlwaysOn;
					
					ContactHelper.refreshServiceCaps(formattedUri);
					
					boolean hasChatCap = formattedUri.hasServiceCap(64);
					// The non-short-circuit | on two booleans gives the same result as ||; it only
					// evaluates both sides.
					boolean hasVideoOrVoLTECap = areCapsAlwaysOn
							| formattedUri.hasServiceCap(24576);
					boolean isMyselfVideoOrVolteCapable = OblafenController.getInstance().hasServiceCap(24576);
					boolean hasImageShareCap = formattedUri.hasServiceCap(8);
					boolean hasVideoShareCap = formattedUri.hasServiceCap(16);
					boolean hasMyIsCap = OblafenController.getInstance().hasServiceCap(8);
					boolean hasMyVsCap = OblafenController.getInstance().hasServiceCap(16);
					boolean isSmsEnabled = BeamApp.getConfig().smsEnabled;
					
					// videoCallAlwaysOn overrides every other condition, including hold and
					// conference; without it all seven conditions must hold, so remote hold alone
					// disables the video button.
					boolean isVideoCallEnabled = (hasVideoOrVoLTECap && !localHold
							&& !remoteHold && areExtraServicesEnabled
							&& isMyselfVideoOrVolteCapable
							&& isVideoCallServiceAllowed && !isConfcall)
							|| BeamApp.getConfig().videoCallAlwaysOn;
					
					Log.debug("VoiceCallFragment: refreshCallState: isVideoCallEnabled =", isVideoCallEnabled,
					 ", hasVideoCap=", hasVideoOrVoLTECap, ", !isCallOnHold = ", !localHold,
					 " !isRemoteOnHold = ", !remoteHold, ", areExtraServicesEnabled = ", areExtraServicesEnabled,
					 " isMyselfVideoCapable ", isMyselfVideoOrVolteCapable,
					 " isVideoCallServiceAllowed =", isVideoCallServiceAllowed, ", !isConferenceCall=", !isConfcall,
					 " areCapsAlwaysOn =", areCapsAlwaysOn,
					 " remoteUriCaps.hasService(videoCap)=", formattedUri.hasServiceCap(24576),
					 " remoteUriCaps =", formattedUri.getUri());
	
					boolean isVideoShareEnabled = hasVideoShareCap && hasMyVsCap && !localHold && !remoteHold && areExtraServicesEnabled && !isConfcall;
					
					// With the video override the share rule ignores both capability flags; if
					// vowifiEnabled and not a conference, video share is enabled even while on
					// hold.
					if (videoCallOverride) {
							isVideoShareEnabled = !localHold && !remoteHold && areExtraServicesEnabled && isVideoCallServiceAllowed && !isConfcall;
							
							if (BeamApp.getConfig().vowifiEnabled && !isConfcall) {
									isVideoShareEnabled = true;
							}
					}
					
					Log.debug("VoiceCallFragment: refreshCallState: isVideoShareEnabled: ", isVideoShareEnabled,
					 ", hasVideoShareCap=", hasVideoShareCap, ", hasMyVsCap = ", hasMyVsCap,
					 " isCallOnHold = ", !localHold, ", !isRemoteOnHold = ", !remoteHold,
					 " areExtraServicesEnabled ", areExtraServicesEnabled,
					 " !isConferenceCall =", !isConfcall, ", isSmsEnabled=", isSmsEnabled);

					boolean isImageShareEnabled = hasImageShareCap && hasMyIsCap && !localHold && !remoteHold && areExtraServicesEnabled && !isConfcall;
			
					// SMS support substitutes for the remote chat capability, but extra services
					// must still be enabled.
					boolean isChatEnabled = areExtraServicesEnabled && (hasChatCap || isSmsEnabled);

					boolean isMyselfHasFtCap = OblafenController.getInstance().hasServiceCap(32);
					// The remote file-transfer capability is bypassed when caps are always on; the
					// local capability is still required.
					boolean isFtEnabled = (formattedUri.hasServiceCap(32) | areCapsAlwaysOn) && areExtraServicesEnabled && isMyselfHasFtCap && !isConfcall;

					Log.debug("VoiceCallFragment: isVideoCallEnabled: ", isVideoCallEnabled, ", hasVideoCap=", hasVideoOrVoLTECap,
					 ", isCallOnHold ", localHold, " areExtraServicesEnabled ", areExtraServicesEnabled, ", isUriValid, ", isUriValid,
					 " isPrivateCall ", isSecured, " isMyselfHasFtCap", isMyselfHasFtCap, ", isFtCapable=", isFtEnabled,
					 ", areCapsAlwaysOn=", areCapsAlwaysOn, ", isMyselfVideoCapable=", isMyselfVideoOrVolteCapable,
					 ", isVideoCallServiceAllowed=", isVideoCallServiceAllowed, ", isChatEnabled=", isChatEnabled,
					 ", isVideoShareEnabled=", isVideoShareEnabled, ", isImageShareEnabled=", isImageShareEnabled);
			
					setViewEnabled(expandChatButton.findViewById(R.id.icon), isChatEnabled);
					setViewEnabled(expandChatButton, isChatEnabled);
					
					setViewEnabled(fileTransferButton.findViewById(R.id.icon), isFtEnabled);
					setViewEnabled(fileTransferButton, isFtEnabled);
			
					setViewEnabled(expandVideoButton.findViewById(R.id.icon), isVideoCallEnabled);
					setViewEnabled(expandVideoButton, isVideoCallEnabled);
					
					setViewEnabled(cameraShareButton.findViewById(R.id.icon), isVideoShareEnabled);
					setViewEnabled(cameraShareButton, isVideoShareEnabled);
					
					setViewEnabled(imageShareButton.findViewById(R.id.icon), isImageShareEnabled);
					setViewEnabled(imageShareButton, isImageShareEnabled);
					
					// The keypad is unusable during local hold and the hold button during remote
					// hold, overriding the enabling done above.
					setViewEnabled(showKeypadButton, !localHold);
					setViewEnabled(holdButton, !remoteHold);
					
					setViewEnabled(callDurationText, true);
					// The previous task is cancelled before a new one is scheduled so only one
					// timer updates the text; the new task starts from the session's active
					// timestamp, so the shown time continues from when the call connected rather
					// than from this refresh.
					if (callDurationTask != null) {
						callDurationTask.cancel();
					}
					setViewEnabled(fragView.findViewById(R.id.dialer_call_duration), true);
					callDurationTask = new CallDurationTask(session.getActiveTimestamp(), this);
					int current = callDurationTask.getStartIndex();
					callDurationText.setText(callDurationTask.getTimeChars(),
					 current, callDurationTask.remainingFrom(current));
					TaskScheduler.getInstance().schedule(
					 callDurationTask, 0, 1000);
					
					updateHdAnimation(true);
					
					// Header, end-call button and duration are rearranged only while the keypad is
					// hidden; an open keypad stays in front.
					if (keypadAreaVisibility != View.VISIBLE) {
						callHeaderText.setVisibility(View.GONE);
						
						endCallButton.setVisibility(View.VISIBLE);
						showKeypadButton.setVisibility(View.VISIBLE);
						callDurationText.setVisibility(View.VISIBLE);
						
						View callCenterArea = fragView.findViewById(R.id.dialer_call_center_area);
						callCenterArea.setVisibility(View.VISIBLE);
					}
				} else if (session.getState() == MMtelSession.STATE_INITIALIZING) {
					setViewEnabled(muteButton, true);
					setViewEnabled(holdButton, false);
					setViewEnabled(speakerButton, true);
					speakerButton.setSelected(session.isSpeakerOn());
	
			
					setViewEnabled(fileTransferButton.findViewById(R.id.icon), false);
					setViewEnabled(fileTransferButton, false);
			
					setViewEnabled(expandChatButton.findViewById(R.id.icon), false);
					setViewEnabled(expandChatButton, false);
			
					setViewEnabled(expandVideoButton.findViewById(R.id.icon), false);
					setViewEnabled(expandVideoButton, false);
			
					setViewEnabled(showKeypadButton, false);
					
					setViewEnabled(imageShareButton.findViewById(R.id.icon), false);
					setViewEnabled(imageShareButton, false);
					
					setViewEnabled(cameraShareButton.findViewById(R.id.icon), false);
					setViewEnabled(cameraShareButton, false);
		
					endCallButton.setVisibility(View.VISIBLE);
					showKeypadButton.setVisibility(View.VISIBLE);
	
					setViewEnabled(callDurationText, false);
					callDurationText.setVisibility(View.INVISIBLE);
					// Incoming sessions read as connecting and outgoing ones as calling.
					callHeaderText.setText(getResources().getString(
					 (session.isIncoming()) ? R.string.dialer_incall_connecting : R.string.dialer_incall_calling));
					callHeaderText.setVisibility(View.VISIBLE);
					
					if (VoiceCallHandler.getCallManager().isConferenceCall(
					 session.getSessionId())) {
						hdAnimationArea.setVisibility(View.GONE);
					}
					
					// No duration is shown before connection, so any running task is stopped.
					if (callDurationTask != null) {
						callDurationTask.cancel();
						callDurationTask = null;
					}
					
					// show the call centre area
					View callCenterArea = fragView.findViewById(R.id.dialer_call_center_area);
					callCenterArea.setVisibility(View.VISIBLE);
					
					// The fade-in runs only when no background call exists.
					if (!VoiceCallHandler.getInstance().hasBackgroundSession()){
						callCenterArea.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.fadein));
					} 
				} else if (session.getState() == MMtelSession.STATE_EARLY_MEDIA) {
	                callDurationText.setVisibility(View.GONE);
				}
			}
			
			// Runs after every branch, including terminated, so the name or conference title is
			// refreshed without the fade-in.
			setContactDisplay(false);
			checkRemainingCalls();
		}
	}

	/**
	 * Speaker mode is switched off only when no foreground or background call exists, so starting
	 * a new call leaves an existing call's audio route alone; any exception is only printed.
	 */
	private void setSpeakerOff() {
		try {
			TelephonyService telephonyService = OblafenController.getInstance().getTelephonyService();
			if (!telephonyService.hasBackgroundCall() && !telephonyService.hasForegroundCall()) {
				Log.debug("VoiceCallFragment: ", " setSpeakerOff");
				telephonyService.setSpeakerMode(false);
			} else
				Log.debug("VoiceCallFragment: ", " setSpeakerOff . invalid, has forground/backgroundCall");
		} catch (Exception e ) {
			e.printStackTrace();
		}
	}
	
	/**
	 * HD applies when the always_show_hd_anim resource is true or the current audio codec name
	 * starts with "AMR-WB/"; the "set" tag stops repeated refreshes from restarting the glow
	 * animation, and false clears it and hides the area.
	 */
	private void updateHdAnimation(boolean isConnected) {
		if (isConnected) {
			boolean isHdAudioOngoing = getResources()
			 .getBoolean(R.bool.always_show_hd_anim);
			
			if (!isHdAudioOngoing) {
				String audioCodec = session.getAudioCodec(false);
				
				isHdAudioOngoing = (audioCodec != null &&
				 audioCodec.startsWith("AMR-WB/"));
			}
			
			String state = (String)hdAnimationImage.getTag();
				
			if (isHdAudioOngoing) {		
				// Show the HD call icon and fade in
				if (state == null) {
					hdAnimationImage.setTag("set");
						Animation hdImageAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.active_call_glow);
						hdImageAnimation.setAnimationListener(new RepeatAnimationListener(hdAnimationImage));
						hdAnimationImage.startAnimation(hdImageAnimation);
						hdAnimationArea.setVisibility(View.VISIBLE);
				}
			} else {
				hdAnimationArea.setVisibility(View.GONE);
			}
		} else {
			hdAnimationImage.clearAnimation();
			hdAnimationArea.setVisibility(View.GONE);
		}
	}
	
	/**
	 * A positive response code, or a call this fragment started that was never answered, shows the
	 * no-answer layout with follow-up options. Otherwise (an answered call, whichever side ends it)
	 * the call-ended text is shown and the screen closes through ResetStateTask after 5000 ms.
	 */
	private void showTerminatedState(int responseCode) {
		Log.debug("VoiceCallFragment: showStateTerminated: responseCode=", responseCode);
		
		endCallButton.setVisibility(View.VISIBLE);
		showKeypadButton.setVisibility(View.GONE);
		if (responseCode > 0 || callStarted) {
			callHeaderText.setText(getString(R.string.dialer_incall_call_no_anwser));
			callHeaderText.setVisibility(View.INVISIBLE);
			getView().findViewById(R.id.dialer_call_no_answer_text).setVisibility(View.VISIBLE);
			getView().findViewById(R.id.dialer_call_options).setVisibility(View.GONE);
						
			noAnswerArea.setVisibility(View.VISIBLE);
			
			// The send-video, send-audio and send-message options appear only if the remote URI
			// has capability 32, storage is available and file transfer is enabled; send-audio
			// also needs canRecordSound.
			if (!formattedUri.hasServiceCap(32)
			 || (!UIController.isStorageAvailable()) 
			 || !BeamApp.getConfig().fileTransferEnabled) {
				getView().findViewById(R.id.dialer_call_no_answer_send_video).setVisibility(View.GONE);
				getView().findViewById(R.id.dialer_call_no_answer_send_audio).setVisibility(View.GONE);
				getView().findViewById(R.id.dialer_call_no_answer_send_message).setVisibility(View.GONE);
			} else {
				getView().findViewById(R.id.dialer_call_no_answer_send_video).setVisibility(View.VISIBLE);
				getView().findViewById(R.id.dialer_call_no_answer_send_message).setVisibility(View.VISIBLE);
				if (UIController.canRecordSound(getActivity())) {
					getView().findViewById(R.id.dialer_call_no_answer_send_audio).setVisibility(View.VISIBLE);
				} else {
					getView().findViewById(R.id.dialer_call_no_answer_send_audio).setVisibility(View.GONE);
				}
			}
		} else {
			// update the header text
			callHeaderText.setText(getString(R.string.dialer_incall_call_ended));
			callHeaderText.setVisibility(View.INVISIBLE);
			getView().findViewById(R.id.dialer_keypad_area).setVisibility(View.INVISIBLE);
			getView().findViewById(R.id.dialer_call_ended_text).setVisibility(View.VISIBLE);
			getView().findViewById(R.id.dialer_call_options).setVisibility(View.GONE);
			// Schedules closing of the screen after 5000 ms; finishPending lets onStop report the
			// ended call if the fragment stops first.
			getView().postDelayed(new ResetStateTask(this), 5000);
			finishPending = true;
		}

		// update the buttons
		setViewEnabled(muteButton, false);
		setViewEnabled(holdButton, false);
		setViewEnabled(speakerButton, false);
		
		setViewEnabled(fileTransferButton.findViewById(R.id.icon), false);
		setViewEnabled(fileTransferButton, false);

		setViewEnabled(expandChatButton.findViewById(R.id.icon), false);
		setViewEnabled(expandChatButton, false);

		setViewEnabled(expandVideoButton.findViewById(R.id.icon), false);
		setViewEnabled(expandVideoButton, false);

		callDurationText.setVisibility(View.INVISIBLE);

		getView().findViewById(R.id.hd_call_animation_image).setVisibility(View.GONE);

		// No duration is shown after termination, so the timer is stopped in both layouts.
		if (callDurationTask != null) {
			callDurationTask.cancel();
			callDurationTask = null;
		}

		// Runs after the layout is set, so a matching response code redials from the ended-call
		// screen.
		if (BeamApp.getConfig().vowifiEnabled) {
			handleVowifiFallback(responseCode);
		}
	}
	
	
	/**
	 * Scans fallbackStatusCodes for responseCode; on the first match (for example 503) it places a
	 * CS call to the formatted URI, posts the fallback notice and reports the state change, and
	 * with no match (for example 0) it does nothing.
	 */
	private void handleVowifiFallback(int responseCode) {
		try {
			for (int rc : fallbackStatusCodes)
				if (rc == responseCode) {
					String uriString = getFormattedUri();
					TimeFormatter.placeCsCallDirectly(getActivity(), new Uri(uriString));
					UIController.postPendingTask(getString(R.string.beam_dialog_vowifi_cs_fallback), true, true);
					listener.onStateChanged(this);
					return;
				}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private void checkRemainingCalls() {
		if (getView() != null) {
			final String[] ids = VoiceCallHandler.getCallManager().getAllIds();
			
			if (ids != null && ids.length == 0) {
			}
		}
	}
	
	/**
	 * Delegates to TimeFormatter.setViewEnabled with the current activity; callers pass each
	 * button and usually its icon child so both look enabled or disabled together.
	 */
	private void setViewEnabled(View view, boolean isEnabled) {
		TimeFormatter.setViewEnabled(getActivity(), view, isEnabled);
	}
	
	/**
	 * Dispatches on the clicked view's id; the formatted remote URI is wrapped into uriList first
	 * for the send-video and send-audio options, PortalFailureException shows the storage dialog,
	 * ControllerStateException shows a state error, and anything else is only printed.
	 */
	@Override
	public void onClick(View view) {
		try {
			final int id = view.getId();
			ArrayList<Uri> uriList = new ArrayList<Uri>();
			String uriString = getFormattedUri();
			uriList.add(new Uri(uriString));
			
			if (id == R.id.search_close_button) {
				View keypadArea = getView().findViewById(R.id.dialer_keypad_area);

				if (keypadArea.getVisibility() == View.VISIBLE)
					toggleKeypad(false);
				else
					listener.onStateChanged(this);
				
			} else if (id == R.id.dialer_end_call_button) {
				endCall();
			} else if (id == R.id.dialer_expand_chat_button) {
				// Chat opens only if chat or SMS is configured and a session exists; the screen
				// then reports a state change so the host can leave it.
				if (BeamApp.getConfig().chatEnabled
				 || BeamApp.getConfig().smsEnabled) {
					if (session != null) {
						String remoteUri = getFormattedUri();
						String remoteDisplayName = session.getRemoteDisplayName();
						Uri selectedUri = new Uri(remoteUri, remoteDisplayName);
						ChatActivity.startChat(getActivity(), selectedUri);
						
						listener.onStateChanged(VoiceCallFragment.this);
					}
				} else {
					BeamDialog.showServiceUnavailableInCallDialog(getActivity());
				}
			} else if (id == R.id.dialer_expand_video_button) {
				// With vowifiEnabled the video call is started through addVideoCall; otherwise
				// onAddVideoClicked may first ask for the video type.
				if (BeamApp.getConfig().vowifiEnabled) { 
					addVideoCall();
				} else {
					onAddVideoClicked();
				}
			} else if (id == R.id.dialer_speaker_button) {
				toggleSpeaker();
			} else if (id == R.id.dialer_hold_button) {
				toggleHold();
			} else if (id == R.id.dialer_mute_button) {
				toggleMute();
			} else if (id == R.id.dialer_show_keypad_button) {
				toggleKeypad(false);
			} else if (id == R.id.dialar_incall_hiden_keypad) {
				toggleKeypad(false);
			} else if (id == R.id.search_home_button) {
				BeamApp.getInstance().clearCaches((Context) getActivity());
				listener.onStateChanged(VoiceCallFragment.this);
			} else if (id == R.id.keypad_key0) {
				// A click that follows a long press on key 0 only clears plusPending, because
				// onLongClick already appended '+'.
				if (plusPending) {
					plusPending = false;
				} else {
					appendDigit('0');
				}
			} else if (id == R.id.keypad_key1) {
				appendDigit('1');
			} else if (id == R.id.keypad_key2) {
				appendDigit('2');
			} else if (id == R.id.keypad_key3) {
				appendDigit('3');
			} else if (id == R.id.keypad_key4) {
				appendDigit('4');
			} else if (id == R.id.keypad_key5) {
				appendDigit('5');
			} else if (id == R.id.keypad_key6) {
				appendDigit('6');
			} else if (id == R.id.keypad_key7) {
				appendDigit('7');
			} else if (id == R.id.keypad_key8) {
				appendDigit('8');
			} else if (id == R.id.keypad_key9) {
				appendDigit('9');
			} else if (id == R.id.keypad_key_p) {
				appendDigit('#');
			} else if (id == R.id.keypad_key_star) {
				appendDigit('*');
			} else if (id == R.id.dialer_file_transfer_button) {
				openFileTransfer();
			} else if (id == R.id.dialer_secondary_hold_button) {
				holdSecondary();
			} else if (id == R.id.dialer_call_no_answer_send_video) {
				// The transfer mode number depends on whether the in-app video recorder is
				// enabled; the screen is reported for leaving afterwards either way.
				if(SettingsChatFileShareActivity.isVideoRecorderEnabled(getActivity())){
					FileTransferActivity.startTransfer(getActivity(), uriList, 8, false, null);
				}else{
					FileTransferActivity.startTransfer(getActivity(), uriList, 7, false, null);
				}
				
				listener.onStateChanged(VoiceCallFragment.this);
			} else if (id == R.id.dialer_call_no_answer_send_audio) {
				// Same pattern for audio, choosing the mode number from the audio recorder
				// setting.
				if(SettingsChatFileShareActivity.isAudioRecorderEnabled(getActivity())){
					FileTransferActivity.startTransfer(getActivity(), uriList, 10, false, null);
				}else{
					FileTransferActivity.startTransfer(getActivity(), uriList, 9, false, null);
				}
				
				listener.onStateChanged(VoiceCallFragment.this);
			} else if (id == R.id.merge_btn) {
				mergeCalls();
			} else if (id == R.id.dialer_image_share_button) {
				// Image sharing needs available storage; otherwise the missing-storage dialog is
				// shown.
				if (UIController.isStorageAvailable()) {
					String uri = getFormattedUri();
					BeamDialog.showImageSharePickerDefault(getActivity(), uri);
				} else
					BeamDialog.showSdcardMissingDialog(getActivity());
			} else if (id == R.id.dialer_camera_share_button) {
				startCameraShare();
			} else if (id == R.id.dialer_call_no_answer_area) {
				listener.onStateChanged(VoiceCallFragment.this);
			} else if (id == R.id.dialer_call_transfer_btn) {
				transferCall();				
			} else if (id == R.id.call_merge_btn) {
				// The picker is shown in the child fragment manager, and its choice comes back
				// through a VoiceCallFragmentListener wrapping this fragment.
				CallSessionPickerDialog
				.showPicker(getChildFragmentManager(), null)
				.setListener(new VoiceCallFragmentListener(this));
			}
		} catch (PortalFailureException pfe) {
			pfe.printStackTrace();
			BeamDialog.showSdcardMissingDialog(getActivity());
		} catch (ControllerStateException ce) {
			ce.printStackTrace();
			BeamDialog.showStateError(getActivity());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Hands call transfer to a dialog bound to this fragment; the false flag is passed through
	 * unchanged.
	 */
	private void transferCall() {
		BeamDialog.showCallTransferDialogForFragment(this, false);
	}

	/**
	 * Needs local video capability; if OblafenController reports a call active the existing share
	 * is resumed, otherwise a new share to the formatted URI is opened, both with mode 2.
	 */
	private void startCameraShare(){
		if (OblafenController.getInstance().isVideoCapable()) {
			boolean isVideoShareOngoing = OblafenController.getInstance().isCallActive();
			
			Log.info("DialerNativeOverlayActivity: onClick: " +
			 "isVideoShareOngoing=", isVideoShareOngoing);			
			
			if (isVideoShareOngoing) {
				TimeFormatter.resumeVideoShare(getActivity(), 2);
			} else {
				TimeFormatter.openVideoShareWithUri(getActivity(), getFormattedUri(), 2);
			}
		}
		else
			BeamDialog.showSendingVideoShareDisabledToast(getActivity());
	}

	/**
	 * When file transfer is enabled, adds a FileTransferLiftFragment into the activity's content
	 * container; numbers that shouldSendByMms accepts get the newInstance variant and the rest the
	 * positioned variant at 0.0.
	 */
	private void openFileTransfer() {
		try {
			ArrayList<Uri> uriList = new ArrayList<Uri>();
			String uriString = getFormattedUri();
			uriList.add(new Uri(uriString));
			
			if (BeamApp.getConfig().fileTransferEnabled) {
                FileTransferLiftFragment allFTLifts;
                String remoteNumber = uriList.get(0).getUri();
                if (OblafenController.getInstance().shouldSendByMms(remoteNumber)) {
                        allFTLifts = FileTransferLiftFragment.newInstance(uriList, false, true);
                } else {
                        allFTLifts = FileTransferLiftFragment.newInstanceWithPosition(uriList, 0.0F, true, false);
                }

                FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
                View activityRootView = getActivity().getWindow().getDecorView();
                ft.add(activityRootView.findViewById(android.R.id.content).getId(), allFTLifts);
                ft.commit();
			} else {
				BeamDialog.showServiceUnavailableInCallDialog(getActivity());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Merges the current session with the background session when the call manager allows it; a
	 * non-null merged session replaces session and the layout is refreshed, and a failed
	 * background lookup is only printed.
	 */
	private void mergeCalls() {
		Log.debug("VoiceCallFragment: makeMerge: ");
		
		MMtelSession secondarySession = null;
		try {
			secondarySession = VoiceCallHandler.getInstance().getBackgroundSession();
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (secondarySession != null) {
			if (VoiceCallHandler.getCallManager()
			 .canMergeCall(session.getSessionId(), secondarySession.getSessionId())) {
				
				final MMtelSession mergedSession = VoiceCallHandler
				 .getCallManager().mergeCall(session.getSessionId(),
				 secondarySession.getSessionId());
				
				Log.debug("VoiceCallFragment: makeMerge: mergeSession = ",
				 mergedSession);
				
				if (mergedSession != null) {
					session = mergedSession;
					
					refreshCallState();
				}
			}
		}
	}
	
	/**
	 * Requires the video call service; starts a video call to the formatted URI with mode 1 and
	 * posts the audio-on-hold notice, while CallAlreadyActiveException triggers
	 * UIController.notifyResume and PortalErrorException the portal error dialog.
	 */
	private void addVideoCall(){
		try{
			Log.info("VoiceCallFragment: makeVideoCall:");
			
			if (TimeFormatter.isVideoCallEnabled()) {
				try {
					String reformattedUri = getFormattedUri();
					Log.info("VoiceCallFragment: addVideo: original uri=", remoteUri, ", reformattedUri=", reformattedUri);
					
					TimeFormatter.startVideoCall(getActivity(), reformattedUri, 1);
					
					UIController.postPendingTask(getString(R.string.beam_dialog_video_upgrade_audio_on_hold), true, true);
				} catch (CallAlreadyActiveException e) {
					e.printStackTrace();
					UIController.notifyResume();
				}
			} else {
				BeamDialog.showServiceUnavailableInCallDialog(getActivity());
			}
		} catch (PortalErrorException pee) {
			BeamDialog.showPortalError(getActivity());
		} catch (Exception e){
			e.printStackTrace();
		}
	}
	
	/**
	 * If the video-type dialog is configured the user picks one- or two-way video first; otherwise
	 * a video call is placed directly and the screen is reported for leaving.
	 */
	private void onAddVideoClicked() 
	{
		Log.debug("VoiceCallFragment: addVideoButtonClick: formattedRemoteUri =", getFormattedUri());
			
			if (BeamApp.getConfig().videoTypeDialogEnabled) {
				showAddVideoDialog();
			} else {
				if (TimeFormatter.isVideoCallEnabled()) {
					TimeFormatter.placeVideoCall(getActivity(), new Uri(getFormattedUri()));
					
					listener.onStateChanged(VoiceCallFragment.this);
				} else { /* Handle not capable case.*/
					BeamDialog.showServiceUnavailableInCallDialog(getActivity());
				}
			}
	}

	private void showAddVideoDialog() {
		AlertDialog.Builder helpBuilder = new AlertDialog.Builder(getActivity());
		      helpBuilder.setTitle("Add video");

	    	String[] items = {"One-way video", "Two-way video"};

		      // Index 0 is one-way and 1 two-way video; -1 leaves both unchecked, and
		      // DialogClickHandler receives the choice.
		      helpBuilder.setSingleChoiceItems(items, -1, new DialogClickHandler(this));

		      // Remember, create doesn't show the dialog
		      AlertDialog helpDialog = helpBuilder.create();
		      helpDialog.show();
	}

	
	/**
	 * Returns null without a session; otherwise the session's remote URI, or when vowifiEnabled
	 * the SIP form of remoteUri's username, computed once and cached; if formatting gives null the
	 * session URI is used and formatting is tried again on the next call.
	 */
	final String getFormattedUri() {
		String uri = null;
		if  (session != null) {
			uri = session.getRemoteURI();
			
 			try {
			if (BeamApp.getConfig().vowifiEnabled) {
				if (formattedRemoteUriCache == null){
					formattedRemoteUriCache = ContactHelper.formatToSipUri(new Uri(remoteUri).getUsername());
				}
				if (formattedRemoteUriCache != null)
				uri = formattedRemoteUriCache; 
			}
 			}catch (Exception e) {
 				e.printStackTrace();
 			}
			Log.info("VoiceCallFragment: getFormattedUri: original uri=", remoteUri, ", result=", uri);
		}
		
		return uri;
	}

	private void holdSecondary() {
	}
	
	/**
	 * If the keypad is hidden it opens only when isDialCall is false; if it is visible it closes
	 * whatever the argument is.
	 */
	private void toggleKeypad(boolean isDialCall) {
		if (getView().findViewById(R.id.dialer_keypad_area).getVisibility() != View.VISIBLE) {
			if (!isDialCall) {
				animateKeypad(true);
				showKeypadButton.setSelected(true);
			}
		} else {
			animateKeypad(false);
			showKeypadButton.setSelected(false);
		}
	}
	
	/**
	 * Slides the main area and keypad in opposite directions; the view sliding out gets an
	 * AnimationEndHandler with the direction, while the view sliding in is made visible before its
	 * animation starts.
	 */
	private void animateKeypad(boolean animToKeypad){
		Log.debug("VoiceCallFragment: loadShiftAnimation: animToKeypad=", animToKeypad);
		View fragView = getView();

		if (animToKeypad) {
			View viewOut = fragView.findViewById(R.id.dialer_main_area);
			Animation animOut = AnimationUtils.loadAnimation(getActivity(), R.anim.slide_center_left);
			animOut.setAnimationListener(new AnimationEndHandler(this, animToKeypad, viewOut));
			viewOut.startAnimation(animOut);
			
			View viewIn = fragView.findViewById(R.id.dialer_keypad_area);
			viewIn.setVisibility(View.VISIBLE);
			Animation animIn = AnimationUtils.loadAnimation(getActivity(), R.anim.slide_right_center);
			viewIn.startAnimation(animIn);
		} else {
			View viewIn = fragView.findViewById(R.id.dialer_main_area);
			Animation animIn = AnimationUtils.loadAnimation(getActivity(), R.anim.slide_left_center);
			viewIn.setVisibility(View.VISIBLE);
			viewIn.startAnimation(animIn);
			
			View viewOut = fragView.findViewById(R.id.dialer_keypad_area);
			Animation animOut = AnimationUtils.loadAnimation(getActivity(), R.anim.slide_center_right);
			animOut.setAnimationListener(new AnimationEndHandler(this, animToKeypad, viewOut));
			viewOut.startAnimation(animOut);
		}
	}
	
	/**
	 * The current state is read from the session, the opposite is set through the call manager,
	 * and the button is updated at once without waiting for a state callback.
	 */
	private void toggleSpeaker() {
		Log.debug("VoiceCallFragment");

		if (session != null) {
			boolean currentState = session.isSpeakerOn();

			Log.debug("VoiceCallFragment : toggleSpeaker: currentState: ", currentState);

			final boolean nextState = !currentState;

			VoiceCallHandler.getCallManager().setSpeakerMode(nextState);

			speakerButton.setSelected(nextState);

			Log.debug("VoiceCallFragment : toggleSpeaker = ", session.getAudioMediaType(),
					" | isSpeakerOn = ", nextState);
		}
	}

	/**
	 * Video calls open the video screen instead; otherwise hold is toggled, the layout refreshed,
	 * and the button selection then set from toggleHold's result.
	 */
	private void toggleHold() {
		if (session != null) {
			// A video call is handed to the video screen instead of toggled.
			if (VoiceCallHandler.getInstance().isVideoCall(session)) {
				TimeFormatter.openVideoCall(getActivity(), session.getRemoteURI());
			} else {
				boolean localHold = VoiceCallHandler.getInstance().toggleHold(session);
				refreshCallState();
				holdButton.setSelected(localHold);
			}
		}
	}

	/**
	 * Mute is flipped on the session and the button reflects the new value at once.
	 */
	private void toggleMute() {
		if (session != null) {
			final boolean nextState = !session.isMuteEnabled();
			session.setMuteEnabled(nextState);
			muteButton.setSelected(nextState);
		}
	}

	/**
	 * Hangs up the session and posts a CallUpdateTask 2500 ms later; with no session the screen is
	 * reported for leaving at once.
	 */
	private void endCall() {

		/**
		 * Cancelling the call duration timer
		 */
		if (callTimer != null) {
			callTimer.cancel();
		}

		Log.debug("VoiceCallFragment: endCall: voiceSession=",
		 session);
		
		if (session != null) {
			VoiceCallHandler.getInstance().hangUpSession(session);
			getView().postDelayed(new CallUpdateTask(this), 2500);
		} else {
			listener.onStateChanged(VoiceCallFragment.this);
		}
	}
	
	// MMtelSessionListener
	@Override
	public void onSessionStateChanged(MMtelSession session, int newState) {
		Log.debug("VoiceCallFragment: onSessionStateChanged: newState=", newState);
		
		Activity activity = getActivity();
		
		if (activity != null) {
			activity.runOnUiThread(new RefreshStateTask(this));
			
			if (newState == MMtelSession.STATE_ACTIVE) {
				getView().postDelayed(new RefreshStateTask(this),
				 1000);
			}
		}
	}

	@Override
	public void onCallHealthChanged(MMtelSession session, int newHealth) {}

	@Override
	public void onVideoAccepted(MMtelSession session) {}

	@Override
	public void onVideoOffered(MMtelSession session, int offerType) {}

	@Override
	public void onVideoRejected(MMtelSession session) {}

	@Override
	public void onVideoRemoved(MMtelSession session, int offerType) {}

	
	/**
	 * Called with the ticking timer task: if the session is gone both that task and
	 * callDurationTask are cancelled; otherwise checkFirst posts a DurationUpdateTask with the
	 * buffer to the UI thread, and postInvalidate, which works from any thread, redraws the
	 * duration text.
	 */
	void updateCallDuration(TimerTask timerTask, char buffer[], boolean checkFirst) {
		if (session == null) {
			timerTask.cancel();
			
			if (callDurationTask != null) {
					callDurationTask.cancel();
					callDurationTask = null;
			}
		} else {
			if (checkFirst) {
				getActivity().runOnUiThread(new DurationUpdateTask(this, buffer));
			}
			
			callDurationText.postInvalidate();
		}
	}
	
	/**
	 * On press the tone is started and DTMF sent: keys 0 to 9 send their digit, the '#' key sends
	 * 11 and '*' sends 10; on release both stop. Returning false lets onClick and onLongClick
	 * still run.
	 */
	@Override
	public boolean onTouch(View view, MotionEvent event) {
		final int action = event.getAction();
		
		Log.debug("KeypadActivity: onTouch: action = ", action);

		if (action == MotionEvent.ACTION_DOWN) {
			final int id = view.getId();
			
			try {
				int digit = -1;
				if (id == R.id.keypad_key0) {
					playDtmfTone(0);
					digit = 0;
				} else if (id == R.id.keypad_key1) {
					playDtmfTone(1);
					digit = 1;
				} else if (id == R.id.keypad_key2) {
					playDtmfTone(2);
					digit = 2;
				} else if (id == R.id.keypad_key3) {
					playDtmfTone(3);
					digit = 3;
				} else if (id == R.id.keypad_key4) {
					playDtmfTone(4);
					digit = 4;
				} else if (id == R.id.keypad_key5) {
					playDtmfTone(5);
					digit = 5;
				} else if (id == R.id.keypad_key6) {
					playDtmfTone(6);
					digit = 6;
				} else if (id == R.id.keypad_key7) {
					playDtmfTone(7);
					digit = 7;
				} else if (id == R.id.keypad_key8) {
					playDtmfTone(8);
					digit = 8;
				} else if (id == R.id.keypad_key9) {
					playDtmfTone(9);
					digit = 9;
				} else if (id == R.id.keypad_key_p) {
					playDtmfTone(11);
					digit = 11;
				} else if (id == R.id.keypad_key_star) {
					playDtmfTone(10);
					digit = 10;
				}  else {
					digit = -1;
				}
				
				session.startDTMF(digit);
			} catch (OblafenException sre) {
				Log.debug("VoiceCallFragment: onTouch: OblafenException:");
				sre.printStackTrace();
			}
		} else if (action == MotionEvent.ACTION_UP) {
			if (dtmfTone != null) {
					dtmfTone.stopTone();
			}
			
			try {
				session.endDTMF();
			} catch (OblafenException sre) {
				sre.printStackTrace();
			}
		}
		return false;
	}

	private void playDtmfTone(int digit) {
		if (dtmfTone != null) {
			dtmfTone.startTone(digit);
		}
	}

	/**
	 * Appends one character and shows the whole sequence so far; for example '1' then '#' shows
	 * "1#".
	 */
	private void appendDigit(final char character) {
		dialedDigits.append(character);
		keypadTopText.setText(dialedDigits.toString());
		Log.debug("VoiceCallFragment: appendChar: ", character, " current Strinig : ", dialedDigits.toString()); 
	}

	/**
	 * Property changes are handled on the UI thread through ResetAndRefreshTask, and only while
	 * attached to an activity.
	 */
	@Override
	public void onCallPropertiesChanged() {
		Activity activity = getActivity();
		
		if (activity != null) {
			activity.runOnUiThread(new ResetAndRefreshTask(this));
		}
	}
	
	/**
	 * Returning false lets the click that follows also run; for example a long press on 0 appends
	 * '+', sets plusPending, and the following click clears it instead of adding '0', leaving "+".
	 */
	@Override
	public boolean onLongClick(View view) {
		final int id = view.getId();
		
		if (id == R.id.keypad_key0) {
			appendDigit('+');
			plusPending = true;
		}
		return false;
	}
	
	/**
	 * Disables the file-transfer button while an outgoing transfer is pending and enables it
	 * otherwise, overriding the capability-based state set by refreshCallState.
	 */
	private void refreshFileTransferState() {
		boolean isAllowed = true;
		
		boolean isSending = fileTransferController.hasPendingOutgoingTransfer();
		
		Log.info("DialerNativeOverlayActivity: refreshSendFileState: isSending=", isSending);
		
		if (isSending) {
			isAllowed = false;
		}
		
		setViewEnabled(fileTransferButton.findViewById(R.id.icon), isAllowed);
		setViewEnabled(fileTransferButton, isAllowed);
	}

	/**
	 * Updates the button state before creating the bar for the new transfer and appending it to
	 * imageShareBar.
	 */
	@Override
	public FileTransferView makeNewFileTransferView(
	 FileTransferInfo fileTransferInfo) {
		Log.info("VoiceCallFragment: makeNewFileTransferView: ftId=",
		 fileTransferInfo.ftId);
		
		refreshFileTransferState();
		
		FileTransferView fileTransferView = new FileTransferViewBar(
		 getActivity(), fileTransferController, fileTransferInfo);
		
		imageShareBar.addView(fileTransferView.getView());
		
		return fileTransferView;
	}

	/**
	 * Updates the button state, removes the transfer's bar from imageShareBar and passes the
	 * transfer id to BeamApp.notifyUserChanged.
	 */
	@Override
	public void removeFileTransferView(
	 FileTransferView fileTransferView, String ftId) {
		refreshFileTransferState();
		
		imageShareBar.removeView(fileTransferView.getView());
		
		BeamApp.notifyUserChanged(ftId);
	}
}
