/*
 * Shows a blocking dialog when the app needs network access to go on: if Wi-Fi is on while mobile
 * data is enabled it asks the user to turn Wi-Fi off, otherwise it shows the over-the-air access
 * dialog with a button to wireless settings. start() opens it either directly or through a short
 * alarm. proceed() exits the app and closes this activity, and can also schedule a ShutdownTask.
 * The two resume-sign-in methods hand control back to the client, and a resume with
 * autoRetryOnResume set retries sign-in and closes the dialog.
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
import android.view.View;

import com.meldevo.beam.app.BeamApp;
import com.meldevo.beam.views.ThemeWrapper.WindowType;
import com.meldevo.portal.android.OblafenActivity;
import com.meldevo.portal.controllers.OblafenController;
import com.meldevo.portal.controllers.UIController;
import com.meldevo.utils.Log;

public class OtaAccessDialogActivity extends OblafenActivity implements DialogInterface.OnCancelListener, View.OnClickListener
{
	/**
	 * Created along with the activity on the main thread, so the ShutdownTask posted by proceed()
	 * runs on that thread's looper.
	 */
	final Handler handler = new Handler();

	public static void start(Context context, boolean fromNetworkThread)
	{
		Intent intent = new Intent(context, OtaAccessDialogActivity.class);
		// NEW_TASK is required because context may not be an Activity. Together with MULTIPLE_TASK
		// it opens the dialog in a task of its own, and EXCLUDE_FROM_RECENTS keeps that task out
		// of the recents list.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

    	intent.addFlags(Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
    	
		intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
		
    	if (fromNetworkThread)
    	{
    		// From a network thread the launch is deferred: an alarm fires the one-shot
    		// PendingIntent about 200 ms later, so a call at time T opens the dialog near T+200
    		// ms. CLEAR_TOP removes any activities above an existing instance.
    		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

    		// started shortly afterwards through an alarm instead of directly
    		PendingIntent pendingIntent = PendingIntent.getActivity(context, -1, intent, PendingIntent.FLAG_ONE_SHOT);
    		AlarmManager am = (AlarmManager) context.getSystemService(ALARM_SERVICE);
    		am.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis()+200, pendingIntent);
    		
    	}
    	else
    		context.startActivity(intent);
	}
	
	/**
	 * Read by onResume: when true, the next resume retries sign-in once and closes the activity.
	 */
	boolean autoRetryOnResume;
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		Log.logDebug("OtaAccessDialogActivity: onCreate");
		super.onCreate(savedInstanceState);
		
		boolean isWifiOn = TimeFormatter.isOnWifi(this);
		boolean isMobileDataEnabledInSettings = UIController.isMobileDataEnabled(this, true);
		  
		
		Log.logDebug("OtaAccessDialogActivity: onCreate: isWifiOn=", isWifiOn, ", isMobileDataEnabledInSettings=", isMobileDataEnabledInSettings);

		// The Wi-Fi dialog needs both conditions. Wi-Fi on with mobile data off, or Wi-Fi off,
		// falls through to the access dialog.
		if (isWifiOn && isMobileDataEnabledInSettings)
        	showWifiDisableDialog(this);
		else
			showOtaDialog();
	}

	@Override
	public void onResume()
	{
		super.onResume();
		
		Log.logDebug("OtaAccessDialogActivity: onResume: autoRetryOnResume=", autoRetryOnResume);
		
		if (autoRetryOnResume)
		{
			// Cleared before the retry so that a later resume does not retry a second time.
			autoRetryOnResume = false;

			resumeSignin();

			finish();
		}
	}
	
	private void showOtaDialog()
	{
		Log.logDebug("OtaAccessDialogActivity: showOtaDialog");

		String appName = getString(R.string.app_name);
		String msg = getString(R.string.async_error_ota_required);

		AlertDialog.Builder dialog = new AlertDialog.Builder(this);
		dialog.setTitle(getString(R.string.async_error_ota_required_title));
		// The app name is substituted into the message's format specifier.
		dialog.setMessage(String.format(msg, appName));
		dialog.setPositiveButton(getString(R.string.dialog_settings), new WirelessSettingsClickListener(this));
		// Exit and cancelling by back or an outside touch both go to dismiss listeners.
		dialog.setNegativeButton(getString(R.string.dialog_exit), new AccessDismissClickListener(this));
		dialog.setOnCancelListener(new AccessDismissCancelListener(this));

		dialog.show();		
	}
	
	private void showWifiDisableDialog(final Context context){
	        final AlertDialog.Builder builder = new AlertDialog.Builder(context);

	        builder.setTitle(context.getString(R.string.async_error_disable_wifi_title));
	        builder.setMessage(String.format(context.getString(R.string.async_error_disable_wifi_message),
	        		context.getString(R.string.app_name)));

	        // Not cancellable, so back does not close it and the user has to pick Continue or
	        // Close.
	        builder.setCancelable(false);

	        builder.setPositiveButton(context.getString(R.string.dialog_continue), new ExitClickListener(this));

	        builder.setNegativeButton(context.getString(R.string.dialog_close), new AccessDismissButtonListener(this));

	        builder.setOnCancelListener(new AccessCancelDismissListener(this));

	        builder.create().show();
	    }
	
	void proceed(boolean continueIndication)
	{
		// The ShutdownTask is queued before the app exit below and runs 300 ms later on the
		// handler's looper.
		if (continueIndication)
    		handler.postDelayed(new ShutdownTask(this), 300);

		Activity currActivity = UIController.getCurrentActivity();
		Log.logDebug("OtaAccessDialogActivity: currentActivity=", currActivity);

		// Without a current activity there is nothing to exit, but the dialog still finishes.
		if (currActivity != null)
			BeamApp.exitApp(currActivity);

		finish();
	}
	
	private void resumeSignin()
	{
		// Any failure from the client is printed and swallowed, so a failed retry does not break
		// the caller's flow.
		try
		{
			OblafenController.getInstance();
			OblafenController.getOblafenClient().resumeSignin(0);
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}		
	}
	
	final void resumeSigninWithoutWifi()
	{
		try
		{
			OblafenController.getInstance();
			OblafenController.getOblafenClient().resumeSigninWithoutWifi(0);
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}		
	}
	public void onClick(View view)
	{
	}

	@Override
	public WindowType getWindowType()
	{
		// Tells the base activity to treat this window as a dialog.
		return WindowType.DIALOG;
	}

	public void onCancel(DialogInterface dialog)
	{
	}

}
