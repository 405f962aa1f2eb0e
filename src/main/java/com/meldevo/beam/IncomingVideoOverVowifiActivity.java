/*
 * Shows a dimmed dialog for the call that the telephony service reports as ringing, and lets the
 * user answer it or hang it up. launch starts it in a new task. onCreate looks up the ringing call
 * and fills in the caller's name. onStart and onStop register with the controller's listener and
 * start or stop the ringtone. The hangUpOnStop flag links the lifecycle to the buttons: only
 * acceptCall clears it, so leaving the screen any other way ends the call in onStop.
 */
package com.meldevo.beam;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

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

/*
 *  The activity that handles incoming video calls via VoWiFi feature
 */

public class IncomingVideoOverVowifiActivity extends OblafenActivity implements
											View.OnClickListener, TelephonyServiceListener {
	/**
	 * The offered call, fetched once in onCreate; acceptCall and hangUpCall read its session id,
	 * remote URI and media type from it.
	 */
	private MMtelSession ringingCall;
	/**
	 * Cleared only by acceptCall, so that onStop does not hang up a call the user has just
	 * answered.
	 */
	private boolean hangUpOnStop = true;			// true by default
	private TelephonyService telephony;

	public static void launch() {
		// Uses the foreground activity as the launching context and falls back to the application
		// context when none is tracked; NEW_TASK is required when starting from a context that is
		// not an activity.
		Context context = UIController.getCurrentActivity();
		if (context == null) {
			context = UIController.getAppContext();
		}
        Intent intent = new Intent(context, IncomingVideoOverVowifiActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);

		context.startActivity(intent);
		// A transition can only be overridden on an activity, so the slide-up animation is skipped
		// when no activity is current.
		Activity currentActivity = UIController.getCurrentActivity();
		if (currentActivity != null) {
			currentActivity.overridePendingTransition(
					R.anim.activity_slide_up, R.anim.activity_stand_still);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.log("IncomingVideoOverVowifiActivity: onCreate");
        // dim the background
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.flags |= WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        // The dim amount runs from 0 (no dimming) to 1 (fully dark); 0.7 darkens what lies behind
        // the dialog strongly.
        lp.dimAmount = 0.7f;
        getWindow().setAttributes(lp); 
        
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    	setContentView(R.layout.incoming_video_over_vowifi);
    	try {
	    	// Any failure while fetching the service or the ringing call closes the screen, and
	    	// the return skips the view setup.
	    	telephony = (TelephonyService)OblafenController.getInstance().getService("telephony");
            ringingCall = telephony.getRingingCall();
    	} catch (Exception e) {
    		e.printStackTrace();
    		finish();
    		return;
    	}
        // uri (remote contact) of this call
    	if(null == ringingCall) {
    		finish();
    	} else {
            // The remote URI and display name are wrapped together so the contact lookup can match
            // an address book entry, whose displayName is then shown.
            Uri uri = new Uri(ringingCall.getRemoteURI(),ringingCall.getRemoteDisplayName());
            Contact contact = ContactHelper.getContactByAndroidUri(getContentResolver(),uri);

            TextView nameTextView = (TextView)findViewById(R.id.incoming_videoshare_name_text);
            nameTextView.setText(contact.displayName);

            TextView text = (TextView)findViewById(R.id.incoming_videoshare_text);

            // The message's format argument is given an empty string, so no name is inserted into
            // it here.
            text.setText(String.format(getString(R.string.incoming_video_share_text), ""));

    		findViewById(R.id.incoming_videoshare_accept_button).setOnClickListener(this);
    		findViewById(R.id.incoming_videoshare_decline_button).setOnClickListener(this);
    	}
    }
	
	@Override
	public void onStart() {
		super.onStart();
		OblafenController.getInstance().getListener().addListener(this);
		
		// start the ringtone
		SoundEffectController.playSoundWithVibration(7);
	}

	@Override
	public void onStop() {
		super.onStop();
		OblafenController.getInstance().getListener().removeListener(this);
		// stop the ringtone
		SoundEffectController.getInstance().stopSound(-100);
		// Leaving the screen by any path other than accepting, such as the back key or another app
		// coming forward, ends the ringing call.
		if (hangUpOnStop) {
			hangUpCall();
		}
	}
	 
	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (R.id.incoming_videoshare_accept_button == id) {
			acceptCall();
		} else if (R.id.incoming_videoshare_decline_button == id) {
			hangUpCall();		// hangup the call
	        overridePendingTransition(
	        		R.anim.activity_stand_still, R.anim.activity_slide_down);
		}
		finish();
	}

    private void acceptCall() {
        hangUpOnStop = false;
        // A media type of 0 is answered through the telephony service and opens the dialer's
        // in-call screen; any other value hands the call to the video call screen in a new task.
        if (ringingCall.getVideoMediaType() == 0) {
            telephony.answerCall(true, false);
            try {
                // A call that is already active is left as it is; a portal error shows the
                // call-failed dialog instead.
                DialerInCallActivity.show(this, ringingCall.getRemoteURI(), 0);
            } catch (CallAlreadyActiveException e) {
                // ignored
            } catch (PortalErrorException e) {
                BeamDialog.showCallFailedDialog(this);
            }
        } else {
            TimeFormatter.openVideoCallInNewTask(this, ringingCall.getRemoteURI(), true);
        }
    }

	private void hangUpCall() {
        try {
            // Exceptions are only logged, so onStop and onClick carry on even when the hang-up
            // fails.
            telephony.hangUpCallWithId(ringingCall.getSessionId());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onTelephonyStateChanged(int state) {
        Log.logDebug("IncomingVideoOverVowifiActivity: onTelephonyStateChanged: state=", state);
        // Any state other than 2 closes the screen through a task posted to the handler rather
        // than from inside this callback.
        if (state != 2) {
            handler.post(new VowifiVideoFinishTask(this));
        }
    }

    @Override
    public ThemeWrapper.WindowType getWindowType() {
        return ThemeWrapper.WindowType.DIALOG;
    }

    @Override public void onRemoteCallStateChanged() {}
    @Override public void onCallDiverted(String arg0, String arg1, String arg2) {}
    @Override public void onCallReplaced() {}
}
