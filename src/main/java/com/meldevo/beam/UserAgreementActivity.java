/*
 * Shows a server-sent end-user message as an alert dialog that cannot be cancelled, and reports
 * the user's answer to a remote service. Callers use start to open it at once or through a
 * one-shot alarm. onCreate reads the message and the back-key flag from the intent, onStart
 * creates the handler and binds the service by action, and onStop unbinds it. showDialog picks the
 * title, text and buttons from the message's purpose, error code and type. acceptAgreement,
 * declineAgreement and finishActivity send the answer and close the screen; they use the handler
 * from onStart and the service field.
 */
package com.meldevo.beam;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.os.RemoteException;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.view.KeyEvent;
import android.view.WindowManager;
import android.widget.TextView;

import com.oblafen.service.remote.RemoteServiceInterface;
import com.meldevo.beam.app.BeamApp;
import com.meldevo.beam.serviceui.ServiceSettingsActivity;
import com.meldevo.portal.controllers.UIController;
import com.meldevo.utils.Log;

import oblafen.EndUserMessage;
import oblafen.config.AppSettings;
import oblafen.config.NetworkConfigLoader;

public class UserAgreementActivity extends Activity {
	private AppSettings config;
	EndUserMessage endUserMessage;
	/**
	 * Set just before finish in acceptAgreement and finishActivity.
	 */
	private boolean finishRequested;
	/**
	 * Read from ALLOW_BACK_KEY and false when absent; false blocks the back key and blurs the
	 * window behind.
	 */
	private boolean allowBackKey;

	private UserAgreementServiceConnection serviceConnection;
	/**
	 * Not assigned in this class; accept and decline call through it.
	 */
	RemoteServiceInterface service;
	
	/**
	 * Created in onStart; finishActivity posts the delayed shutdown task on it.
	 */
	Handler handler;


	public UserAgreementActivity() {
		super();
	}
	
	/**
	 * Opens the dialog now or, when asAlarm is set, 200 ms later through an RTC_WAKEUP alarm,
	 * which also wakes a sleeping device.
	 */
	public static void start(Context context, EndUserMessage eum, boolean asAlarm,
	        boolean allowBackKeyOnDialog) {
		Intent intent = new Intent(context, UserAgreementActivity.class);
		intent.putExtra("EXTRA_END_USER_MSG", (Parcelable) eum);
		intent.putExtra("ALLOW_BACK_KEY", allowBackKeyOnDialog);
        if (asAlarm) {
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            // The request code comes from the id as text. For example, id 42 gives "42".hashCode()
            // = 52*31+50 = 1662, so different ids usually get separate pending intents.
            // FLAG_ONE_SHOT lets each one fire only once.
            PendingIntent pendingIntent = PendingIntent.getActivity(context, String.valueOf(eum.id).hashCode(), intent,
                    PendingIntent.FLAG_ONE_SHOT);

            AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            am.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + 200, pendingIntent);
        } 
        else {
            context.startActivity(intent);
        }
	}	
	
	/**
	 * Unbinds once and clears the connection, so a second call does nothing; any unbind error is
	 * only printed.
	 */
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
		// Binding here and unbinding in onStop keeps the connection limited to the time the
		// activity is started.
		bindMonitor();
	}


	@Override
	public void onStop() {
		super.onStop();
		unbindMonitor();
	}	
	
	/**
	 * Binds by action string with BIND_AUTO_CREATE, which creates the service if it is not
	 * running.
	 */
	private void bindMonitor() {
		Intent intent = new Intent();
		intent.setAction("com.oblafen.service.settings");
		serviceConnection = new UserAgreementServiceConnection(this);
		bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
	}		
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		final Intent intent = getIntent();
		allowBackKey = intent.getBooleanExtra("ALLOW_BACK_KEY", false);
		endUserMessage = (EndUserMessage) intent.getParcelableExtra("EXTRA_END_USER_MSG");
		
		Log.log("UserAgreementActivity: onCreate: endUserMsg=", endUserMessage);
		
		// Blurs the background only for dialogs the user cannot back out of.
		if(!allowBackKey){
			WindowManager.LayoutParams lp = getWindow().getAttributes();
			lp.flags |= WindowManager.LayoutParams.FLAG_BLUR_BEHIND;
			getWindow().setAttributes(lp);
		}
		
		// A load failure is only printed and leaves config null.
		try {
			config = NetworkConfigLoader.loadConfig("/com/meldevo/beam/app/config.xml");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * For server errors (purpose 3) the title depends only on the error code. Otherwise a
	 * non-empty subject is used, falling back to the error title; for example, purpose 1 with
	 * subject "" gives dialog_error.
	 */
	private String getDialogTitle() {
		// purpose 3: error produced by the server
		if (endUserMessage.purpose == 3) {
			if (endUserMessage.errorCode == 11) {
				return getString(R.string.signin_low_battery_title);
			}
			else if (endUserMessage.errorCode == 22) {
				return getString(R.string.dialog_info);
			}			
			else {
				return getString(R.string.dialog_error);
			}
		} 
	
		if (endUserMessage.subject != null && endUserMessage.subject.length() != 0) {
			return endUserMessage.subject;
		}
		
		return getString(R.string.dialog_error);
	}
	
	/**
	 * Server errors map known codes to fixed strings and insert the app name where the format
	 * expects it. Any other code is formatted into signin_failed, so code 5 fills its placeholder
	 * with 5. Other purposes show the message text as it is.
	 */
	private String getDialogMessage() {
		if (endUserMessage.purpose == 3) {
			if (endUserMessage.errorCode == 66) {
				return getString(R.string.signin_invalid_creds);
			}
			else if (endUserMessage.errorCode == 11) {
				return String.format(getString(R.string.signin_low_battery_message), getString(R.string.app_name));
			}
			else if (endUserMessage.errorCode == 22) {
				return String.format(getString(R.string.signin_native_client_existing), getString(R.string.app_name));
			}			
			else if (endUserMessage.errorCode == -84) {
				return getString(R.string.signin_provisioning_account_disabled);
			}
			else {
				return String.format(getString(R.string.signin_failed), endUserMessage.errorCode);
			}
		} 
	
		return endUserMessage.text;
	}
	
	/**
	 * Type 1 gets OK, type 4 gets Exit, and every other type gets Accept.
	 */
	private String getPositiveButtonText() {
		if (endUserMessage.type == 1) {
			return getString(R.string.dialog_ok);
		} else if (endUserMessage.type == 4) {
			return getString(R.string.dialog_exit);
		}
		return getString(R.string.dialog_accept);
	}

	final void showDialog() {

		// Showing a window on a finishing activity can fail, so nothing is built then.
		if(!this.isFinishing()){
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			String message = getDialogMessage();
			builder.setTitle(getDialogTitle());
			// Not cancelable, so the dialog closes only through its buttons.
			builder.setCancelable(false);
			builder.setIcon(R.drawable.dialog_icon);

			TextView tv = new TextView(this);
			// Web addresses in the text become links, and LinkMovementMethod is what lets taps
			// open them.
			SpannableString spannableString = new SpannableString(message);
			Linkify.addLinks(spannableString, Linkify.WEB_URLS);
			tv.setText(spannableString);
			tv.setMovementMethod(LinkMovementMethod.getInstance());
			tv.setPadding(10, 10, 10, 10);
			tv.setTextAppearance(this, android.R.style.TextAppearance_Widget_TextView);
			builder.setView(tv);

			builder.setPositiveButton(getPositiveButtonText(), new AgreementAcceptListener(this));
			// Type 2 adds Decline. Type 4 adds Settings only when config.enabled is false and the
			// service settings activity is enabled. Other types show only the positive button.
			if (endUserMessage.type == 2) {
				builder.setNegativeButton(getString(R.string.dialog_decline), new AgreementRefuseListener(this));
			} else if (endUserMessage.type == 4 && !config.enabled) {
				boolean serviceUiEnabled = BeamApp.isActivityEnabled(this, ServiceSettingsActivity.class);
				Log.log("UserAgreementActivity: isServiceUiEnabled=", serviceUiEnabled);
				if (serviceUiEnabled) {
					builder.setNegativeButton(getString(R.string.dialog_settings),
							new AgreementSettingsListener(this));
				}
			}
			builder.create().show();		   
		}
	}	

	/**
	 * Any failure, including a null service, is only printed, so the activity still finishes.
	 */
	final void acceptAgreement() {
		try {
			service.acceptEndUserMessage(endUserMessage.id, null);
		} catch (Exception e) {
			e.printStackTrace();
		}
		finishRequested = true;
		finish();
		
	}

	/**
	 * Only RemoteException is caught here; afterwards the service shutdown is scheduled.
	 */
	final void declineAgreement() {
		try {
			service.declineEndUserMessage(endUserMessage.id);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		finishActivity(true);
	}

	/**
	 * With shutdown set, ServiceShutdownTask runs 300 ms later on the handler from onStart. If
	 * UIController reports a current activity, the whole app is exited before this activity
	 * finishes.
	 */
	void finishActivity(boolean shutdown) {
		if (shutdown) {
			handler.postDelayed(new ServiceShutdownTask(this), 300);
		}

		finishRequested = true;
		
		Activity activity = UIController.getCurrentActivity();
		if(activity != null)
		{
			BeamApp.exitApp(this);
		}
		
		finish();
	}

	/**
	 * Asks for up to 500 running services, logs each one, and kills the process of each whose
	 * process name equals pn.
	 */
	void killProcessByName(String pn) {

		ActivityManager am = (ActivityManager)getSystemService(Context.ACTIVITY_SERVICE);
		for (ActivityManager.RunningServiceInfo service : am.getRunningServices(500)) {
			Log.log("Running service: pid=", service.pid, ", name=", service.process);
			if (service.process.equals(pn)) {
				android.os.Process.killProcess(service.pid);
			}
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// When back is not allowed, both key down and key up are consumed, so the default back
		// handling never sees the key.
		if(keyCode == KeyEvent.KEYCODE_BACK && !allowBackKey)
		{
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		if(keyCode == KeyEvent.KEYCODE_BACK && !allowBackKey)
		{
			return true;
		}
		return super.onKeyUp(keyCode, event);
	}	
}
