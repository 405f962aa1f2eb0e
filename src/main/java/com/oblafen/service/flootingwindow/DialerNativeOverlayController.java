/*
 * Runs the in-call overlay for one call session and decides which sharing actions it offers.
 * refreshCaps reads the service caps of both the remote party and the local user. It enables video
 * share, file send and location share only when both sides have the matching cap, or when service
 * caps are ignored globally, and it moves the overlay between the discovering, inactive and active
 * states. Capability and video-share callbacks post refreshes to the root view. Taps on the action
 * areas launch the dialog activities, chat, location share or video.
 */
package com.oblafen.service.flootingwindow;

import com.meldevo.utils.ViewUtils;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.meldevo.beam.ChatActivity;
import com.meldevo.beam.MyLocationActivity;
import com.meldevo.beam.R;
import com.meldevo.beam.TimeFormatter;
import com.meldevo.beam.VideoCallActivity;
import com.meldevo.beam.app.BeamApp;
import com.meldevo.beam.app.CallSession;
import com.meldevo.beam.app.PhoneCallListener;
import com.meldevo.beam.views.BeamDialog;
import com.meldevo.beam.views.FileTransferController;
import com.meldevo.beam.views.FileTransferViewBar;
import com.meldevo.portal.android.views.AnimationListenerHideWhenOver;
import com.meldevo.portal.controllers.OblafenController;
import com.meldevo.portal.controllers.UIController;
import com.meldevo.utils.Log;
import com.meldevo.utils.StyleHelper;
import com.meldevo.utils.TaskScheduler;

import java.util.ArrayList;

import oblafen.Uri;
import oblafen.buddylist.Buddy;
import oblafen.buddylist.BuddyList;
import oblafen.buddylist.BuddyListListener;
import oblafen.buddylist.BuddyListService;
import oblafen.buddylist.Watcher;
import oblafen.call.VideoShareListener;
import oblafen.ft2.FileTransferInfo;

/**
 * Drives the in-call overlay laid over the native dialer's root view for one call session. show()
 * builds it, start() registers the listeners and receivers, and onStop() removes them again. It
 * also creates the bars for file transfers and refreshes the buttons when capabilities or video
 * share state change.
 */
public class DialerNativeOverlayController implements View.OnClickListener,
		FileTransferController.FileTransferViewFactory, BuddyListListener, VideoShareListener {
	/**
	 * Milliseconds before start posts a second refreshCaps after the first immediate one.
	 */
	private static final int INITIAL_DELAY = 600;
	/**
	 * Time limits per call direction, in ms. Within the limit, a call with no usable service stays
	 * in discovering; past it, the call becomes inactive. The timeout task is scheduled for
	 * whatever time remains.
	 */
	private static final long OUTGOING_CALL_TIMEOUT = 45000;
	private static final long INCOMING_CALL_TIMEOUT = 20000;

	/**
	 * States set by refreshCaps. Discovering shows a flashing status text and hides the action
	 * controls. Inactive and active both show all controls but move the action bar in opposite
	 * directions.
	 */
	private static final int STATE_DISCOVERING = 0;
	private static final int STATE_INACTIVE = 1;
	private static final int STATE_ACTIVE = 2;

	/**
	 * Starts in discovering. From active, a refresh without usable services goes to inactive
	 * rather than straight back to discovering.
	 */
	private int overlayState = STATE_DISCOVERING;

	/**
	 * Shared by the constructor and setExpanded(false) for the slide-in of the action bar.
	 */
	private final Animation.AnimationListener slideAnimationListener = new SlideAnimationListener(this);
	/**
	 * Registered for call state in start and detached in onStop, except in simulation mode.
	 */
	private final PhoneStateListener phoneStateListener = new CallStateListener(this);

	/** set when there is no call to show; starting is then skipped */
	private boolean finished;
	/**
	 * Read from the "simu" extra. When true, a SimulationTask thread runs the call instead of the
	 * TelephonyManager call state listener, both in start and in onStop.
	 */
	private boolean simulation;
	private Context context;
	View rootView;
	/**
	 * Closed by the constructor when the session is missing.
	 */
	OverlayCallback callback;

	// Need to cancel the timeout when stopped
	private TimeoutTask timeoutTask;
	private ScreenOffReceiver screenOffReceiver;
	// runs the simulated call in simulation mode
	private SimulationTask simulationTask;

	/**
	 * True after setExpanded(true), which plays slide_center_top on the action bar and shows the
	 * expand arrow. False means the bar was made visible and shows the minimize text. Starts
	 * false.
	 */
	private boolean expanded;

	/** video share */
	private boolean videoShareOngoing;;
	/**
	 * Set on each refreshCaps from both sides' video caps, or from the global override.
	 * startVideoShare reads it later to decide whether to open a video call.
	 */
	private boolean canShareVideo;

	/**
	 * Stays null when the constructor returned early for a missing call session.
	 */
	private FileTransferController fileTransferController;

	/**
	 * The shared session; onServiceCapsUpdated overwrites the serviceCaps field of its uri.
	 */
	CallSession callInfo;
	boolean pendingUpdate;

	// views

	private View addVideoArea;
	private View sendFileArea;
	private View chatButton;
	private View servicesBar;

	/**
	 * Receives one FileTransferViewBar per transfer through makeNewFileTransferView.
	 */
	LinearLayout imageShareBar;

	private Button minimizeButton;

	private View actionBar;
	private View locationShareButton;

	private TextView statusText;

	/**
	 * reads the call data from the intent and binds the overlay views.
	 */
	private DialerNativeOverlayController(Intent information, Context context, View nativeDialerRootView,
			OverlayCallback callback) {
		Log.logDebug("DialerNativeOverlayController: onCreate");
		this.context = context;
		this.rootView = nativeDialerRootView;
		this.callback = callback;

		// Without a "cs_call" extra the overlay closes itself and leaves all views unbound. start
		// relies on finished to skip everything in that case.
		callInfo = (CallSession) information.getSerializableExtra("cs_call");
		simulation = information.getBooleanExtra("simu", false);

		if (callInfo == null) {
			callback.close();
			finished = true;
			return;
		}
		Log.logDebug("DialerNativeOverlayController: remoteUri=", callInfo.uri,
				", isCallOutgoing=", Boolean.valueOf(callInfo.outgoing),
				", isSimulation=", Boolean.valueOf(simulation),
				", ignoreRcs=", Boolean.valueOf(callInfo.uncertain));

		// The Handler binds to the constructing thread's Looper, so the constructor must run on a
		// thread that has one.
		fileTransferController = new FileTransferController(callInfo.uri.getUri(), new Handler(), this);

		imageShareBar = (LinearLayout) nativeDialerRootView.findViewById(R.id.overlay_image_share_bar);

		addVideoArea = nativeDialerRootView.findViewById(R.id.overlay_add_video_area);
		addVideoArea.setOnClickListener(this);

		sendFileArea = nativeDialerRootView.findViewById(R.id.overlay_send_file_area);
		sendFileArea.setOnClickListener(this);

		minimizeButton = (Button) nativeDialerRootView.findViewById(R.id.overlay_minimize_button);

		actionBar = nativeDialerRootView.findViewById(R.id.overlay_action_bar);

		statusText = (TextView) nativeDialerRootView.findViewById(R.id.overlay_status_text);
		servicesBar = nativeDialerRootView.findViewById(R.id.overlay_services_bar);

		chatButton = nativeDialerRootView.findViewById(R.id.overlay_chat_button);
		chatButton.setOnClickListener(this);
		locationShareButton = nativeDialerRootView.findViewById(R.id.overlay_location_share_button);
		locationShareButton.setOnClickListener(this);

		// An uncertain call gets a disabled overlay: the action bar is gone, and the minimize
		// button has no click listener, so it can never be toggled.
		if (callInfo.uncertain) {
			actionBar.setVisibility(View.GONE);
			minimizeButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.overlay_disabled_icon, 0);
			minimizeButton.setText(context.getString(R.string.app_name));
			minimizeButton.setOnClickListener(null);
		}
		else {
			minimizeButton.setOnClickListener(this);
			// For a certain call the action bar starts visible and slides in, which matches
			// expanded starting as false.
			Animation anim = AnimationUtils.loadAnimation(context, R.anim.slide_top_center);
			anim.setAnimationListener(slideAnimationListener);
			actionBar.startAnimation(anim);
		}

		// The timeout is scheduled here rather than in start; cancelTimeout in onStop is its only
		// counterpart.
		scheduleTimeout();
	}

	/**
	 * call this to show the native overlay
	 */
	public static DialerNativeOverlayController show(Context context, CallSession callSession, View nativeDialerRootView,
			OverlayCallback callback) {
		Log.logDebug("DialerNativeOverlayController: show");
		// The intent only carries the session into the constructor and is never started. Because
		// it has no "simu" extra, overlays built through show never run in simulation mode.
		Intent intent = buildCallIntent(context, callSession);

		DialerNativeOverlayController c = new DialerNativeOverlayController(intent, context, nativeDialerRootView,
				callback);
		return c;
	}

	/**
	 * build intent for data
	 */
	private static Intent buildCallIntent(Context context, CallSession callInfo) {
		// These activity flags would only take effect if the intent were started, which show does
		// not do.
		Intent intent = new Intent();
		intent.putExtra("cs_call", callInfo);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
		intent.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
		intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
		return intent;
	}

	/**
	 * schedule timeout
	 */
	private void scheduleTimeout() {
		// Example: an outgoing call that started 10,000 ms ago gives 45,000 - 10,000 = 35,000 ms
		// of delay. A call older than its limit gives zero or less, and no task is scheduled.
		long delayUntilTimeout = callInfo.startTime + getTimeoutMillis() - System.currentTimeMillis();

		Log.logDebug("DialerNativeOverlayController: delayUntilTimeout=", Long.valueOf(delayUntilTimeout));
		if (delayUntilTimeout > 0) {
			timeoutTask = new TimeoutTask(this);
			TaskScheduler.getInstance().schedule(timeoutTask, delayUntilTimeout);
		}
	}

	/**
	 * @return the timeout derived upon the direction of the call.
	 */
	private long getTimeoutMillis() {
		return callInfo.outgoing ? OUTGOING_CALL_TIMEOUT : INCOMING_CALL_TIMEOUT;
	}

	/** cancel the corresponding timeout task */
	private void cancelTimeout() {
		// timeoutTask stays null when scheduleTimeout found the limit already passed, so this does
		// nothing in that case.
		if (timeoutTask != null) {
			timeoutTask.cancel();
		}
	}

	public void closeOverlay() {
		fileTransferController.onResume();
	}

	public void onStop() {
		// Both removals sit in one try, so a failure in the first skips the second but not the
		// cleanup below.
		try {
			OblafenController.getInstance().getVideoShareService().removeVideoShareListener(this);
			OblafenController.getInstance().getBuddyListService().removeBuddyListListener(this);
		}
		catch (Exception e) {
			e.printStackTrace();
		}

		// The order mirrors start: service listeners, screen-off receiver, file transfers,
		// timeout, then the call-state source.
		unregisterScreenOffReceiver();

		fileTransferController.onStop();

		cancelTimeout();

		// Stopping the simulation thread and clearing the field lets a later start create a new
		// one. In real mode, LISTEN_NONE detaches phoneStateListener from the TelephonyManager.
		if (simulation) {
			if (simulationTask != null) {
				simulationTask.stop();
				simulationTask = null;
			}
		}
		else {
			((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).listen(phoneStateListener,
					PhoneStateListener.LISTEN_NONE);
		}
	}

	private void registerScreenOffReceiver() {
		// The receiver object is reused across calls, but every call registers it again. start
		// calls this once per start.
		if (screenOffReceiver == null) {
			screenOffReceiver = new ScreenOffReceiver(this);
		}

		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(Intent.ACTION_SCREEN_OFF);
		context.registerReceiver(screenOffReceiver, intentFilter);
	}

	private void unregisterScreenOffReceiver() {
		// unregisterReceiver throws for a receiver that is not registered, and the exception is
		// only printed. Clearing the field makes a second call do nothing.
		if (screenOffReceiver != null) {
			try {
				context.unregisterReceiver(screenOffReceiver);
			}
			catch (Exception e) {
				e.printStackTrace();
			}
			screenOffReceiver = null;
		}
	}

	void refreshCaps(boolean refreshFromServer) {
		// These defaults apply when the service lookup fails. myselfUri stays null, so every local
		// cap check below is false, while the local video flag stays true.
		boolean isCapableOfSendingVideoShare = true;
		Uri myselfUri = null;
		try {
			BuddyListService buddyListService = OblafenController.getInstance().getBuddyListService();
			buddyListService.loadServiceCaps(callInfo.uri);
			myselfUri = buddyListService.getMyselfUri();

			isCapableOfSendingVideoShare = OblafenController.getInstance().isVideoCapable();
		}
		catch (Throwable e) {
			e.printStackTrace();
		}

		boolean isConnected = OblafenController.isConnected();
		boolean isVideoShareOngoing = OblafenController.getInstance().isCallActive();

		// Caps are checked per side: the remote party on callInfo.uri and the local user on
		// myselfUri.
		boolean hasIsCap = callInfo.uri.hasServiceCap(8);
		boolean hasVideoSharecap = callInfo.uri.hasServiceCap(16);
		boolean hasVideoShareCaps = callInfo.uri.hasServiceCap(24576);

		boolean hasMyIsCap = myselfUri != null && myselfUri.hasServiceCap(8);
		boolean hasMyVsCap = myselfUri != null && myselfUri.hasServiceCap(16);
		boolean hasMyVsCaps = myselfUri != null && myselfUri.hasServiceCap(24576);
		boolean hasMyGeoPushCap = myselfUri != null && myselfUri.hasServiceCap(65536);
		boolean hasGeoPushCap = callInfo.uri.hasServiceCap(65536);
		boolean hasMyIMCap = myselfUri != null && myselfUri.hasServiceCap(64);
		boolean hasIMCap = callInfo.uri.hasServiceCap(64);

		Log.logDebug("DialerNativeOverlayActivity: refreshCaps: uri=", callInfo.uri,
				", caps=", Integer.valueOf(callInfo.uri.serviceCaps),
				", hasIsCap=", Boolean.valueOf(hasIsCap),
				", hasVideoSharecap=", Boolean.valueOf(hasVideoSharecap),
				", hasMyIsCap=", Boolean.valueOf(hasMyIsCap),
				", hasMyVsCap=", Boolean.valueOf(hasMyVsCap),
				", isCapableOfSendingVideo=", Boolean.valueOf(isCapableOfSendingVideoShare),
				", isVideoShareOngoing=", Boolean.valueOf(isVideoShareOngoing),
				" hasMyGeoPushCap=", Boolean.valueOf(hasMyGeoPushCap),
				" hasGeoPushCap=", Boolean.valueOf(hasGeoPushCap),
				" hasMyIMCap=", Boolean.valueOf(hasMyIMCap),
				" hasIMCap=", Boolean.valueOf(hasIMCap));

		// Each feature needs the cap on both sides, and PhoneCallListener.ignoreServiceCaps turns
		// all four on regardless. Example: if the remote side has the file cap but the local
		// lookup failed, sendFileEnabled is false unless the override is set.
		boolean videoShareEnabled = (hasVideoSharecap && hasMyVsCap) || PhoneCallListener.ignoreServiceCaps;
		canShareVideo = (hasMyVsCaps && hasVideoShareCaps) || PhoneCallListener.ignoreServiceCaps;
		boolean sendFileEnabled = (hasIsCap && hasMyIsCap) || PhoneCallListener.ignoreServiceCaps;
		boolean locationShareEnabled = (hasGeoPushCap && hasMyGeoPushCap) || PhoneCallListener.ignoreServiceCaps;

		// Only the enabled state is set here; the state logic below decides visibility separately.
		ViewUtils.setViewEnabledState(null, addVideoArea, videoShareEnabled);
		ViewUtils.setViewEnabledState(null, sendFileArea, sendFileEnabled);
		ViewUtils.setViewEnabledState(null, locationShareButton, locationShareEnabled);

		// Cached so that onVideoShareStateChanged posts a refresh only when the ongoing state
		// actually changes.
		videoShareOngoing = isVideoShareOngoing;

		if (videoShareOngoing) {
			((ImageView) addVideoArea).setImageResource(R.drawable.icon_bar_video);
		}
		else {
			((ImageView) addVideoArea).setImageResource(R.drawable.icon_bar_video);
		}

		// updating overlayState
		boolean shouldExpandActionBar = false;
		boolean shouldCollapseActionBar = false;

		// Branch order matters. A lost connection wins over everything, and any usable service or
		// ongoing share wins over the time limit. The limit is checked only when nothing is
		// usable. Example: for an incoming, connected call with no caps, 25,000 ms after its start
		// 25,000 > 20,000 makes it inactive; at 10,000 ms it stays discovering.
		if (!isConnected) {
			// A bar move is requested only on a change of state, so repeated refreshes do not undo
			// a manual toggle of the minimize button.
			shouldExpandActionBar = overlayState != STATE_INACTIVE;
			overlayState = STATE_INACTIVE;
		}
		else if (videoShareEnabled || sendFileEnabled || isVideoShareOngoing) {
			shouldCollapseActionBar = overlayState != STATE_ACTIVE;
			overlayState = STATE_ACTIVE;
		}
		else if ((System.currentTimeMillis() - callInfo.startTime > getTimeoutMillis())
				|| overlayState == STATE_ACTIVE) {
			// Once the overlay is active, losing all services leads to inactive even within the
			// time limit.
			shouldExpandActionBar = overlayState != STATE_INACTIVE;
			overlayState = STATE_INACTIVE;
		}
		else {
			overlayState = STATE_DISCOVERING;
		}

		// Active shows every control and clears any animation left over from discovering.
		if (overlayState == STATE_ACTIVE) {
			Log.log("DialerNativeOverlayActivity: refreshCaps: uri=", callInfo.uri,
					", overlayState=STATE_ACTIVE");
			addVideoArea.setVisibility(View.VISIBLE);
			sendFileArea.setVisibility(View.VISIBLE);
			chatButton.setVisibility(View.VISIBLE);
			locationShareButton.setVisibility(View.VISIBLE);
			servicesBar.setVisibility(View.VISIBLE);
			// hide the status view
			statusText.setVisibility(View.GONE);
			// stop any running animation
			statusText.clearAnimation();
			addVideoArea.clearAnimation();
			sendFileArea.clearAnimation();
			chatButton.clearAnimation();
			locationShareButton.clearAnimation();
		}
		else {
			String appName = context.getString(R.string.app_name);

			// The status text is the discovering string formatted with the app name, and it
			// flashes while the action controls are gone. The services bar is set INVISIBLE rather
			// than GONE, so it keeps its space in the layout.
			if (overlayState == STATE_DISCOVERING) {
				Log.log("DialerNativeOverlayActivity: refreshCaps: uri=", callInfo.uri,
						", overlayState=STATE_DISCOVERING");
				// show the status view
				statusText.setVisibility(View.VISIBLE);

				// display flashing text
				String message = String.format(
						context.getString(R.string.dialer_native_overlay_discovering),
						appName);

				statusText.setText(message);
				statusText.setTextSize(12);
				Animation flashingAnimation = statusText.getAnimation();
				flashingAnimation = AnimationUtils.loadAnimation(context, R.anim.flashing);
				StyleHelper.startViewAnimation(statusText, flashingAnimation);

				// hide the rest
				addVideoArea.setVisibility(View.GONE);
				sendFileArea.setVisibility(View.GONE);
				chatButton.setVisibility(View.GONE);
				locationShareButton.setVisibility(View.GONE);
				servicesBar.setVisibility(View.INVISIBLE);
			}
			else {
				// STATE_INACTIVE
				Log.log("DialerNativeOverlayActivity: refreshCaps: uri=", callInfo.uri,
						", overlayState=", Integer.valueOf(overlayState));
				// Inactive shows the same controls as active, but it stops flashing through
				// StyleHelper instead of clearing animations directly.
				statusText.setVisibility(View.GONE);
				servicesBar.setVisibility(View.VISIBLE);
				addVideoArea.setVisibility(View.VISIBLE);
				sendFileArea.setVisibility(View.VISIBLE);
				chatButton.setVisibility(View.VISIBLE);
				locationShareButton.setVisibility(View.VISIBLE);

				// stop animation
				StyleHelper.stopFlashingAnimation(statusText);
				StyleHelper.stopFlashingAnimation(addVideoArea);
				StyleHelper.stopFlashingAnimation(sendFileArea);
				StyleHelper.stopFlashingAnimation(chatButton);
				StyleHelper.stopFlashingAnimation(locationShareButton);
			}
		}

		// Checking expanded first avoids replaying the slide when the bar is already where it was
		// requested to be.
		if (shouldExpandActionBar && !expanded) {
			setExpanded(true);
		}
		if (shouldCollapseActionBar && expanded) {
			setExpanded(false);
		}
	}

	/**
	 * opens a video call when both sides support it, otherwise starts or shows the video share.
	 */
	private void startVideoShare() {
		// canShareVideo comes from the last refreshCaps and stays false until a refresh sets it.
		boolean isCapableOfSendingVideoShare = canShareVideo;

		// Example: if both sides have the video caps and the config enables video calls, a video
		// call session opens. Otherwise the local video ability is checked afresh for a video
		// share.
		if (isCapableOfSendingVideoShare && BeamApp.getConfig().videoCallEnabled) {
			try {
				VideoCallActivity.showAndCreateSession(context, callInfo.uri.getUri(), 1, true);
			}
			catch (Exception e) {
				e.printStackTrace();
			}
		}
		else {
			boolean isCapableOfSendingVideoShare2 = OblafenController.getInstance().isVideoCapable();
			Log.logDebug("DialerNativeOverlayController: onClick: isCapableOfSendingVideoShare=", Boolean
					.valueOf(isCapableOfSendingVideoShare2));
			if (isCapableOfSendingVideoShare2) {
				boolean isVideoShareOngoing = OblafenController.getInstance().isCallActive();
				Log.logDebug("DialerNativeOverlayController: onClick: isVideoShareOngoing=", Boolean
						.valueOf(isVideoShareOngoing));

				// A share already in progress is opened instead of starting a new one to the
				// remote uri.
				if (isVideoShareOngoing) {
					TimeFormatter.openIncomingVideoShare(context, 0);
				}
				else {
					TimeFormatter.openVideoShareWithUri(context, callInfo.uri.getUri(), 0);
				}
			}
			else {
				BeamDialog.showSendingVideoShareDisabledToast(context);
			}
		}
	}

	@Override
	public void onClick(View view) {
		int id = view.getId();
		Log.logDebug("DialerNativeOverlayController: onClick:");
		if (id == R.id.overlay_add_video_area) {
			startVideoShare();
		}
		else if (id == R.id.overlay_send_file_area) {
			// Without available storage, the SD card dialog is shown instead of the image source
			// chooser.
			if (UIController.isStorageAvailable() == true) {
				DialerNativeOverlayController$ShowSendImageShareActiviy.launchImageShareChooser(context,
						callInfo.uri.getUri());
			}
			else {
				DialerNativeOverlayController$ShowSDCardMissingActiviy.launchSdCardMissingDialog(context);
			}
		}
		else if (id == R.id.overlay_minimize_button) {
			// This guard mirrors the constructor, which gives an uncertain call's minimize button
			// no listener.
			if (!callInfo.uncertain) {
				setExpanded(!expanded);
			}
		}
		else if (id == R.id.overlay_location_share_button) {
			Log.logDebug("DialerNativeOverlayController: onClick: overlay_location_share_button");
			// Location is shared with exactly one recipient, the remote party of this call.
			ArrayList<Uri> uris = new ArrayList<Uri>();
			uris.add(callInfo.uri);
			MyLocationActivity.startForShare(context, uris, null, true, false, true);
		}
		else if (id == R.id.overlay_chat_button) {
			Log.logDebug("DialerNativeOverlayController: onClick: overlay_chat_button");
			// Any Throwable from opening the chat is only printed, so the overlay keeps running.
			try {
				ChatActivity.startChatNewTask(context, callInfo.uri, -1);
			}
			catch (Throwable e) {
				e.printStackTrace();
			}
		}
	}

	public void start() {
		// Nothing is registered for a missing session, because its views and file transfer
		// controller were never set up.
		if (!finished) {
			OblafenController.getInstance().getVideoShareService().addVideoShareListener(this);
			OblafenController.getInstance().getBuddyListService().addBuddyListListener(this);

			fileTransferController.onStart();

			// register the listener

			if (simulation) {
				// The simulation runs on its own thread in place of the call-state listener, and
				// onStop stops it.
				simulationTask = new SimulationTask(this);
				new Thread(simulationTask).start();
			}
			else {
				((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).listen(phoneStateListener,
						PhoneStateListener.LISTEN_CALL_STATE);
			}

			// refreshCaps touches the views directly, so start has to run on the UI thread. The
			// delayed runnable posted below repeats the refresh later.
			refreshCaps(false);

			registerScreenOffReceiver();

			// run again after a short delay
			rootView.postDelayed(new DelayedRefreshRunnable(this), INITIAL_DELAY);
		}
	}

	/**
	 * takes over changed caps of the remote party (or any incoming update) and refreshes the UI.
	 */
	@Override
	public void onServiceCapsUpdated(boolean isIncomingCapUpdate, Uri uri, int caps) {
		Log.logDebug("DialerNativeOverlayController: onServiceCapsUpdated: uri=", uri);

		// An update whose caps equal the uri's current serviceCaps is ignored. Updates for the
		// call's own party, and any incoming update, trigger a refresh; for the call's party, the
		// uri's serviceCaps are copied into the session first.
		if (uri.serviceCaps != caps) {
			// is the same or incoming?
			if (uri.equals(callInfo.uri) || isIncomingCapUpdate) {
				if (uri.equals(callInfo.uri)) {
					callInfo.uri.serviceCaps = uri.serviceCaps;
				}
				// View.post runs the refresh on the UI thread, whichever thread delivered this
				// callback.
				rootView.post(new CapsUpdatedRunnable(this, isIncomingCapUpdate));
			}
		}
	}

	private void setExpanded(boolean expanded) {
		this.expanded = expanded;

		if (this.expanded) {
			Animation anim = AnimationUtils.loadAnimation(context, R.anim.slide_center_top);
			anim.setAnimationListener(new AnimationListenerHideWhenOver(actionBar));
			actionBar.startAnimation(anim);
			minimizeButton.setText(context.getString(R.string.app_name));
			minimizeButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.overlay_arrow_expand, 0);
		}
		else {
			// The bar is made visible before the slide starts so that the animation can be seen.
			actionBar.setVisibility(View.VISIBLE);
			Animation anim = AnimationUtils.loadAnimation(context, R.anim.slide_top_center);
			anim.setAnimationListener(slideAnimationListener);
			actionBar.startAnimation(anim);
			minimizeButton.setText(context.getString(R.string.dialer_native_overlay_minimize));
			minimizeButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.overlay_arrow_hide, 0);
		}
	}

	/**
	 * updates the UI of "send file" icon
	 */
	private void refreshSendFileState() {
		// The selected state marks the send-file area while an outgoing transfer is pending.
		boolean isSending = fileTransferController.hasPendingOutgoingTransfer();
		Log.logDebug("DialerNativeOverlayController: refreshSendFileState: isSending=", Boolean.valueOf(isSending));
		sendFileArea.setSelected(isSending);
	}

	/**
	 * creates a bar for a new file transfer and adds it to the image share bar
	 */
	@Override
	public FileTransferController.FileTransferView makeNewFileTransferView(FileTransferInfo transferInfo) {
		Log.logDebug("DialerNativeOverlayController: makeNewFileTransferView: ftId=", transferInfo.ftId);

		refreshSendFileState();

		FileTransferViewBar ftbar = new FileTransferViewBar(context, fileTransferController, transferInfo);
		// The bar is returned at once, while adding it to the layout is posted to the image share
		// bar. The caller therefore holds the bar before it is on screen.
		imageShareBar.post(new AddTransferBarRunnable(this, ftbar));
		return ftbar;
	}

	/**
	 * removes the bar of a finished file transfer
	 */
	@Override
	public void removeFileTransferView(FileTransferController.FileTransferView view, String status) {
		refreshSendFileState();
		// Unlike adding, the removal happens directly on the calling thread, followed by a user
		// notification with the transfer status.
		imageShareBar.removeView(view.getView());
		BeamApp.notifyUserChanged(status);
	}

	/**
	 * not supported
	 */
	@Override
	public void onBuddyListUpdated() {

	}

	/**
	 * not supported
	 */
	@Override
	public void onXdmsOperationResult(int operation, boolean succeeded) {

	}

	/** not supported */
	@Override
	public void onCallHealthChanged(int status) {

	}

	@Override
	public void onVideoShareStateChanged(boolean ongoing, int failureReason) {
		Log.logDebug("DialerNativeOverlayController: onVideoShareStateChanged");
		// A refresh is posted only when the cached ongoing flag differs from the current call
		// activity, so a repeated callback with no change does nothing.
		if (videoShareOngoing != OblafenController.getInstance().isCallActive()) {
			rootView.post(new VideoShareChangedRunnable(this, true));
		}
	}

	@Override
	public void onRemoteIsRecording(boolean isRecording) {
	}

	@Override
	public void onBuddiesChanged(Buddy[] buddies) {
	}

	@Override
	public void onSnsEvent(int sns, int event, String remoteParty) {
	}

	@Override
	public void onSNContactList(BuddyList bl) {
	}

	@Override
	public void onRequestSNContactListFailed() {
	}

	@Override
	public void onSubmitSNContactList(boolean arg0) {
	}

	@Override
	public void onSNCmdResponse(int response, String query, String uri) {
	}

	@Override
	public void onSNCmdFailure(int response, String uri) {
	}

	@Override
	public void onConfigurationChanged() {
	}

	@Override
	public void onGotPresenceFromHardstate() {
	}

	@Override
	public void onWatcherUpdate(Watcher[] wdwUris) {
	}

	@Override
	public void onDiscoverUserNetworkFinished(String arg0, boolean arg1, boolean arg2, String arg3) {
	}
}
