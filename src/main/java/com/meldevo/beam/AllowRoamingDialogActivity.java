/*
 * Asks whether to sign in while roaming, in a dialog hosted by an activity that binds to the
 * service named by the com.oblafen.service.settings action. The binding is made in onCreate, or in
 * onStart when none is held, and onStop unbinds it and clears both fields so a later onStart binds
 * again. The buttons go to listener classes, and cancelling goes to finishDialog, which also exits
 * the app when its service is not connected.
 */
package com.meldevo.beam;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.widget.CheckBox;

import com.oblafen.service.remote.RemoteServiceInterface;
import com.meldevo.beam.app.BeamApp;

public class AllowRoamingDialogActivity extends Activity implements DialogInterface.OnCancelListener {
	
	/**
	 * Cleared in onStop together with the connection, so it is null whenever the activity is
	 * stopped.
	 */
	RemoteServiceInterface settingsService;
	private AllowRoamingServiceConnection roamingServiceConnection;

	/**
	 * Always opens in a new task; with isUI it also clears the top and is delivered by a one-shot
	 * alarm 200 ms later, otherwise it starts at once.
	 */
	public static void startRoamingDialog(Context context, boolean isUI) {
		Intent intent = new Intent(context, AllowRoamingDialogActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		if (isUI) {
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			// Launch through a one-shot alarm shortly after instead of starting directly
			PendingIntent pendingIntent = PendingIntent.getActivity(context, -1, intent, PendingIntent.FLAG_ONE_SHOT);
			AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
			am.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + 200, pendingIntent);
		} else
			context.startActivity(intent);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// If binding or building the dialog throws, the error is printed and the activity
		// finishes.
		try {
			bindSettingsService();
			showRoamingDialog();
		} catch (Exception e) {
			e.printStackTrace();
			this.finish();
		}
	}
	
	@Override
	public void onStart() {
		super.onStart();
		// Bound again when the screen returns after onStop released the connection.
		if (roamingServiceConnection == null)
			bindSettingsService();
	}

	@Override
	public void onStop() {
		// Unbinds only when a connection is held, then nulls both fields so onStart can rebind.
		if (roamingServiceConnection != null) {
			unbindService(roamingServiceConnection);
			roamingServiceConnection = null;
			settingsService = null;
		}
		super.onStop();
	}
	
	private void bindSettingsService() {
		Intent intent = new Intent("com.oblafen.service.settings");
		roamingServiceConnection = new AllowRoamingServiceConnection(this);
		bindService(intent, roamingServiceConnection, Context.BIND_AUTO_CREATE);
	}
	
	private void showRoamingDialog() {
		String msg = String.format(getString(R.string.signin_roaming), getString(R.string.app_name));
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(msg);
		builder.setIcon(R.drawable.dialog_icon);

		final CheckBox dontShowAgain = new CheckBox(this);
		String text = String.format(getString(R.string.signin_always_roaming), getString(R.string.app_name));
		dontShowAgain.setText(text);
		builder.setView(dontShowAgain);

		builder.setCancelable(false);
		builder.setPositiveButton(getString(R.string.signin_btn), new RoamingDialogClickListener(this, dontShowAgain));
		String title;
		// The negative button reads dismiss when the app's service is connected and exit
		// otherwise.
		if (BeamApp.getInstance() != null && BeamApp.getInstance().isServiceConnected())
			title = getString(R.string.dialog_dismiss);
		else
			title = getString(R.string.dialog_exit);
		builder.setNegativeButton(title, new AllowRoamingClickListener(this));
		builder.setOnCancelListener(this);
		builder.show();
	}

	/**
	 * Finishes first, then exits the whole app only when the service is not connected;
	 * BeamApp.getInstance() must be non-null here.
	 */
	final void finishDialog() {
		finish();
		if (!BeamApp.getInstance().isServiceConnected())
			BeamApp.exitApp(this);
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		finishDialog();
	}
}
