/*
 * Shows a capability discovery dialog before placing a call to one uri, then places either an
 * upgraded call or a plain call depending on what discovery found. onCreate takes the uri and call
 * kind either from a CALL_IF_CAPABLE intent carrying a raw phone number or from createIntent
 * extras. onResume shows the dialog and asks the buddy list service to discover caps, and
 * onServiceCapsUpdated records the result and schedules a single 2 s timer task. notifyCapFinished
 * posts the outcome to the UI handler, and onViewReadyForPlaceCall places the call and finishes.
 * onPause dismisses the dialog and finishes the screen.
 */
package com.meldevo.beam;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;

import com.meldevo.beam.app.BeamApp;
import com.meldevo.beam.views.BeamDialog;
import com.meldevo.beam.views.DiscoveryCallCapDialog;
import com.meldevo.beam.views.ThemeWrapper;
import com.meldevo.portal.android.OblafenActivity;
import com.meldevo.portal.controllers.ContactHelper;
import com.meldevo.portal.controllers.OblafenController;
import com.meldevo.portal.controllers.PortalErrorException;
import com.meldevo.portal.controllers.UIController;
import com.meldevo.utils.Log;

import java.util.Timer;

import oblafen.Uri;
import oblafen.config.AppSettings;
import oblafen.mmtel.CallAlreadyActiveException;

public class DiscoveryCallCapActivity extends OblafenActivity implements
		DialogInterface.OnCancelListener, DiscoveryCallCapDialog.DiscoveryCallCapDialogListener {
	private static final String EXTRA_CALLING_NUMBER = "EXTRA_CALLING_NUMBER";
	private static final String EXTRA_IS_VOICE_CALL = "EXTRA_IS_VOICE_CALL";

	private Uri callingUri;
	DiscoveryCallCapDialog dialog;
	/**
	 * True means a voice call was requested, so discovery decides videoCapable; false means
	 * discovery decides voiceCapable.
	 */
	boolean isVoiceCall = true;
	private boolean videoCapable = false;
	private boolean voiceCapable = false;

	private final Timer timer = new Timer();
	/**
	 * Never reset, so at most one timer task is scheduled per activity instance.
	 */
	private boolean timerScheduled = false;

	public static Intent createIntent(Context context, Uri uri, boolean isVoiceCall) {
		Intent intent = new Intent(context, DiscoveryCallCapActivity.class);
		intent.putExtra(EXTRA_CALLING_NUMBER, (Parcelable) uri);
		intent.putExtra(EXTRA_IS_VOICE_CALL, isVoiceCall);
		// NO_HISTORY drops the screen from the task once it is left; onPause finishes it as well.
		intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
		return intent;
	}

	public static void start(Context context, Uri uri) {
		Intent intent = DiscoveryCallCapActivity.createIntent(context, uri, true);
		context.startActivity(intent);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent startingIntent = getIntent();
		if ("com.meldevo.beam.CALL_IF_CAPABLE".equals(startingIntent.getAction())) {
			Log.debug(startingIntent);
				String formattedPhoneNumber = null;
				try {
					String phoneNumber = startingIntent.getStringExtra("phone_number");
					formattedPhoneNumber = ContactHelper.formatToSipUri(phoneNumber);
 					callingUri = new Uri(formattedPhoneNumber);
					// A missing is_video extra counts as video, so on this path isVoiceCall
					// defaults to false, unlike createIntent's default of true.
					isVoiceCall = !startingIntent.getBooleanExtra("is_video", true);

					AppSettings config = BeamApp.getConfig();
					// With CS fallback enabled, a video request skips discovery and starts the
					// call directly; if that throws, the code falls through to building the
					// dialog.
					if (config != null && config.csFallbackEnabled && !isVoiceCall) {
						try {
							TimeFormatter.startVideoCall(this, formattedPhoneNumber, 1);
							finish();
							return;
						} catch (Exception t) {
							t.printStackTrace();
						}
					}


				} catch (Exception ex) {
					ex.printStackTrace();
					finish();
				}
		}
		else {
			callingUri = (Uri)startingIntent.getParcelableExtra(EXTRA_CALLING_NUMBER);
			isVoiceCall = startingIntent.getExtras().getBoolean(EXTRA_IS_VOICE_CALL, true);
		}

		dialog = new DiscoveryCallCapDialog(this, this);
		Log.debugWithTag("DiscoveryCallCapActivity"," onServiceCapsUpdated onCreate");
	}

	@Override
	public void onPause() {
		super.onPause();
		// Finishing on every pause means the flow can't be resumed and must be started again.
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
		Log.debugWithTag("DiscoveryCallCapActivity"," onServiceCapsUpdated onPause");
		finish();
	}

	@Override
	public void onStart() {
		super.onStart();
		try {
			OblafenController.requireConnected();
		} catch (PortalErrorException e) {
			Log.debugWithTag("DiscoveryCallCapActivity"," onstart : serviceoffline");
			showServiceOfflineDialogAndFinish();
		}
		Log.debugWithTag("DiscoveryCallCapActivity"," onServiceCapsUpdated onStart");
	}

	/** Offline: says so and closes the screen. */
	private void showServiceOfflineDialogAndFinish() {
		BeamDialog.showServiceOfflineDialog(this);
		finishImmediately();
	}

	@Override
	public void onResume() {
		super.onResume();
		if (!finishing) {
			// The isShowing check keeps a repeated resume from starting discovery twice; discovery
			// is requested only after the cancel listener is set.
			if(dialog != null && !dialog.isShowing()) {
				dialog.show();
				dialog.setOnCancelListener(this);
				OblafenController.getInstance().getBuddyListService().discoverServiceCaps(callingUri);
				dialog.startDiscovery();
				Log.debugWithTag("DiscoveryCallCapActivity"," onServiceCapsUpdated onResume");
			}
		}

	}

	@Override
	public void onCancel(DialogInterface dialogInterface) {
		if(!isFinishing()) {
			finish();
		}
		Log.debugWithTag("DiscoveryCallCapActivity"," onServiceCapsUpdated onCancel");
	}

	@Override
	public void onServiceCapsUpdated(boolean ismyself, Uri uri, int caps) {
		Log.debugWithTag("DiscoveryCallCapActivity"," onServiceCapsUpdated : ismyself :  ", ismyself, " uri : " , uri);
		// Updates for any other uri are ignored.
		if (uri.equals(callingUri)) {
			boolean isEnabledFinal;
			Log.debugWithTag("DiscoveryCallCapActivity"," onServiceCapsUpdated : macthes");
			// A voice request checks one bit on both this client and the remote uri, plus the
			// video config flag. A video request checks another bit with the voice config flag.
			// Both branches store the result in videoCapable, and a video request also stores it
			// in voiceCapable.
			if (isVoiceCall) {
				boolean isUgVideoEnabled = OblafenController.getInstance().hasServiceCap(36864) &&
						BeamApp.getConfig().videoCapsEnabled && isCapable(uri, 36864);

				isEnabledFinal = isUgVideoEnabled;

			} else {
				boolean isVoiceEnabled = OblafenController.getInstance().hasServiceCap(8192) &&
						BeamApp.getConfig().voiceCapsEnabled && isCapable(uri, 8192);
				voiceCapable = isVoiceEnabled;
				isEnabledFinal = isVoiceEnabled;

			}
			 videoCapable = isEnabledFinal;
			 // Updates that arrive after the timer is set still change the flags that
			 // notifyCapFinished reads.
			 scheduleCapCheck();

		}
	}

	private void scheduleCapCheck() {
		Log.debugWithTag("DiscoveryCallCapActivity"," onServiceCapsUpdated : macthes  isEnabledFinal:  ", videoCapable);
		if(!timerScheduled) {
			timerScheduled = true;
			timer.schedule(new DiscoveryCallCapTimerTask(), 2000);
		}
	}

	public void notifyCapFinished() {

		Log.debugWithTag("DiscoveryCallCapActivity"," onServiceCapsUpdated onServiceCapFinished");
		// Example: a voice request shows the result from videoCapable and a video request shows
		// the result from voiceCapable; the task is posted to the UI handler.
		boolean visible = isVoiceCall? videoCapable : voiceCapable ;
		UIController.getUiHandler().post(new DiscoveryCallCapTask(this, visible));
	}

	private boolean isCapable(Uri uri,  int cap) {
		// When isOblafenOptionsOff returns true, the uri's own bits are not checked and every uri
		// counts as capable.
		return OblafenController.getInstance().isOblafenOptionsOff() || uri.hasServiceCap(cap);
	}

	@Override
	public void onViewReadyForPlaceCall() {
		Log.debugWithTag("DiscoveryCallCapActivity"," onServiceCapsUpdated onViewReadyForPlaceCall");
		// For a voice request with the upgrade found, DialerInCallActivity opens; otherwise a
		// plain call goes through placeCallWithWifiCheck. A video request mirrors this with
		// voiceCapable and VideoCallActivity.
		if (isVoiceCall) {
			if(videoCapable) {
				try {
					DialerInCallActivity.show(this, callingUri.getUri(), 1);
				} catch (CallAlreadyActiveException e) {
					// An already active call is only logged, and UIController is told to resume.
					Log.debugException(e, "ActivitiesActivity: already on call");
					UIController.notifyResume();
				} catch (PortalErrorException e) {
					BeamDialog.showServiceOfflineDialog(this);
				}
			}
			else{
				TimeFormatter.placeCallWithWifiCheck(this, callingUri);
			}
		} else {
			if (voiceCapable) {
				try {
					VideoCallActivity.showAndCreateSession(this, callingUri.getUri(), 1, true);
				} catch (CallAlreadyActiveException e) {
					Log.debugException(e, "ActivitiesActivity: already on call");
					UIController.notifyResume();
				}
			} else {
				TimeFormatter.placeCallWithWifiCheck(this, callingUri);
			}

		}
		// Closes without a transition whichever path was taken, including after a caught
		// exception.
		overridePendingTransition(0, 0);
		finish();
	}

	@Override
	public void onDialogDismissed() {
		finish();
	}

	@Override
	public void onDestroy() {
		// Timer.cancel discards any pending cap check so it can't run after the activity is
		// destroyed.
		timer.cancel();
		super.onDestroy();
	}

	@Override
	public ThemeWrapper.WindowType getWindowType() {
		return ThemeWrapper.WindowType.DIALOG_DIMMED;
	}
}
