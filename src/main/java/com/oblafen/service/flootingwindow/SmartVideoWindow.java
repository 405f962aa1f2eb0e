/*
 * Hosts a video call inside floating window 4. The static show, finish and minimize methods send
 * request codes 3, 1 and 4 to the running window service, and onReceiveData acts on them. Code 3
 * stores the passed Intent in a static field and shows the window, and createAndAttachView then
 * builds the call controller from that Intent. The maximized flag and savedLayoutParams track
 * whether the window fills the screen and what size to restore. Double taps and resizes change
 * that state, and the controller is told of each switch.
 */
package com.oblafen.service.flootingwindow;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.FrameLayout;

import com.meldevo.beam.R;
import com.meldevo.beam.VideoCallFloatingBackgroundActivity;
import com.meldevo.portal.controllers.VoiceCallHandler;
import com.meldevo.utils.Log;
import oblafen.device.DeviceQuirks;

import java.util.ArrayList;
import java.util.List;

public final class SmartVideoWindow extends StandOutWindow {
	/**
	 * Shared by static and instance code: onReceiveData sets it for request code 3 before show(4),
	 * and createAndAttachView reads it, so it must be set before the view is built.
	 */
	private static Intent intent;
	private VideoCallActivity callController;

	private final CallCallback callCallback = new CallCallbackImpl(this);
	private StandOutLayoutParams layoutParams;
	int iconSize;
	int paddedSize;
	/**
	 * Starts true, so a first double tap does nothing until a resize or a minimize clears it.
	 */
	private boolean maximized = true; // Whether the view is maximized or minimized
	/**
	 * Saved by maximize and used once by minimizeWindow; null means the window falls back to fresh
	 * default params.
	 */
	private StandOutLayoutParams savedLayoutParams;

	// Binder given to clients
	private final IBinder binder = new WindowBinder(this);

	/**
	 * Show the Floating Window for an Intent.
	 */
	public static void show(final Context context, final Intent intent) {
		Log.log("SmartVideoWindow: show: intent=", intent);

		final Bundle data = new Bundle();
		data.putParcelable("intent", intent);
		// Request code 3 carries the Intent under the key "intent"; onReceiveData unpacks it and
		// shows window 4.
		StandOutWindow.sendData(context, SmartVideoWindow.class, DISREGARD_ID, 3, data, null, DISREGARD_ID);
	}

	/**
	 * Close the Floating Window if it's running
	 */
	public static void finish(Context context) {
		Log.log("SmartVideoWindow: finish: ");

		// Request code 1 makes window 4 shut the controller down and close.
		StandOutWindow.sendData(context, SmartVideoWindow.class, 4, 1, null, null, DISREGARD_ID);
	}

	/**
	 * Minimize the Floating Window
	 */
	public static void minimize(Context context) {
		Log.log("SmartVideoWindow: minimize");

		StandOutWindow.sendData(context, SmartVideoWindow.class, 4, 4, null, null, DISREGARD_ID);
	}

	@Override
	public void onCreate() {
		super.onCreate();

		Log.log("SmartVideoWindow: onCreate:");

		iconSize = (int) getResources().getDimension(android.R.dimen.app_icon_size);
		// For example, an icon size of 48 pixels gives 112.
		paddedSize = iconSize + 64;
	}

	@Override
	public String getAppName() {
		return getString(R.string.app_name);
	}

	@Override
	public int getAppIcon() {
		return R.drawable.icon_app_big;
	}

	@Override
	public void createAndAttachView(final int id, final FrameLayout window) {
		Log.log("SmartVideoWindow: createAndAttachView: mIntent=", intent);
		// With attachToRoot true, inflate returns the window frame itself, so rootView is the
		// window with the layout added as children.
		final View rootView = LayoutInflater.from(this).inflate(R.layout.video_call_floating, window, true);

		// Initialises the call handler singleton on first use so that the controller below can
		// rely on it.
		if (VoiceCallHandler.getInstance() == null) {
			VoiceCallHandler.init(this.getApplicationContext());
		}

		// Create the VideoCallActivity Controller
		try {
			callController = new VideoCallActivity(this, intent, rootView, callCallback);
			callController.start();

			callController.attachTo(window);

			VideoCallFloatingBackgroundActivity.startFloatingWindow(this);

		}
		catch (final Exception e) {
			// A failure while building or starting the controller is only printed, so
			// callController may then stay null.
			e.printStackTrace();
		}
	}

	@Override
	public StandOutLayoutParams getParams(final int id, final FloatingWindowView window) {
		// Stretch the stored layout params to MATCH_PARENT in both directions
		final StandOutLayoutParams params = createLayoutParams(id, null);
		params.width = ViewGroup.LayoutParams.MATCH_PARENT;
		params.height = ViewGroup.LayoutParams.MATCH_PARENT;
		// createLayoutParams stores its new params in layoutParams and returns that same object,
		// so the MATCH_PARENT sizes set on params are what this returns.
		return layoutParams;
	}

	@Override
	public Animation getShowAnimation(final int id) {
		return null;
	}

	private StandOutLayoutParams createLayoutParams(final int id, final FloatingWindowView window) {
		final int minWidth;
		final int minHeight;
		final int startWidth;
		final int startHeight;
		// When this device check passes, the window starts landscape-shaped at 750 by 526 with a
		// 480 by 320 minimum; otherwise it starts portrait at 526 by 750 with a 320 by 480
		// minimum.
		if (DeviceQuirks.isGtB7510lOrK00c()) {
			startWidth = 750;
			startHeight = 526;
			minWidth = 480;
			minHeight = 320;
		}
		else {
			startWidth = 526;
			startHeight = 750;
			minWidth = 320;
			minHeight = 480;
		}
		// Also replaces the layoutParams field, which getParams returns.
		layoutParams = new StandOutLayoutParams(this, id, startWidth, startHeight,
				StandOutLayoutParams.CENTER, 0, minWidth, minHeight);

		return layoutParams;
	}

	@Override
	public int getFlags(final int id) {
		return StandOutFlags.FLAG_DECORATION | StandOutFlags.FLAG_CLOSE | StandOutFlags.FLAG_COMPATIBILITY
				| StandOutFlags.FLAG_MOVE | StandOutFlags.FLAG_ASPECT_RATIO | StandOutFlags.FLAG_FOCUS
				| StandOutFlags.FLAG_BRING_TO_FRONT;
	}

	@Override
	public void onReceiveData(final int id, final int requestCode, final Bundle data, final Class fromClass, final int resultCode) {
		try {
			Log.log("SmartVideoWindow: onReceiveData: mIntent =", intent, ", requestCode=", requestCode);

			// Codes 1 and 2 both shut down and drop the controller first and differ only in close
			// versus hide; code 3 ignores a missing bundle or Intent; unknown codes do nothing.
			switch (requestCode) {
				case 1:
					// closing - shutdown the activity
					if (callController != null) {
						callController.shutdown();
						callController = null;
					}
					// Close the window
					close(4);
					break;

				case 2:
					if (callController != null) {
						callController.shutdown();
						callController = null;
					}
					hide(4);
					break;

				case 3:
					if (data != null) {
						intent = data.getParcelable("intent");
						if (intent != null) {
							show(4);
						}
					}
					break;

				case 4:
					minimizeWindow();
					break;

				default:
					break;
			}
		}
		catch (final Exception e) {
			// Exceptions from any case are printed and swallowed.
			e.printStackTrace();
		}
	}

	@Override
	public void onResize(final int id, final FloatingWindowView floatingWindowView, final View view, final MotionEvent event) {
		// Any resize event clears maximized, so the next double tap maximizes the window again.
		Log.logDebug("SmartVideoWindow: onResize: action=", event.getAction());

		if (event.getAction() == MotionEvent.ACTION_UP) {
		}

		// We're not maximized or minimized
		maximized = false;
	}

	@Override
	public boolean onFocusChange(final int id, final FloatingWindowView window, final boolean focus) {
		Log.logDebug("SmartVideoWindow: onFocusChange: id=", id, ", focus=", focus);

		// Only window 4 with a live controller gets focus changes; the base result is returned
		// either way.
		if ((id == 4) && (callController != null)) {
			callController.onWindowFocusChanged(focus);
		}

		return super.onFocusChange(id, window, focus);
	}

	@Override
	protected void onTap(final int id) {
		Log.logDebug("SmartVideoWindow: onTap");
	}

	@Override
	protected void onDoubleTap(final int id) {
		Log.logDebug("SmartVideoWindow: onDoubleTap");

		// Passing false means a maximized window stays as it is, and only a window that is not
		// maximized gets expanded.
		if (id == 4) {
			// Toggle maximized/minimized state
			toggleMaximize(false);
		}
	}

	private void toggleMaximize(final boolean minimize) {
		Log.logDebug("SmartVideoWindow: toggleMaximize: isMaximized=", maximized,
				", allowMinimize=", minimize);

		// With maximized true and minimize false nothing happens; with maximized false the flag is
		// set and maximize runs.
		if (maximized) {

			if (minimize) {
				maximized = false;

				// Reset the window size
				minimizeWindow();
			}
		}
		else {
			// maximize window to full screen
			maximized = true;
			maximize();
		}
	}

	/**
	 * Maximize the Window to cover the whole screen
	 */
	private void maximize() {
		Log.logDebug("SmartVideoWindow: doMaximize");

		// The current params are saved before they are replaced so that minimizeWindow can restore
		// the user's size and position.
		final FloatingWindowView window = getWindow(4);

		// Save the current layout params
		savedLayoutParams = window.getWindowLayoutParams();

		// getParams rebuilds the default params, which also resets the layoutParams field; the
		// MATCH_PARENT sizes are then set again here.
		final StandOutLayoutParams params = getParams(4, (FloatingWindowView) null);
		params.width = ViewGroup.LayoutParams.MATCH_PARENT;
		params.height = ViewGroup.LayoutParams.MATCH_PARENT;
		updateViewLayout(4, params);

		VideoCallFloatingBackgroundActivity.startFloatingWindow(this);

		callController.onMaximized();

		window.setState(FloatingWindowView.STATE_MAXIMIZED);
	}

	/**
	 * Return the Window to its original size
	 */
	private void minimizeWindow() {
		Log.logDebug("SmartVideoWindow: doMinimize");

		// We're not maximized or minimized
		maximized = false;

		// Restore the previous layout params
		if (savedLayoutParams != null) {
			// Cleared after use, so a second minimize with no maximize in between falls back to
			// default params.
			updateViewLayout(4, savedLayoutParams);
			savedLayoutParams = null;
		}
		else {
			updateViewLayout(4, createLayoutParams(4, null));
		}

		callController.onMinimized();

		getWindow(4).setState(FloatingWindowView.STATE_NORMAL);
	}

	@Override
	public boolean onTouchBody(final int id, final FloatingWindowView window, final View view, final MotionEvent event) {
		Log.logDebug("SmartVideoWindow: onTouchBody: event=", event.getAction());

		// The base handler still runs, but false is returned whatever it does.
		super.onTouchBody(id, window, view, event);
		// Return false to indicate the event isn't handled
		return false;
	}

	@Override
	public List getDropDownItems(final int id) {
		final List<AddAppMenuItem> menu = new ArrayList<AddAppMenuItem>();
		// Offers a single menu entry, which runs AddApplicationAction.
		menu.add(new AddAppMenuItem(
				this, android.R.drawable.ic_menu_add, "Add Application", new AddApplicationAction(this)));

		return menu;
	}

	@Override
	public IBinder onBind(Intent intent) {
		// Every bind returns the same binder, created once per window instance.
		return binder;
	}
}
