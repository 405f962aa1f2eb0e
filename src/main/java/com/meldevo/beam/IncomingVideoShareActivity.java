/*
 * Shows a dimmed dialog for an incoming video share invitation and lets the user accept it, accept
 * it and share back, or decline it. onCreate and onConfigurationChanged both build the views
 * through setupViews, which closes the screen unless the video share service reports incoming
 * state 1. hangUpOnStop makes onStop reject the invitation unless an accept path or rejectShare
 * has cleared it. While the activity is started, onVideoShareStateChanged receives state changes,
 * and any incoming state other than 1 posts a finish task.
 */
package com.meldevo.beam;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.meldevo.beam.app.BeamApp;
import com.meldevo.beam.views.AutoFinishTask;
import com.meldevo.beam.views.BeamDialog;
import com.meldevo.beam.views.ThemeWrapper;
import com.meldevo.portal.android.OblafenActivity;
import com.meldevo.portal.controllers.Contact;
import com.meldevo.portal.controllers.ContactHelper;
import com.meldevo.portal.controllers.OblafenController;
import com.meldevo.portal.controllers.UIController;
import com.meldevo.portal.controllers.VoiceCallHandler;
import com.meldevo.utils.Log;

import oblafen.Uri;
import oblafen.call.CallService;
import oblafen.call.VideoShareListener;

/*
 *  The activity that handles invitations for video share session
 */
public class IncomingVideoShareActivity extends OblafenActivity implements View.OnClickListener,
		VideoShareListener {
	/**
	 * Read from the service in setupViews; used to look for a voice session with the same party
	 * when choosing the open mode.
	 */
	private String remoteUri;
	private Contact contact;
	/**
	 * Set by rejectShare so that the state 0 caused by the user's own rejection does not show the
	 * cancel dialog.
	 */
	private boolean rejectedByUser;

	private boolean hangUpOnStop = true;			// true by default
	
	public static void launch(Context context) {
        // The activity is resolved by this action string rather than by class name.
        Intent intent = new Intent("com.meldevo.beam.IncomingVideoShareActivity");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);		// transfer into another tasks
        intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);

		context.startActivity(intent);
		Activity currentActivity = UIController.getCurrentActivity();
		if (currentActivity != null) {
			currentActivity.overridePendingTransition(
					R.anim.activity_slide_up, R.anim.activity_stand_still);
		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.log("IncomingVideoShareActivity: onCreate");
        // dim the background
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.flags |= WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        lp.dimAmount = 0.7f;
        getWindow().setAttributes(lp); 
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(R.layout.incoming_video_share);
		setupViews();
	}

	/**
	 * Also called from onConfigurationChanged, so it re-reads the service state each time and
	 * finishes if the invitation is gone.
	 */
	private void setupViews() {
        CallService service = OblafenController.getInstance().getVideoShareService();
        int state = service.getIncomingState();
        // make sure the service has invitation
        if (state != 1) {
        	Log.log("IncomingVideoShareActivity: onCreate: no video share invitation found, finishing");
        	finish();
        	return;
        }
    	remoteUri = service.getRemoteUri();
    	contact = ContactHelper.getContactByAndroidUri(getContentResolver(), new Uri(remoteUri));
    	TextView nameTextView = (TextView)findViewById(R.id.incoming_videoshare_name_text);
    	nameTextView.setText(contact.displayName);
    	TextView text = (TextView)findViewById(R.id.incoming_videoshare_text);
    	text.setText(String.format(getString(R.string.incoming_video_share_text), contact.displayName));
		findViewById(R.id.incoming_videoshare_accept_button).setOnClickListener(this);
		findViewById(R.id.incoming_videoshare_accept_and_share_button).setOnClickListener(this);
		findViewById(R.id.incoming_videoshare_decline_button).setOnClickListener(this);
        // Security camera mode replaces the caller's name and the message with fixed alarm text
        // and puts an icon to the left of the text.
        if (BeamApp.getConfig().securityCameraMode) {
        	nameTextView.setText("Security Camera");
        	text.setText("Your alarm has been triggered");
        	text.setCompoundDrawablesWithIntrinsicBounds(R.drawable.security_icon_security_cam, 0, 0, 0);
        }
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// The layout is inflated again, so the listeners and texts must be set again on the new
		// views.
		setContentView(R.layout.incoming_video_share);
		setupViews();
	}

	@Override
	public void onStart() {
		super.onStart();
		OblafenController.getInstance().getListener().addListener(this);
		scheduleAutoFinish();
	}

	private void scheduleAutoFinish() {
		handler.post(new VideoShareStartTask(this));
	}
	
	@Override
	public void onStop() {
		super.onStop();
		OblafenController.getInstance().getListener().removeListener(this);
		// rejectShare clears the flag itself, so a decline followed by onStop sends only one
		// rejection.
		if (hangUpOnStop) {
			rejectShare();
		}
	}
	 
	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (R.id.incoming_videoshare_accept_button == id) {
			acceptShare();
		} else if (R.id.incoming_videoshare_accept_and_share_button == id) {
			acceptAndShare();
		} else if (R.id.incoming_videoshare_decline_button == id) {
			rejectShare();		// reject the invitation
	        overridePendingTransition(
	        		R.anim.activity_stand_still, R.anim.activity_slide_down);
		}
		finish();
	}
	
	private void acceptShare() {
		// Mode becomes 2 when a voice session with the same remote URI exists, 1 when no call is
		// active, and stays 0 when the user is in a call with someone else. For example, a share
		// from the party already on a voice call gives 2, whether or not isInCall is true.
		int mode = 0;
		hangUpOnStop = false;
		boolean isInCall = UIController.isInCall(this);
		if (VoiceCallHandler.getInstance().findSessionByRemoteUri(remoteUri) != null) {
			mode = 2;
		} else if (!isInCall) {
			mode = 1;
		}
		
		TimeFormatter.openVideoShare(this, mode);
	}

	/**
	 * Chooses the mode the same way as acceptShare but passes it to resumeVideoShare instead of
	 * openVideoShare.
	 */
	private void acceptAndShare() {
		int mode = 0;
		hangUpOnStop = false;
		boolean isInCall = UIController.isInCall(this);
		if (VoiceCallHandler.getInstance().findSessionByRemoteUri(remoteUri) != null) {
			mode = 2;
		} else if (!isInCall) {
			mode = 1;
		}
		
		TimeFormatter.resumeVideoShare(this, mode);
	}
	
	private void rejectShare() {
		rejectedByUser = true;
		hangUpOnStop = false;
		// The rejection is sent as a broadcast rather than through the service; only receivers
		// holding the given permission get it.
		Intent intent = new Intent("com.meldevo.beam.videoshare.reject");
		sendBroadcast(intent, "com.meldevo.beam2.ACCESS_BEAM");
	}
	
	@Override
	public void onRemoteIsRecording(boolean isRecording) { }

	@Override
	public void onCallHealthChanged(int arg0) { }

	@Override
	public void onVideoShareStateChanged(boolean isIncoming, int state) {
        Log.logDebug("IncomingVideoShareActivity: onVideoShareStateChanged: isIncoming=", isIncoming, ", state=", state,
                     ", isRejectedByUser=", rejectedByUser);
		if(isIncoming) {
			// A state 0 that the user did not cause shows the cancel dialog naming the contact,
			// and the screen is then closed by the posted task.
			if (state == 0 && !rejectedByUser) {
				BeamDialog.showVideoCallCancelDialog(this, contact);
			}
			// close the screen once the invitation is no longer ringing
			if (state != 1) {
				handler.post(new AutoFinishTask(this));
			}
		}
	}

	@Override
	public ThemeWrapper.WindowType getWindowType() {
		return ThemeWrapper.WindowType.DIALOG;
	}
}
