/*
 * Shows one of several modal dialogs, chosen by an integer extra, inside a transparent activity
 * that is started through the static launch helpers. The launchers pack the dialog id with either
 * a Serializable or a String payload and a back-key flag. onCreate reads them back and branches to
 * the matching show method. When the back key is not allowed, the window is blurred and the key
 * handlers swallow BACK. For the Wi-Fi calling offer, turnOnWifiCalling records a pendingCall,
 * enables the feature and arms a 6-second timeout, and onLayoutChanged cancels that timeout and
 * posts a close task once Wi-Fi calling reports active.
 */
package com.meldevo.beam;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.FrameLayout;

import com.meldevo.beam.app.BeamApp;
import com.meldevo.beam.receiver.BeamReceiver;
import com.meldevo.beam.views.ThemeWrapper.WindowType;
import com.meldevo.portal.android.OblafenActivity;
import com.meldevo.portal.controllers.OblafenController;
import com.meldevo.portal.controllers.UIController;
import com.meldevo.utils.Log;
import com.meldevo.utils.TaskScheduler;

import java.io.Serializable;
import java.util.TimerTask;

import oblafen.utils.ClientVersion;

public class AlertActivity extends OblafenActivity {

	/**
	 * Intent extra keys shared by the launchers and onCreate, so a key must match on both sides
	 * for its value to arrive.
	 */
	private static final String EXTRA_DIALOG = "DIALOG";
	private static final String EXTRA_SERIALIZABLE = "SERIALIZABLE";
	private static final String EXTRA_STRING = "STRING";
	private static final String EXTRA_ALLOW_BACK_KEY = "ALLOW_BACK_KEY";

	/**
	 * Dialog ids sent as EXTRA_DIALOG; onCreate shows nothing for any other value, including the
	 * -1 default used when the extra is missing.
	 */
	private static final int IMS_DISCONNECTED_DIALOG_ID = 1;
	private static final int WRONG_VERSION_DIALOG_ID = 2;
	private static final int UPDATE_VERSION_DIALOG_ID = 3;
	private static final int WIFI_CALLING_DIALOG = 4;
	private static final int NATIVE_PHONE_CLIENT_REDIRECTION_DIALOG = 5;

	ProgressDialog imsDialog;
	/**
	 * When false, onKeyDown and onKeyUp swallow BACK and the window is blurred; read from
	 * EXTRA_ALLOW_BACK_KEY with a default of false.
	 */
	private boolean allowBackKey;
	private ProgressDialog connectingDialog;

	/**
	 * At most one timeout is held, because scheduleTimeout cancels any earlier one before storing
	 * the new task.
	 */
	private TimerTask timeoutTask;
	/**
	 * Non-null only after turnOnWifiCalling got through its online steps; onLayoutChanged acts
	 * only while it is set.
	 */
	LinkInfo pendingCall;

	/**
	 * With isUI the intent gets NO_HISTORY and CLEAR_TOP and is fired by a one-shot RTC_WAKEUP
	 * alarm 200 ms from now; otherwise it is started at once from the given context with no flags
	 * added.
	 */
	public static void startWithSerializable(Context context, int dialog,
			Serializable serializable, boolean isUI, boolean allowBackKey) {
		Intent intent = new Intent(context, AlertActivity.class);
		intent.putExtra(EXTRA_DIALOG, dialog);
		intent.putExtra(EXTRA_SERIALIZABLE, serializable);
		intent.putExtra(EXTRA_ALLOW_BACK_KEY, allowBackKey);
		if (isUI) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY
					| Intent.FLAG_ACTIVITY_CLEAR_TOP);
			// Launch through a one-shot alarm shortly after instead of starting directly
			PendingIntent pendingIntent = PendingIntent.getActivity(context,
					-1, intent, PendingIntent.FLAG_ONE_SHOT);
			AlarmManager am = (AlarmManager) context
					.getSystemService(Context.ALARM_SERVICE);
			am.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + 200,
					pendingIntent);
		} else
			context.startActivity(intent);
	}

	/**
	 * Unlike startWithSerializable, the UI path always permits BACK and opens in a new, separate
	 * task that is kept out of recents; the non-UI path sets no back-key extra, so onCreate treats
	 * it as false.
	 */
	public static void startWithString(Context context, int dialog, String str,
			boolean isUI) {
		Intent intent = new Intent(context, AlertActivity.class);
		intent.putExtra(EXTRA_DIALOG, dialog);
		intent.putExtra(EXTRA_STRING, str);
		if (isUI) {
			intent.putExtra(EXTRA_ALLOW_BACK_KEY, true);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
					| Intent.FLAG_ACTIVITY_MULTIPLE_TASK
					| Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS
					| Intent.FLAG_ACTIVITY_NO_HISTORY);
			// Launch through a one-shot alarm shortly after instead of starting directly
			PendingIntent pendingIntent = PendingIntent.getActivity(context,
					-1, intent, PendingIntent.FLAG_ONE_SHOT);
			AlarmManager am = (AlarmManager) context
					.getSystemService(Context.ALARM_SERVICE);
			am.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + 200,
					pendingIntent);
		} else {
			context.startActivity(intent);
		}
	}
	
	@Override
	public boolean isLocked() {
		return true;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		// Defaults to -1 when the extra is absent, which matches none of the ids below.
		int id = intent.getIntExtra(EXTRA_DIALOG, -1);
		allowBackKey = intent.getBooleanExtra(EXTRA_ALLOW_BACK_KEY, false);
		// Only dialogs that block the back key blur what lies behind the window.
		if (!allowBackKey) {
			WindowManager.LayoutParams params = getWindow().getAttributes();
			params.flags |= WindowManager.LayoutParams.FLAG_BLUR_BEHIND;
			getWindow().setAttributes(params);
		}
		if (id == IMS_DISCONNECTED_DIALOG_ID) {
			imsDialog = new ProgressDialog(this);
			imsDialog.setIndeterminate(true);
			imsDialog.setMessage("IMS service disconnected\nTerminating...");
			imsDialog.setCancelable(false);
			imsDialog.show();
			// Runs an AlertTimerTask on the shared timer after 2000 ms while the non-cancelable
			// progress dialog stays up.
			TaskScheduler.getTimer().schedule(new AlertTimerTask(this), 2000);
		} else if (id == UPDATE_VERSION_DIALOG_ID) {
			// Callers must send this id through startWithSerializable with a ClientVersion,
			// because showUpdateDialog reads its fields directly.
			ClientVersion version = (ClientVersion) intent
					.getSerializableExtra(EXTRA_SERIALIZABLE);
			showUpdateDialog(version);
		} else if (id == WRONG_VERSION_DIALOG_ID) {
			// The remaining ids take their payload from EXTRA_STRING: a message for the version
			// error, and a phone number for the two call dialogs.
			String message = intent.getStringExtra(EXTRA_STRING);
			showVersionErrorDialog(message);
		} else if (id == WIFI_CALLING_DIALOG) {
			String phone = intent.getStringExtra(EXTRA_STRING);
			showWifiCallingDialog(phone);
		} else if (id == NATIVE_PHONE_CLIENT_REDIRECTION_DIALOG) {
			String phone = intent.getStringExtra(EXTRA_STRING);
			showNativePhoneRedirectionDialog(phone);
		}

	}

	private void showNativePhoneRedirectionDialog(final String From) {

		Log.logDebug("AlertActivity: showNativePhoneClientRedirectionDialog: phoneNumber=", From);
		String appName = getString(R.string.app_name);

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setIcon(R.drawable.dialog_icon);
		builder.setTitle(appName);
		builder.setMessage(String.format(getString(R.string.native_phone_client_redirection_dialog), appName));

		final CheckBox dontShowAgain = new CheckBox(this);
		dontShowAgain.setText(getString(R.string.popup_service_cs_call_box_summary));

		// Yes hands the number to NativeRedirectConfirmListener, while No and cancel each get
		// their own listener bound to this activity.
		builder.setPositiveButton(getString(R.string.dialog_yes), new NativeRedirectConfirmListener(this, From));
		builder.setNegativeButton(getString(R.string.dialog_no),
				new AlertDismissListener(this));
		builder.setCancelable(true);
		builder.setOnCancelListener(new AlertCancelListener(this));
		builder.create().show();

	}
	
	private void showWifiCallingDialog(String phoneNumber) {
		Log.logDebug("AlertActivity: showWiFiCallingDialog: phoneNumber=",
				phoneNumber);
		String appName = getString(R.string.app_name);

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setIcon(R.drawable.dialog_icon);
		builder.setTitle(appName);
		
		builder.setMessage(
				String.format(
						getString(R.string.wifi_calling_offer_dialog),
						appName));
		
		final CheckBox dontShowAgain = new CheckBox(this);
		dontShowAgain
				.setText(getString(R.string.popup_service_cs_call_box_summary));
		
		// The checkbox is wrapped in a FrameLayout padded 10 px on each side to form the dialog's
		// custom view.
		FrameLayout layout = new FrameLayout(this);
		layout.setPadding(10, 10, 10, 10);
		layout.addView(dontShowAgain);
		builder.setView(layout);

		// Both buttons carry the phone number, but only the continue listener also receives the
		// checkbox.
		builder.setPositiveButton(
				getString(R.string.wifi_calling_turn_on_button),
				new AlertClickListener(this, phoneNumber));
		builder.setNegativeButton(getString(R.string.dialog_continue),
				new AlertConfirmClickListener(this, dontShowAgain, phoneNumber));
		builder.setCancelable(true);
		builder.setOnCancelListener(new AlertCancelListener2(this));

		builder.create().show();
	}

	/**
	 * placeCallOverCS starts true and is cleared only after every online step runs without
	 * throwing. If the controller is offline or any step throws, the connecting dialog is
	 * dismissed, pendingCall is reset and the failure dialog is shown instead.
	 */
	final void turnOnWifiCalling(Context context, String phoneNumber) {
		boolean placeCallOverCS = true;
		try {
			if (OblafenController.isOnline()) {
				showConnectingDialog();
				pendingCall = new LinkInfo();
				pendingCall.title = phoneNumber;
				pendingCall.uri = BeamReceiver.phoneNumberToUri(phoneNumber);
				OblafenController.getInstance().setWiFiCallingEnabled(true);
				placeCallOverCS = false;
				// Armed after the enable request, so the 6000 ms timeout runs only on the path
				// that keeps pendingCall.
				scheduleTimeout(phoneNumber);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		Log.logDebug(
				"AlertActivity: turnOnWiFiCalling: placeCallOverCs=",
				placeCallOverCS);
		if (placeCallOverCS) {
			// Does nothing when the offline branch never showed the connecting dialog.
			dismissConnectingDialog();
			pendingCall = null;
			showWifiCallingFailedDialog(phoneNumber);
		}
	}

	private void showConnectingDialog() {
		connectingDialog = new ProgressDialog(this);
		connectingDialog.setMessage(getString(R.string.dialog_connecting));
		connectingDialog.show();
	}

	/**
	 * Clears the field after cancelling, so a second call does nothing.
	 */
	final void dismissConnectingDialog() {
		if (connectingDialog != null) {
			connectingDialog.cancel();
			connectingDialog = null;
		}
	}

	/**
	 * Cancels any earlier timeout first, so only one DelayedPostTask, for the latest number, is
	 * pending; it fires after 6000 ms unless cancelTimeout runs first.
	 */
	private void scheduleTimeout(String phoneNumber) {
		this.cancelTimeout();
		timeoutTask = new DelayedPostTask(this, phoneNumber);
		TaskScheduler.getTimer().schedule(timeoutTask, 6000);
	}

	/**
	 * TimerTask.cancel stops only a run that has not yet started; the field is cleared either way.
	 */
	final void cancelTimeout() {
		if (timeoutTask != null) {
			timeoutTask.cancel();
			timeoutTask = null;
		}
	}

	/**
	 * Continue passes the number to DialPhoneClickListener, and Cancel goes to
	 * AlertFinishListener.
	 */
	final void showWifiCallingFailedDialog(String phoneNumber) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(getString(R.string.app_name));
		builder.setIcon(R.drawable.dialog_icon);
		builder.setMessage(getString(R.string.wifi_calling_failed_to_activate_dialog));
		builder.setPositiveButton(getString(R.string.dialog_continue),
				new DialPhoneClickListener(this, phoneNumber));
		builder.setNegativeButton(getString(R.string.dialog_cancel),
				new AlertFinishListener(this));
		builder.show();
	}

	/**
	 * Returning true consumes the event. Both the down and up halves of BACK are swallowed, so
	 * neither reaches the superclass while allowBackKey is false.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (!allowBackKey && keyCode == KeyEvent.KEYCODE_BACK)
			return true;
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		if (!allowBackKey && keyCode == KeyEvent.KEYCODE_BACK)
			return true;
		return super.onKeyUp(keyCode, event);
	}

	/**
	 * Because it is not cancelable, the back key and outside touches leave it open; each of the
	 * two buttons has its own listener.
	 */
	private void showVersionErrorDialog(String message) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(getString(R.string.alertactivity_version_error_title));
		builder.setMessage(message);
		builder.setCancelable(false);
		builder.setOnCancelListener(new AlertCancelListener3(this));
		builder.setPositiveButton(
				getString(R.string.alertactivity_version_error_btn1),
				new AlertFinishClickListener(this));
		builder.setNegativeButton(
				getString(R.string.alertactivity_version_error_btn2),
				new AlertCancelClickListener(this));

		builder.create().show();
	}

	private void showUpdateDialog(ClientVersion version) {

		// The server's reason survives only in the fallback message used when upgradeType is
		// neither known value.
		String msg = version.reason;

		Log.log("UpdateVersionActivity: network reason=", msg);

		boolean isUpgradeAvailable = version.canUpgrade();
		// Matched without regard to case, so "UPGRADE-REQUIRED" selects the required-update text
		// and, when an upgrade exists, the btn2 negative button.
		boolean isUpgradeRequired = "upgrade-required"
				.equalsIgnoreCase(version.upgradeType);
		if ("upgrade-required".equalsIgnoreCase(version.upgradeType))
			msg = getString(R.string.alertactivity_update_req);
		else if ("upgrade-optional".equalsIgnoreCase(version.upgradeType))
			msg = getString(R.string.alertactivity_update_avail);
		else {
			// Fallback branch: the app name and raw reason are formatted into the sign-in message;
			// a null upgradeType also lands here, since equalsIgnoreCase(null) is false.
			String app = getResources().getText(R.string.app_name).toString();
			msg = String.format(getString(R.string.signin_cant_use_beam), app, msg);
		}
		// Appends the device id in parentheses after a blank line.
		msg = msg + "\n\n(" + UIController.getDeviceId(this) + ")";
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(getString(R.string.alertactivity_update_title));
		builder.setMessage(msg);
		builder.setCancelable(false);
		// With an upgrade available, the open-update button is paired with btn2 when the upgrade
		// is required and btn3 otherwise; without one, the only button is btn2, wired to
		// AlertExitClickListener.
		if (isUpgradeAvailable) {
			builder.setPositiveButton(getString(R.string.alertactivity_update_btn1),
					new OpenUpdateClickListener(this, version));
			if (isUpgradeRequired)
				builder.setNegativeButton(getString(R.string.alertactivity_update_btn2),
						new AlertCancelClickListener2(this));
			else
				builder.setNegativeButton(getString(R.string.alertactivity_update_btn3),
						new AlertFinishClickListener(this));
		} else {
			builder.setPositiveButton(getString(R.string.alertactivity_update_btn2),
					new AlertExitClickListener(this));
		}

		builder.show();

	}

	/**
	 * Finishes this activity before asking the app to exit. killService(false) runs only while a
	 * BeamApp instance exists, and any exception is printed and swallowed.
	 */
	final void exitAndKillService() {
		try {
			this.finish();
			Log.logDebug("AlertActivity: exitAndKillService");
			BeamApp.exitApp(this);
			if (BeamApp.getInstance() != null) {
				BeamApp.getInstance().killService(false);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public WindowType getWindowType() {
		return WindowType.TRANSPARENT;
	}

	@Override
	public void onLayoutChanged() {
		boolean isWifiCallingActive = TimeFormatter.isWiFiCallingActive();
		Log.logDebug("AlertActivity: onWifiCallingStateChange: isVoWiFiCallingActive=", isWifiCallingActive);
		// Acts only while a call is pending and Wi-Fi calling is active: it cancels the timeout
		// and, unless the activity is already finishing, posts an AlertCloseTask to the handler
		// with zero delay.
		if (pendingCall != null && isWifiCallingActive) {
			cancelTimeout();
			if (!isFinishing()) {
				handler.postDelayed(new AlertCloseTask(this), 0);
			}
		}
	}
}
