/*
 * Shows a small overlay at the top of the screen during a phone call, offering video share, file
 * send, location share and chat with the remote party of the CallSession carried in the intent.
 * onStart registers this activity with OblafenController, with the telephony service and for
 * screen-off broadcasts, then calls refreshCaps; onStop undoes those registrations and cancels the
 * timeout task. refreshCaps combines the device's own service caps with the remote party's caps.
 * From them it sets which buttons are enabled, their icons and one of three overlay states, and it
 * may collapse or expand the action bar through setOverlayMinimized. Caps and video-share
 * callbacks post runnables to handler instead of refreshing views directly, and
 * FileTransferController calls back to add and remove one bar per transfer.
 */
package com.meldevo.beam;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.view.Gravity;
import android.view.Menu;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.meldevo.beam.app.BeamApp;
import com.meldevo.beam.app.CallSession;
import com.meldevo.beam.app.PhoneCallListener;
import com.meldevo.beam.views.BeamDialog;
import com.meldevo.beam.views.FileTransferController;
import com.meldevo.beam.views.FileTransferViewBar;
import com.meldevo.beam.views.ThemeWrapper;
import com.meldevo.portal.android.OblafenActivity;
import com.meldevo.portal.android.views.AnimationListenerHideWhenOver;
import com.meldevo.portal.controllers.OblafenController;
import com.meldevo.portal.controllers.UIController;
import com.meldevo.utils.Log;
import com.meldevo.utils.StyleHelper;
import com.meldevo.utils.TaskScheduler;

import java.util.ArrayList;

import oblafen.Uri;
import oblafen.buddylist.BuddyListService;
import oblafen.call.VideoShareListener;
import oblafen.ft2.FileTransferInfo;

public class DialerNativeOverlayActivity extends OblafenActivity implements
        View.OnClickListener, FileTransferController.FileTransferViewFactory, VideoShareListener {

	/**
	 * overlayState takes one of these three values: FORCE_EXPANDED shows all four action views and
	 * hides statusText, INITIALIZING shows a flashing discovering text, and EXPANDED hides the
	 * text and stops the flashing.
	 */
	private static final int STATE_INITIALIZING = 0;
	private static final int STATE_EXPANDED = 1;
	private static final int STATE_FORCE_EXPANDED = 2;

	private View chatButton;
	private TextView statusText;

	private View locationShareButton;

	/**
	 * The key reads like a phone number but carries the whole serialized CallSession; buildIntent
	 * writes it and onCreate reads it back.
	 */
	private static final String EXTRA_PHONE_NUMBER = "cs_call";
	/**
	 * buildIntent never sets this extra, so overlays started through show read false; when true,
	 * onStart and onStop skip the TelephonyManager call-state listener.
	 */
	private static final String EXTRA_SIMULATION = "simu";

	private FileTransferController fileTransferController;
	/**
	 * Holds the last isCallActive value seen by refreshCaps; onVideoShareStateChanged compares
	 * against it to decide whether a refresh is needed.
	 */
	private boolean videoShareOngoing;
	private ScreenOffReceiver screenOffReceiver;
	private View addVideoArea;
	private LinearLayout imageShareBar;

	private int overlayState = STATE_INITIALIZING;
	/**
	 * True while the action bar is slid away; only setOverlayMinimized changes it.
	 */
	private boolean minimized;
	private Button minimizeButton;
	private View actionBar;

	private OverlayReloadTask timeoutTask;
	/**
	 * Set when onCreate finishes for lack of a CallSession, so onStart skips all the setup that
	 * needs the session.
	 */
	private boolean finishedEarly;

	CallSession callSession;
	private boolean simulation;
	boolean videoEnabled;
	private View sendFileArea;

	/**
	 * True only while UIController reports an instance of this overlay as its current activity.
	 */
	public static boolean isTopActivity(){
		return UIController.getCurrentActivity() instanceof DialerNativeOverlayActivity;
	}

	public static void show(Context context, CallSession callSession) {
		Log.debug("DialerNativeOverlayActivity: show");

		Intent intent = buildIntent(context, callSession);
		context.startActivity(intent);
	}

	/**
	 * NEW_TASK lets show start the overlay from a non-Activity context, and NO_HISTORY drops it
	 * from the task once the user leaves it. NO_ANIMATION, together with the finish override,
	 * keeps it from animating in or out.
	 */
	private static Intent buildIntent(Context context, CallSession sess) {
		Intent intent = new Intent(context, DialerNativeOverlayActivity.class);
		intent.putExtra(EXTRA_PHONE_NUMBER, sess);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
		intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
		intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
		return intent;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Log.debug("DialerNativeOverlayActivity: onCreate");

		setContentView(R.layout.dialer_native_overlay);

		TimeFormatter.setFullWidthWindow(getWindow());

		Intent intent = getIntent();

		// Null when the activity was started without this extra; the views and the timeout are
		// only set up in the branch where it is present.
		this.callSession = (CallSession) intent.getSerializableExtra(EXTRA_PHONE_NUMBER);
		this.simulation = intent.getBooleanExtra(EXTRA_SIMULATION, false);
		// buildIntent does not write this extra; with 0 or a negative value the window keeps its
		// default vertical offset.
		int topMargin = intent.getIntExtra("top_margin", 0);

		// let touches outside the overlay reach the window behind it
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
		// dismiss a non-secure keyguard
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
		// show the overlay above the lock screen
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
		// Keeps the call screen behind the overlay at full brightness.
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		WindowManager.LayoutParams windowParams = getWindow().getAttributes();
		// Anchors the overlay at the top centre; with TOP gravity, y is the distance down from the
		// top edge.
		windowParams.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
		if (topMargin > 0) {
			windowParams.y = topMargin;
		}
		getWindow().setAttributes(windowParams);

		if (callSession == null) {
			finish();
			finishedEarly = true;
		} else {
			Log.debug("DialerNativeOverlayActivity: remoteUri=", callSession.uri,
					", isCallOutgoing=", callSession.outgoing,
					", isSimulation=", simulation,
					", ignoreRcs=", callSession.uncertain);

			// Bound to the remote party's uri, with this activity as the factory that creates and
			// removes a bar for each transfer.
			fileTransferController = new FileTransferController(callSession.uri.getUri(), new Handler(), this);

			imageShareBar = (LinearLayout) findViewById(R.id.overlay_image_share_bar);

			addVideoArea = findViewById(R.id.overlay_add_video_area);
			addVideoArea.setOnClickListener(this);

			sendFileArea = findViewById(R.id.overlay_send_file_area);
			sendFileArea.setOnClickListener(this);

			minimizeButton = (Button) findViewById(R.id.overlay_minimize_button);
			actionBar = findViewById(R.id.overlay_action_bar);
			statusText = (TextView) findViewById(R.id.overlay_status_text);

			chatButton = findViewById(R.id.overlay_chat_button);
			chatButton.setOnClickListener(this);

			locationShareButton = findViewById(R.id.overlay_location_share_button);
			locationShareButton.setOnClickListener(this);

			// don't allow hide on disabled overlay
			if (callSession.uncertain) {
				// An uncertain session shows only the app name and a disabled icon and gets no
				// click listener, so the bar can't be expanded.
				actionBar.setVisibility(View.GONE);
				minimizeButton.setCompoundDrawablesWithIntrinsicBounds(
						0, 0, R.drawable.overlay_disabled_icon, 0);
				minimizeButton.setText(getString(R.string.app_name));
				minimizeButton.setOnClickListener(null);
			} else {
				minimizeButton.setOnClickListener(this);
				// Slides the action bar in; animationListener receives the callbacks of this
				// animation.
				Animation animation = AnimationUtils.loadAnimation(this, R.anim.slide_top_center);
				animation.setAnimationListener(animationListener);
				actionBar.startAnimation(animation);
			}

			// Must come after the null check, because scheduleTimeout reads callSession.startTime.
			scheduleTimeout();

			placeholder();
		}
	}

	private void placeholder(){}

	/**
	 * Outgoing calls get 45 s and incoming calls 20 s, both measured from callSession.startTime,
	 * here and in refreshCaps.
	 */
	private long getTimeoutMillis() {
		return callSession.outgoing ? 45000 : 20000;
	}

	private void scheduleTimeout() {
		// Example: an outgoing call started 10 000 ms ago gives 45 000 - 10 000 = 35 000 ms. An
		// incoming call started 25 000 ms ago gives -5 000, so no task is scheduled, and
		// refreshCaps already treats that call as past its timeout.
		long delayUntilTimeout = (callSession.startTime + getTimeoutMillis()) - System.currentTimeMillis();
		Log.debug("DialerNativeOverlayActivity: delayUntilTimeout=", delayUntilTimeout);
		if (delayUntilTimeout > 0) {
			timeoutTask = new OverlayReloadTask(this);
			TaskScheduler.getInstance().schedule(timeoutTask, delayUntilTimeout);
		}
	}

	/**
	 * onStart does not call scheduleTimeout again, so once the task is cancelled here it stays off
	 * for this instance.
	 */
	private void cancelTimeout() {
		if (timeoutTask != null) {
			timeoutTask.cancel();
		}
	}

	private final OverlayAnimationListener animationListener = new OverlayAnimationListener(this);

	@Override
	public void finish() {
		super.finish();
		// Zero resource ids suppress the exit transition, matching the NO_ANIMATION flag used on
		// entry.
		overridePendingTransition(0, 0);
	}

	@Override
	public void onResume() {
		super.onResume();
		fileTransferController.onResume();
	}

	private void registerScreenOffReceiver() {
		// Reuses an existing ScreenOffReceiver; onStart registers it, and onStop unregisters it
		// and drops the reference, keeping one registration per start.
		if (screenOffReceiver == null) {
			screenOffReceiver = new ScreenOffReceiver(this);
		}
		IntentFilter filter = new IntentFilter();
		filter.addAction(Intent.ACTION_SCREEN_OFF);
		registerReceiver(screenOffReceiver, filter);
	}

	private void unregisterScreenOffReceiver() {
		if (screenOffReceiver != null) {
			// unregisterReceiver throws IllegalArgumentException for a receiver that isn't
			// registered; catching it lets the reference still be cleared.
			try{
			unregisterReceiver(screenOffReceiver);
			}
			catch(Exception ex){
				ex.printStackTrace();
			}
			screenOffReceiver = null;
		}
	}

	/**
	 * Reads both parties' service caps, enables and re-icons the four action views, then moves
	 * overlayState and may minimize or expand the bar.
	 */
	void refreshCaps(boolean forceRestoreExpanded) {
		Uri myUri = null;
		boolean isCapableOfSendingVideoShare = true;
		// If the buddy list service fails, myUri stays null, so every own-cap check below is
		// false, while video sending is still assumed possible.
		try {
			BuddyListService bls = OblafenController.getInstance().getBuddyListService();
			bls.loadServiceCaps(callSession.uri);
			myUri = bls.getMyselfUri();
			isCapableOfSendingVideoShare = OblafenController.getInstance().isVideoCapable();
		} catch (Throwable t) {
			t.printStackTrace();
		}

		boolean isOblafenConnected = OblafenController.isConnected();
		boolean isVideoShareOngoing= OblafenController.getInstance().isCallActive();

		// Each feature needs the same bit set on both the remote uri and myUri.
		boolean hasIsCap = callSession.uri.hasServiceCap(8);
		boolean hasVideoShareCap = callSession.uri.hasServiceCap(16);
		boolean hasMyIsCap = myUri != null && myUri.hasServiceCap(8);
		boolean hasMyVsCap = myUri != null && myUri.hasServiceCap(16);
		boolean hasMyGeoPushCap = myUri != null && myUri.hasServiceCap(65536);
		boolean hasGeoPushCap = callSession.uri.hasServiceCap(65536);
		boolean hasMyIMCap = myUri != null && myUri.hasServiceCap(64);
		boolean hasIMCap = callSession.uri.hasServiceCap(64);

		Log.debug("DialerNativeOverlayActivity: refreshCaps: uri=", callSession.uri,
				", caps=", callSession.uri.serviceCaps,
				", hasIsCap=", hasIsCap,
				", hasVideoSharecap=", hasVideoShareCap,
				", hasMyIsCap=", hasMyIsCap,
				", hasMyVsCap=", hasMyVsCap,
				", isCapableOfSendingVideo=", isCapableOfSendingVideoShare,
				", isVideoShareOngoing=", isVideoShareOngoing,
				" hasMyGeoPushCap=", hasMyGeoPushCap,
				" hasGeoPushCap=", hasGeoPushCap,
				" hasMyIMCap=",hasMyIMCap ,
				" hasIMCap=",hasIMCap);

		// PhoneCallListener.ignoreServiceCaps turns on all four features. Example: if myUri has
		// the file bit but the remote uri lacks it, hasFileTransfer is false unless that flag is
		// set.
		boolean hasVideoShare = (hasMyVsCap && hasVideoShareCap)|| PhoneCallListener.ignoreServiceCaps;
		boolean hasFileTransfer = (hasMyIsCap && hasIsCap) || PhoneCallListener.ignoreServiceCaps;
		boolean hasLocationShare = (hasMyGeoPushCap && hasGeoPushCap) || PhoneCallListener.ignoreServiceCaps;
		boolean hasIM = (hasMyIMCap && hasIMCap) || PhoneCallListener.ignoreServiceCaps;

		// add video enabled when active call
		addVideoArea.setEnabled(hasVideoShare || isVideoShareOngoing);

		// send file enabled
		sendFileArea.setEnabled(hasFileTransfer);

		// share location enabled
		locationShareButton.setEnabled(hasLocationShare);

		// chat enabled
		chatButton.setEnabled(hasIM);

		// Stored so onVideoShareStateChanged can tell a real change from a repeat.
		videoShareOngoing = isVideoShareOngoing;


		// An ongoing share takes priority. Otherwise the plain icon needs both the caps and this
		// device's video capability, and any other case gets the faded icon.
		if (isVideoShareOngoing) {
			((ImageView) addVideoArea).setImageResource(R.drawable.dialer_overlay_add_video_on);
		} else if (hasVideoShare && isCapableOfSendingVideoShare) {
			((ImageView) addVideoArea).setImageResource(R.drawable.dialer_overlay_add_video);
		} else {
			((ImageView) addVideoArea).setImageResource(R.drawable.dialer_overlay_add_video_grey_fade);
		}

		if (hasFileTransfer) {
			((ImageView) sendFileArea).setImageResource(R.drawable.dialer_overlay_send_file);
		} else {
			((ImageView) sendFileArea).setImageResource(R.drawable.dialer_overlay_send_file_faded);
		}

		if (hasLocationShare) {
			((ImageView) locationShareButton).setImageResource(R.drawable.dialer_overlay_location_share);
		} else {
			((ImageView) locationShareButton).setImageResource(R.drawable.dialer_overlay_location_share_faded);
		}

		if (hasIM) {
			((ImageView) chatButton).setImageResource(R.drawable.dialer_overlay_chat);
		} else {
			((ImageView) chatButton).setImageResource(R.drawable.dialer_overlay_chat_faded);
		}

		boolean restoreVisibility = false;
		boolean flagExpanded = false;

		// The state is chosen in this order: offline gives EXPANDED; video share, file transfer or
		// an ongoing share gives FORCE_EXPANDED; past the timeout, or leaving FORCE_EXPANDED,
		// gives EXPANDED; anything else gives INITIALIZING.
		if (!isOblafenConnected) {
			restoreVisibility = overlayState != STATE_EXPANDED;
			overlayState = STATE_EXPANDED;
		} else if (hasVideoShare || hasFileTransfer || isVideoShareOngoing) {
			// flagExpanded is true only on entering FORCE_EXPANDED, so the bar is re-expanded
			// once, not on every refresh.
			flagExpanded = overlayState != STATE_FORCE_EXPANDED;
			overlayState = STATE_FORCE_EXPANDED;
		} else if (System.currentTimeMillis() - callSession.startTime > getTimeoutMillis() || overlayState == STATE_FORCE_EXPANDED) {
			restoreVisibility = overlayState != STATE_EXPANDED;
			overlayState = STATE_EXPANDED;
		} else {
			overlayState = STATE_INITIALIZING;
		}

		if (overlayState == STATE_FORCE_EXPANDED) {
			addVideoArea.setVisibility(View.VISIBLE);
			sendFileArea.setVisibility(View.VISIBLE);
			chatButton.setVisibility(View.VISIBLE);
			locationShareButton.setVisibility(View.VISIBLE);
			statusText.setVisibility(View.GONE);
			// Clears any flashing started while INITIALIZING.
			statusText.clearAnimation();
			addVideoArea.clearAnimation();
			sendFileArea.clearAnimation();
			chatButton.clearAnimation();
			locationShareButton.clearAnimation();
		} else {
			String appName = getString(R.string.app_name);
			if (overlayState == STATE_INITIALIZING) {
				statusText.setVisibility(View.VISIBLE);
				// Shows the discovering text with the app name filled in, and flashes it together
				// with all four action views until a later refresh leaves INITIALIZING.
				String status = String.format(getString(R.string.dialer_native_overlay_discovering), appName);
				statusText.setText(status);
				statusText.setTextSize(12);
				StyleHelper.startViewAnimation(statusText,
						AnimationUtils.loadAnimation(this, R.anim.flashing));
				StyleHelper.startViewAnimation(addVideoArea,
						AnimationUtils.loadAnimation(this, R.anim.flashing));
				StyleHelper.startViewAnimation(sendFileArea,
						AnimationUtils.loadAnimation(this, R.anim.flashing));
				StyleHelper.startViewAnimation(chatButton,
						AnimationUtils.loadAnimation(this, R.anim.flashing));
				StyleHelper.startViewAnimation(locationShareButton,
						AnimationUtils.loadAnimation(this, R.anim.flashing));
			} else {
				statusText.setVisibility(View.GONE);
				StyleHelper.stopFlashingAnimation(statusText);
				StyleHelper.stopFlashingAnimation(addVideoArea);
				StyleHelper.stopFlashingAnimation(sendFileArea);
				StyleHelper.stopFlashingAnimation(chatButton);
				StyleHelper.stopFlashingAnimation(locationShareButton);
			}
		}

		// restoreVisibility is set only on a change into EXPANDED, and it collapses the bar if the
		// bar is open.
		if (restoreVisibility && !minimized) {
			setOverlayMinimized(true);
		}

		// Reopens the bar only when this refresh has just entered FORCE_EXPANDED and the bar was
		// minimized.
		if (flagExpanded && minimized) {
			setOverlayMinimized(false);
		}
	}

	@Override
	public void onClick(View view) {
		int viewId = view.getId();

		Log.debug("DialerNativeOverlayActivity: onClick:");

		// Each action except the minimize button collapses the overlay before opening its own
		// screen.
		if (viewId == R.id.overlay_add_video_area) {
			if(OblafenController.getInstance().isVideoCapable()){
				setOverlayMinimized(true);
				final boolean isVideoShareOngoing = OblafenController.getInstance().isCallActive();
				Log.debug("DialerNativeOverlayActivity: onClick: isVideoShareOngoing=", isVideoShareOngoing);
				// A running share opens its screen instead of starting a new share with the remote
				// uri.
				if (isVideoShareOngoing) {
					TimeFormatter.openIncomingVideoShare(this, 0);
				} else {
					TimeFormatter.openVideoShareWithUri(this, callSession.uri.getUri(), 0);
				}
			}
			else{
				BeamDialog.showSendingVideoShareDisabledToast(this);
			}
		}
		else if (viewId == R.id.overlay_send_file_area) {
			// Without storage the picker is not shown and the overlay stays as it is.
			if(UIController.isStorageAvailable()){
				setOverlayMinimized(true);
				BeamDialog.showImageSharePickerDefault(this, callSession.uri.getUri());
			}
			else{
				BeamDialog.showSdcardMissingDialog(this);
			}
		}
		else if (viewId == R.id.overlay_minimize_button) {
			// Repeats the uncertain check from onCreate, where this button gets no listener.
			if (!callSession.uncertain) {
				setOverlayMinimized(!minimized);
			}
		}
		else if (viewId == R.id.overlay_location_share_button) {
			Log.debug("DialerNativeOverlayActivity: onClick: overlay_location_share_button");
			setOverlayMinimized(true);
			// The share screen takes a list; here it holds only the call's remote uri.
			ArrayList<Uri> list = new ArrayList<Uri>();
			list.add(callSession.uri);
			MyLocationActivity.startForShare(this, list,
					null, true,
					false, true);
		}
		else if (viewId == R.id.overlay_chat_button) {
			Log.debug("DialerNativeOverlayActivity: onClick: overlay_chat_button");
			// A failure while minimizing or starting the chat is printed and not rethrown.
			try {
				setOverlayMinimized(true);
				ChatActivity.startChat(this, callSession.uri);
			} catch (Throwable t) {
				t.printStackTrace();
			}
		}
	}

	@Override
	public void onStart() {
		super.onStart();

		// Skipped when onCreate finished early, since everything here needs callSession and
		// fileTransferController.
		if (!finishedEarly) {
			OblafenController.getInstance().getListener().addListener(this);
			fileTransferController.onStart();

			if(!simulation){
				TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
				// Simulated sessions skip call-state tracking; the same check in onStop removes
				// the listener.
				telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
			}

			// Runs the first caps refresh at once; later refreshes come from the posted caps and
			// video-share runnables.
			refreshCaps(false);

			registerScreenOffReceiver();

			// Posts a DismissOverlayRunnable to run 600 ms after each start.
			handler.postDelayed(new DismissOverlayRunnable(this), 600);
		}
	}

	private final CallStateFinisher phoneStateListener = new CallStateFinisher(this);

	@Override
	public void onStop() {
		// The listener is removed first so no callbacks reach this activity during teardown; a
		// failure is only printed so the remaining cleanup still runs.
		try {
			OblafenController.getInstance().getListener().removeListener(this);
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		super.onStop();

		unregisterScreenOffReceiver();
		fileTransferController.onStop();

		cancelTimeout();

		if (! simulation) {
			TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
			telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Creating the options menu opens this dialog instead; returning false tells Android not
		// to show a menu.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(getString(R.string.overlay_hidercs_title));
		builder.setMessage(String.format(getString(R.string.overlay_hidercs_msg), getString(R.string.app_name)));
		builder.setPositiveButton(getString(R.string.overlay_hidercs_button), new OverlayExitListener(this));
		builder.setNegativeButton(getString(R.string.dialog_cancel), new DismissDialogListener4(this));
		builder.show();
		return false;
	}

	@Override
	public void onServiceCapsUpdated(boolean ismyself, Uri uri, int caps) {

		Log.debug("DialerNativeOverlayActivity: onServiceCapsUpdated: uri=", uri);

		// Does nothing when the uri already holds these caps; otherwise it refreshes only for the
		// call's remote uri or for the user's own identity.
		if (uri.serviceCaps != caps) {
			if (uri.equals(callSession.uri) || ismyself) {
				// keep the caps of the locally stored uri in sync
				if (uri.equals(callSession.uri)) {
					callSession.uri.serviceCaps = uri.serviceCaps;
				}
				// The refresh is handed to handler instead of touching views inside this callback.
				handler.post(new ServiceCapsUpdateRunnable(this, ismyself));
			}
		}
	}

	@Override
	public void onCallHealthChanged(int callHealthIndicator) {}

	/**
	 * Minimizing slides the bar up and hides it when the animation ends. Expanding makes the bar
	 * visible before sliding it in so the animation can be seen. The button text and arrow switch
	 * to match.
	 */
	private void setOverlayMinimized(boolean min) {
		minimized = min;

		if (minimized) {
			int animationId = R.anim.slide_center_top;
			Animation animation = AnimationUtils.loadAnimation(this, animationId);
			animation.setAnimationListener(new AnimationListenerHideWhenOver(actionBar));
			actionBar.startAnimation(animation);

			minimizeButton.setText(getString(R.string.app_name));
			minimizeButton.setCompoundDrawablesWithIntrinsicBounds(
					0, 0, R.drawable.overlay_arrow_expand, 0);
		} else {
			actionBar.setVisibility(View.VISIBLE);

			int animationId = R.anim.slide_top_center;
			Animation animation = AnimationUtils.loadAnimation(this, animationId);
			animation.setAnimationListener(animationListener);
			actionBar.startAnimation(animation);

			minimizeButton.setText(getString(R.string.dialer_native_overlay_minimize));
			minimizeButton.setCompoundDrawablesWithIntrinsicBounds(
					0, 0, R.drawable.overlay_arrow_hide, 0);
		}
	}

	////////////////////////////////////////////////////////////////////////////
	//////////////////////////// FILE TRANSFERS ////////////////////////////////
	////////////////////////////////////////////////////////////////////////////

	private void refreshSendFileState() {
		// sendFileArea is shown as selected while an outgoing transfer is pending.
		boolean isSending = fileTransferController.hasPendingOutgoingTransfer();
		Log.debug("DialerNativeOverlayActivity: refreshSendFileState: isSending=", isSending);
		sendFileArea.setSelected(isSending);
	}

	@Override
	public FileTransferController.FileTransferView makeNewFileTransferView(FileTransferInfo ft) {
		Log.debug("DialerNativeOverlayActivity: makeNewFileTransferView: ftId=", ft.ftId);
		refreshSendFileState();
		FileTransferController.FileTransferView view = new FileTransferViewBar(this, fileTransferController, ft);
		// Each transfer adds its bar here. removeFileTransferView removes the same view.
		imageShareBar.addView(view.getView());
		return view;
	}

	@Override
	public void removeFileTransferView(FileTransferController.FileTransferView view, String msg) {
		// msg is passed to BeamApp.notifyUserChanged after the bar is removed.
		refreshSendFileState();
		imageShareBar.removeView(view.getView());
		BeamApp.notifyUserChanged(msg);
	}



	@Override
	public void onVideoShareStateChanged(boolean isSessionActive, int statusCode) {
		Log.debug("DialerNativeOverlay: onVideoShareStateChanged");
		boolean active=OblafenController.getInstance().isCallActive();
		// Posts a refresh only when the active flag differs from the value refreshCaps last
		// stored, so repeats are skipped.
		if(videoShareOngoing!=active){
			handler.post(new NativeOverlayTask(this,true));
		}
	}

	@Override
	public ThemeWrapper.WindowType getWindowType() {
		// DIALOG here, while the discovery screen uses DIALOG_DIMMED.
		return ThemeWrapper.WindowType.DIALOG;
	}

	@Override
	public void onRemoteIsRecording(boolean isRecording) {
		// do nothing
	}
}
