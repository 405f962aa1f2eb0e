/*
 * Shows a dimmed dialog offering an incoming video share within a running MMtel session; launch
 * starts it with the session id, remote URI and video type as extras. onCreate resolves the
 * session and the contact. onStart registers for session callbacks and arms a 30-second
 * OfferAutoFinishTask, and onStop unregisters, cancels that timer and rejects the offer unless it
 * was already accepted or declined. Accepting hands the offer to VideoCallActivity.
 */
package com.meldevo.beam;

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
import com.meldevo.portal.controllers.UIController;
import com.meldevo.portal.controllers.VoiceCallHandler;
import com.meldevo.utils.Log;

import oblafen.Uri;
import oblafen.mmtel.MMtelSession;
import oblafen.mmtel.MMtelSessionListener;

public class VideoOfferActivity extends OblafenActivity implements View.OnClickListener, MMtelSessionListener {
    /**
     * Static, so the debounce timestamp is shared by every launch regardless of instance.
     */
    private static long lastLaunchTime;
    private String remoteUri, sessionId;
    private Contact remoteContact;
    private int videoType;
    private OfferAutoFinishTask dismissTask;
    /**
     * Stays true until the user accepts or declines, so leaving the dialog any other way rejects
     * the offer in onStop.
     */
    boolean declineOnStop = true;
    private MMtelSession session;
    private boolean videoStarted = false;

    public static void launch(MMtelSession session, int videoType) {
        // ignore launches within 500 ms of the previous one
        if (System.currentTimeMillis() - lastLaunchTime >= 500) {
            // With no foreground activity, the app context starts the dialog in a new task that is
            // kept out of recents and history. Android requires FLAG_ACTIVITY_NEW_TASK when
            // starting an activity from a non-activity context.
            Context context = UIController.getCurrentActivity();
            boolean isAppPaused = false;
            if (context == null) {
                isAppPaused = true;
                context = UIController.getAppContext();
            }
            Intent i = new Intent(context, VideoOfferActivity.class);
            i.putExtra("BUDDY_URI", session.getRemoteURI());
            i.putExtra("VIDEO_TYPE", videoType);
            i.putExtra("SESSION_ID", session.getSessionId());
            if (isAppPaused) {
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                i.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                i.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
            }
            context.startActivity(i);
            // The timestamp is taken after starting. For example, a second launch 300 ms later is
            // dropped, while one 600 ms later opens another dialog.
            lastLaunchTime = System.currentTimeMillis();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        UIController.vibrate(500);

        final WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.flags |= WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        lp.dimAmount = 0.7F;
        getWindow().setAttributes(lp);
        setContentView(R.layout.incoming_video_share);
        final TextView nameText = (TextView) findViewById(R.id.incoming_videoshare_name_text);
        findViewById(R.id.incoming_videoshare_accept_button).setOnClickListener(this);
        findViewById(R.id.incoming_videoshare_decline_button).setOnClickListener(this);
        
        final Intent intent = getIntent();
        remoteUri = intent.getStringExtra("BUDDY_URI");
        videoType = intent.getIntExtra("VIDEO_TYPE", 0);
        sessionId = intent.getStringExtra("SESSION_ID");
        Log.logDebug("VideoOfferPopupActivity: onCreate: remoteUri: ", remoteUri, " videoTYpe : ", videoType);
        
        // A missing URI or a session that no longer exists closes the dialog at once, and
        // remoteContact then stays null.
        if(remoteUri == null){
        	Log.logDebug("VideoOfferPopupActivity: remoteUri is null!!!! exception !!!");
        	finish();
        }else{
	        session = VoiceCallHandler.getInstance().getSessionById(sessionId);
	        if (session == null) {
                Log.logDebug("VideoOfferPopupActivity: session no longer exists");
                finish();
            }
	        else{
	        	// The accept-and-share option is hidden here, leaving only accept and decline.
	        	findViewById(R.id.incoming_videoshare_accept_and_share_button_bg).setVisibility(View.GONE);
		        findViewById(R.id.incoming_videoshare_accept_and_share_button).setVisibility(View.GONE);
		        
		        String displayName = session.getRemoteDisplayName();
				// The session's display name is passed with the URI for the contact lookup. The
				// contact's display name then fills both the title and the formatted body text.
				remoteContact = ContactHelper.getContactByAndroidUri(getContentResolver(), new Uri(remoteUri, displayName));
		        nameText.setText(remoteContact.displayName);
		        TextView contentText = (TextView) findViewById(R.id.incoming_videoshare_text);
		        contentText.setText(String.format(getString(R.string.incoming_video_share_text), remoteContact.displayName));
	       }
       }
    }
    
    private void cancelDismissTimer() {
        // Aborts the pending timer and clears the field, so calling this twice, or with no timer
        // set, does nothing more.
        if (dismissTask != null) {
            dismissTask.abort();
            dismissTask = null;
        }
    }
    
    @Override
    public void onStart() {
        super.onStart();
        VoiceCallHandler.getInstance().addSessionListener(this);
        // Any earlier timer is cancelled first, so a restarted dialog has a single pending 30000
        // ms timer.
        cancelDismissTimer();
        dismissTask = new OfferAutoFinishTask();
        handler.postDelayed(dismissTask, 30000L);
    }

    @Override
    public void onStop() {
        super.onStop();
        VoiceCallHandler.getInstance().removeSessionListener(this);
        Log.logDebug("VideoOfferPopupActivity: onStop: declineOnStop=", declineOnStop);
        if (declineOnStop) {
            declineOffer();
        }
        cancelDismissTimer();
    }

    private void declineOffer() {
        try {
        	Log.logDebug("VideoOfferPopupActivity: decline");
			// declineOnStop is cleared before rejecting so that onStop cannot reject again. A null
			// session is skipped, and any exception from the rejection is only printed.
			declineOnStop = false;
			if(session != null){
				session.rejectVideoOffer();
			}
		} catch (Exception e) {
               e.printStackTrace();
		} 
    }

    private void acceptOffer() {
    	Log.logDebug("VideoOfferPopupActivity: onaccept");
    	// Cleared so the finish that follows accepting does not reject the offer in onStop.
    	declineOnStop = false;
        // Video type 3 maps to mode 1 and every other type to mode 2.
        int mode = (videoType != 3) ? 2 : 1;
        VideoCallActivity.showAndAcceptVideo(this, remoteUri, mode);
    }
    
    @Override
    public void onClick(View v) {
        final int id = v.getId();
        if (id == R.id.incoming_videoshare_accept_button) {
            acceptOffer();
        }
        else if (id ==  R.id.incoming_videoshare_decline_button) {
            declineOffer();
        }
        // Every click finishes the dialog; the flags set by accept or decline decide whether
        // onStop still rejects.
        finish();
    }
    
    @Override
    public void onCallHealthChanged(MMtelSession session, int callHealth) {
        // nothing to show for session
    }
    
    @Override
    public void onSessionStateChanged(MMtelSession session, int sessionState) {
        Log.logDebug("VideoOfferPopupActivity: onSessionStateChanged: state=", sessionState);
        // State 11 is ignored. Every other state posts a VideoOfferDeclineTask to the handler.
        if (sessionState != MMtelSession.STATE_ACTIVE_OFFER_RECEIVED) {
            handler.post(new VideoOfferDeclineTask(this));
        }
    }

    @Override
    public void onVideoAccepted(MMtelSession session) {
        Log.logDebug("VideoOfferPopupActivity: onVideoAccepted");
        // Marks that video began, so the next removal is treated as a normal end.
        videoStarted=true;
    }

    @Override
    public void onVideoOffered(MMtelSession session, int videoProfile) {
        // no handling of videoProfile needed here
    }

    @Override
    public void onVideoRejected(MMtelSession session) {
        Log.logDebug("VideoOfferPopupActivity: onVideoRejected");
    }

    @Override
    public void onVideoRemoved(MMtelSession session, int resCode) {
    	Log.logDebug("VideoOfferPopupActivity: onVideoRemoved : isVideoStart = "+videoStarted);
    	// The first removal after an acceptance only resets the flag. A removal with no prior
    	// acceptance shows the video call cancel dialog for the contact.
    	if(videoStarted)
    		videoStarted = false;
    	else
    		BeamDialog.showVideoCallCancelDialog(this, remoteContact);
    }

    @Override
    public void onCallPropertiesChanged() {
        // no handling of properties changed needed here
    }
    
    @Override
	public ThemeWrapper.WindowType getWindowType() {
        // Uses the dialog window type so the dimmed popup sits over the previous screen.
        return ThemeWrapper.WindowType.DIALOG;
    }
}
