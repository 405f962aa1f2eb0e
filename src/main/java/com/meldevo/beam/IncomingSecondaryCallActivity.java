/*
 * Shows a prompt for a second incoming call that works over the lock screen, letting the user
 * decline it, accept and hold the current call, or accept and end the current call. onCreate
 * fetches the telephony service and its ringing call, then fills in the caller's name and avatar
 * and, in the enterprise variant, which line the call came in on. onStart registers for telephony
 * events and starts the sound, vibration and slide-in animation, and onStop undoes the first two.
 * The awaitingChoice flag ties these together: only answerCall clears it, so the screen stopping
 * for any other reason makes onStop reject the call.
 */
package com.meldevo.beam;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager.LayoutParams;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.meldevo.beam.app.BeamApp;
import com.meldevo.beam.app.CustomerVariations;
import com.meldevo.beam.views.BeamDialog;
import com.meldevo.beam.views.ThemeWrapper;
import com.meldevo.portal.android.OblafenActivity;
import com.meldevo.portal.controllers.Contact;
import com.meldevo.portal.controllers.ContactHelper;
import com.meldevo.portal.controllers.OblafenController;
import com.meldevo.portal.controllers.PortalErrorException;
import com.meldevo.portal.controllers.SoundEffectController;
import com.meldevo.portal.controllers.UIController;
import com.meldevo.utils.Log;

import oblafen.Uri;
import oblafen.mmtel.CallAlreadyActiveException;
import oblafen.mmtel.MMtelSession;
import oblafen.telephony.TelephonyService;
import oblafen.telephony.TelephonyServiceListener;

public class IncomingSecondaryCallActivity extends OblafenActivity implements View.OnClickListener,
		TelephonyServiceListener {

	private TelephonyService telephony;
	private MMtelSession ringingCall;
	/**
	 * Stays true until an accept button is pressed, and while true onStop rejects the ringing
	 * call.
	 */
	private boolean awaitingChoice = true;

	@Override
	public ThemeWrapper.WindowType getWindowType() {
		return ThemeWrapper.WindowType.TRANSLUCENT;
	}

	/**
	 * launch the activity; when no activity is in the foreground it is
	 * started through a short alarm.
	 */
	public static void launch() {
		Context context = UIController.getCurrentActivity();
		// With no foreground activity the application context is used, and the start is scheduled
		// through AlarmManager instead of being made directly.
		boolean startOnAlarm = (context == null);
		if (startOnAlarm) {
			context = UIController.getAppContext();
		}

		Intent intent = new Intent(context, IncomingSecondaryCallActivity.class);
		// NO_HISTORY finishes the prompt once it leaves the foreground, so it is never found again
		// on the back stack.
		intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
		intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);

		if (startOnAlarm) {
			PendingIntent pendingIntent = PendingIntent.getActivity(context, -1, intent,
					PendingIntent.FLAG_ONE_SHOT);
			AlarmManager alarmManager = (AlarmManager) context
					.getSystemService(Context.ALARM_SERVICE);
			// RTC_WAKEUP fires the one-shot intent 200 ms from now and wakes the device if it
			// sleeps.
			alarmManager.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + 200L,
					pendingIntent);
		} else {
			context.startActivity(intent);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.incoming_secondary_voice_call);

		LayoutParams params = getWindow().getAttributes();
		// These flags let the prompt appear over the keyguard, dismiss it, switch the screen on
		// and keep it on; clearing DIM_BEHIND leaves the content behind the translucent window
		// undimmed.
		params.flags |= LayoutParams.FLAG_SHOW_WHEN_LOCKED;
		params.flags |= LayoutParams.FLAG_DISMISS_KEYGUARD;
		params.flags |= LayoutParams.FLAG_KEEP_SCREEN_ON;
		params.flags |= LayoutParams.FLAG_TURN_SCREEN_ON;
		params.flags |= LayoutParams.FLAG_IGNORE_CHEEK_PRESSES;
		getWindow().setAttributes(params);
		getWindow().clearFlags(LayoutParams.FLAG_DIM_BEHIND);

		findViewById(R.id.secondary_accept_end_button).setOnClickListener(this);
		findViewById(R.id.secondary_accept_hold_button).setOnClickListener(this);
		findViewById(R.id.secondary_decline_button).setOnClickListener(this);

		// Any exception while fetching the service or the call closes the screen before the views
		// are filled.
		try {
			telephony = (TelephonyService) OblafenController.getInstance().getService("telephony");
			ringingCall = telephony.getRingingCall();
		} catch (Exception e) {
			e.printStackTrace();
			finish();
			return;
		}

		// No ringing call means there is nothing to choose, so the screen closes at once.
		if (ringingCall == null) {
			finish();
		} else {
			Uri remote = new Uri(ringingCall.getRemoteURI(), ringingCall.getRemoteDisplayName());
			Contact cp = ContactHelper.getContactByAndroidUri(getContentResolver(), remote);
			((TextView) findViewById(R.id.contact_name)).setText(cp.displayName);
			TimeFormatter.setAvatarImage((ImageView) findViewById(R.id.contact_avatar), cp);

			// The top bar stays hidden unless the local URI matches the personal or corporate
			// identity below.
			View topBar = findViewById(R.id.top_bar_vz);
			topBar.setVisibility(View.GONE);

			// show the line (personal or corporate) the call came in on
			if (CustomerVariations.isEnterpriseVariant
					(BeamApp.getConfig())) {
				// If neither identity matches, label stays null and imageRes stays 0, so the title
				// shows no text and no icon.
				String label = null;
				int imageRes = 0;
				if (TimeFormatter.isPersonalIdentity(ringingCall.getLocalURI())) {
					label = String.format(getString(R.string.incoming_voice_call_profile),
							getString(R.string.dailer_tab_personal));
					imageRes = R.drawable.icon_line_personal;
					topBar.setVisibility(View.VISIBLE);
				} else if (TimeFormatter.isCorporateIdentity(ringingCall.getLocalURI())) {
					label = String.format(getString(R.string.incoming_voice_call_profile),
							getString(R.string.dailer_tab_corporate));
					imageRes = R.drawable.icon_line_corporate;
					topBar.setVisibility(View.VISIBLE);
				}

				TextView textCallLine = (TextView) findViewById(R.id.incoming_call_title_vz);
				textCallLine.setText(label);
				textCallLine.setCompoundDrawablesWithIntrinsicBounds(imageRes, 0, 0, 0);
			}
		}
	}

	@Override
	public void onStart() {
		super.onStart();
		OblafenController.getInstance().getListener().addTelephonyListener(this);

		// Sound and animation restart every time the screen becomes visible; onStop stops the
		// sound.
		SoundEffectController.playSoundWithVibration(7);
		findViewById(R.id.secondary_content_area).startAnimation(
				AnimationUtils.loadAnimation(this, R.anim.slide_bottom_center));
	}

	@Override
	public void onStop() {
		super.onStop();
		OblafenController.getInstance().getListener().removeTelephonyListener(this);

		SoundEffectController.getInstance()
				.stopSound(-100);
		// Leaving without an accept, including after Decline, since that path keeps the flag set,
		// sends rejectCall from here.
		if (awaitingChoice) {
			rejectCall();
		}
	}

	@Override
	public void onClick(View v) {
		int btnId = v.getId();
		if (btnId == R.id.secondary_decline_button) {
			rejectCall();
		} else if (btnId == R.id.secondary_accept_hold_button) {
			answerCall(false);
		} else if (btnId == R.id.secondary_accept_end_button) {
			answerCall(true);
		}

		// Every button closes the screen, which in turn runs onStop.
		finish();
	}

	/**
	 * Telephony errors are only printed, so closing the screen still goes ahead.
	 */
	private void rejectCall() {

		try {
			telephony.rejectCall();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * endCurrentCall is true for the accept-and-end button and false for accept-and-hold.
	 */
	private void answerCall(boolean endCurrentCall) {
		// Cleared first so that the onStop following finish does not reject the call just
		// answered.
		awaitingChoice = false;
		// Video media type 0 is answered here and the dialer is opened; any other value is handed
		// on to openVideoCallInNewTask with endCurrentCall, with no answerCall made here.
		if (ringingCall.getVideoMediaType() == 0) {
			telephony.answerCall(endCurrentCall, false);
			// calling ongoing now. open activity
			try {
				DialerInCallActivity.show(this, ringingCall.getRemoteURI(), 0);
			} catch (CallAlreadyActiveException cae) {
				// this is fine
			} catch (PortalErrorException pee) {
				// A portal error while opening the dialer is reported as the service being
				// offline.
				BeamDialog.showServiceOfflineDialog(this);
			}
		} else {
			TimeFormatter.openVideoCallInNewTask(this, ringingCall.getRemoteURI(),
					endCurrentCall);
		}
	}

	// we want the dialog to stay until final user decision

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is consumed on key down and key up alike; every other key gets the default
		// handling.
		return keyCode == KeyEvent.KEYCODE_BACK ? true : super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		return keyCode == KeyEvent.KEYCODE_BACK ? true : super.onKeyUp(keyCode, event);
	}

	@Override
	public void onTelephonyStateChanged(int state) {
		Log.logDebug("IncomingSecondaryCallActivity: onTelephonyStateChanged: state=", state);

		// Any state other than 2 posts SecondaryCallFinishTask to the handler rather than running
		// it inside the listener callback.
		if (state != 2) {
			handler.post(new SecondaryCallFinishTask(this));
		}
	}

	@Override
	public void onRemoteCallStateChanged() {

	}

	@Override
	public void onCallDiverted(String callId, String originalUri, String divertedUri) {

	}

	@Override
	public void onCallReplaced() {
		// ignore
	}

}
