/*
 * Displays an end-user confirmation as an alert dialog, with an optional PIN field, and sends the
 * user's response to a remote service. UIController keeps a registry of the confirmation ids on
 * screen. show and onCreate reject ids already in it, onCreate adds the id, and onStop removes it
 * once the activity is finishing, unless this instance was skipped. The service is bound on resume
 * and unbound on stop, and reportResult needs the service field to be set.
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
import android.os.Handler;
import android.text.InputFilter;
import android.text.InputType;
import android.view.KeyEvent;
import android.widget.EditText;

import com.oblafen.service.remote.RemoteServiceInterface;
import com.meldevo.portal.controllers.UIController;
import com.meldevo.utils.Log;

import oblafen.EndUserConfirmation;
import oblafen.config.AppSettings;
import oblafen.config.NetworkConfigLoader;

public class UserAgreementConfirmationActivity extends Activity implements DialogInterface.OnCancelListener {
	private AppSettings config;

	private boolean allowBackKey;

	private ConfirmationServiceConnection serviceConnection;

	/**
	 * Not assigned in this class; reportResult calls through it.
	 */
	RemoteServiceInterface service;

	EndUserConfirmation confirmation;

	private Handler handler;
	/**
	 * The dialog on screen, kept so showDialog can dismiss it before building a new one.
	 */
	private AlertDialog dialog;

	/**
	 * True when onCreate rejected this instance; it stops onStop from removing an id that another
	 * instance registered.
	 */
	private boolean skipped = false;

	public UserAgreementConfirmationActivity() {
		super();
	}

	public static void show(Context context, final EndUserConfirmation eum, boolean asAlarm,
			boolean allowBackKeyOnDialog) {

		// A confirmation whose id is already registered is ignored, so a repeated request does not
		// open a second dialog.
		if (UIController.hasEnduserConfirmation(eum.getId())) {
			Log.log("UserAgreementConfirmationActivity: show: already displayed! ignore EndUserConfirmation : ", eum.toString());
			return;
		}

		Intent intent = new Intent(context, UserAgreementConfirmationActivity.class);
		// The confirmation is stored in the intent extras and read back in onCreate with
		// fromIntent.
		eum.writeToIntent(intent);
		intent.putExtra("EXTRA_ALLOW_BACK_KEY", allowBackKeyOnDialog);
		if (asAlarm) {
			// The alarm path adds NEW_TASK as well as CLEAR_TOP. The alarm fires 200 ms later and
			// wakes the device, and the id-derived request code with FLAG_ONE_SHOT keeps pending
			// intents for different ids apart.
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			PendingIntent pendingIntent = PendingIntent.getActivity(context, String.valueOf(eum.getId()).hashCode(), intent,
					PendingIntent.FLAG_ONE_SHOT);

			AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
			am.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + 200, pendingIntent);
		} else {
			context.startActivity(intent);
		}
	}

	private void unbindMonitor() {
		if (serviceConnection != null) {
			try {
				Log.log("ServiceControlActivity: unbindMonitoringService");
				unbindService(serviceConnection);
				serviceConnection = null;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onStart() {
		super.onStart();

		handler = new Handler();
	}

	@Override
	public void onResume() {
		super.onResume();

		// Binds only if not already bound; onStop clears the connection, so a return to the
		// foreground binds again.
		if (!isFinishing() && serviceConnection == null) {
			bindMonitor();
		}
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onStop() {
		super.onStop();

		unbindMonitor();

		// Removing the id only when finishing keeps it registered while the activity is merely in
		// the background, so show keeps ignoring duplicates.
		if (this.isFinishing() && confirmation != null && !skipped) {
			UIController.removeEnduserConfirmation(confirmation.getId());
		}
	}

	private void bindMonitor() {
		Intent intent = new Intent();
		intent.setAction("com.oblafen.service.settings");
		serviceConnection = new ConfirmationServiceConnection(this);
		bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		final Intent intent = getIntent();

		confirmation = EndUserConfirmation.fromIntent(intent);
		allowBackKey = intent.getBooleanExtra("EXTRA_ALLOW_BACK_KEY", false);

		Log.log("UserAgreementConfirmationActivity: onCreate: endUserMsg=", confirmation);

		// A missing confirmation and a duplicate both mark this instance skipped and finish before
		// any dialog is made.
		if (confirmation == null) {
			Log.log("UserAgreementConfirmationActivity: onCreate: endUserMsg == null!!! should not happen, erorr?");
			skipped = true;
			finish();
			return;
		} else if (savedInstanceState == null && UIController.hasEnduserConfirmation(confirmation.getId())) {
			Log.log("UserAgreementConfirmationActivity: onCreate: isAlreadyDisplayed ignore");
			skipped = true;
			finish();
			return;
		} else {
			UIController.addEnduserConfirmation(confirmation.getId());
			skipped = false;
		}

		if (!allowBackKey) {
		}

		try {
			config = NetworkConfigLoader.loadConfig("/com/meldevo/beam/app/config.xml");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private String getDialogTitle() {
		return confirmation.getSubject();
	}

	private String getDialogMessage() {
		return confirmation.getText();
	}

	/**
	 * Accept when a response is required, OK for messages that only inform.
	 */
	private String getPositiveButtonText() {
		if (confirmation.isResponseRequired()) {
			return getString(R.string.dialog_accept);
		} else {
			return getString(R.string.dialog_ok);
		}
	}

	/**
	 * Visible-password input shows the typed characters without suggestions; the field takes at
	 * most 32 characters and starts empty.
	 */
	private void configureInput(AlertDialog.Builder builder, final EditText et) {

		et.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
		et.setFilters(new InputFilter[] { new InputFilter.LengthFilter(32) });
		et.setText("");
		builder.setView(et);
	}

	final void showDialog() {

		// Dismisses any previous dialog so repeated calls do not stack dialogs.
		if (dialog != null) {
			dialog.dismiss();
			dialog = null;
		}

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		String title = getDialogTitle();
		if (title != null) {
			builder.setTitle(title);
		}

		// The field is always created and handed to the submit listener, but it is shown only when
		// a PIN is required.
		final EditText et = new EditText(this);

		if (confirmation.isPinRequired()) {
			configureInput(builder, et);
		}

		// Optional confirmations can be cancelled, which reaches onCancel and finishes the
		// activity; required ones close only through their buttons.
		builder.setCancelable(!confirmation.isResponseRequired());
		builder.setOnCancelListener(this);

		String message = getDialogMessage();
		if (message != null) {
			builder.setMessage(message);
		}

		builder.setPositiveButton(getPositiveButtonText(), new ConfirmationSubmitListener(this, et));
		// Decline appears only when a response is required.
		if (confirmation.isResponseRequired()) {
			builder.setNegativeButton(getString(R.string.dialog_decline), new ConfirmationSkipListener(this));
		}

		dialog = builder.create();

		// The dialog is built even when finishing, but it is shown only if the activity stays
		// alive.
		if (!isFinishing()) {
			dialog.show();
		}
	}

	/**
	 * Sends the confirmation id with the given response and data; failures, including a null
	 * service, are only printed.
	 */
	void reportResult(int response, String data) {
		try {
			service.respondToEndUserConfirmation(confirmation.getId(), response, data);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// When back is not allowed, the key is consumed on down and up alike.
		if (keyCode == KeyEvent.KEYCODE_BACK && !allowBackKey) {
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK && !allowBackKey) {
			return true;
		}
		return super.onKeyUp(keyCode, event);
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		Log.log("UserAgreementConfirmationActivity: dialog cancelled!");
		finish();
	}
}
