/*
 * Runs the portrait full-screen video call screen. onCreate reads the launch extras, builds a
 * VideoCallHandler and hands it the video surfaces, buttons and status views. onStart registers
 * this activity as a session listener and picks one start mode from those extras. MMtel session
 * callbacks are forwarded to the handler, which reports back through onStateChanged,
 * onVideoUiUpdated and onVideoStopped to update buttons or leave the screen. When the session
 * ends, either showTerminateMessage freezes the controls and a PortraitFinishTask closes the
 * screen later, or finishWithResult returns the URI and video type to a caller that started the
 * screen for a result.
 */
package com.meldevo.beam;

import com.meldevo.utils.ViewUtils;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.meldevo.beam.app.BeamApp;
import com.meldevo.beam.views.BeamDialog;
import com.meldevo.beam.views.ThemeWrapper;
import com.meldevo.emoji.CallStateListener;
import com.meldevo.emoji.VideoCallHandler;
import com.meldevo.portal.android.OblafenActivity;
import com.meldevo.portal.controllers.ContactHelper;
import com.meldevo.portal.controllers.Contact;
import com.meldevo.portal.controllers.OblafenController;
import com.meldevo.portal.controllers.PortalErrorException;
import com.meldevo.portal.controllers.UIController;
import com.meldevo.portal.controllers.VoiceCallHandler;
import com.meldevo.utils.Log;

import oblafen.Uri;
import oblafen.android.VideoInSurfaceView;
import oblafen.android.VideoOutView;
import oblafen.mmtel.CallAlreadyActiveException;
import oblafen.mmtel.MMtelSession;
import oblafen.mmtel.MMtelSessionListener;

public class VideoCallPortraitActivity extends OblafenActivity implements View.OnClickListener, CallStateListener, MMtelSessionListener {
    private String remoteUri;
    private int videoType;
    /**
     * Launch options read once from the intent extras in onCreate, each defaulting to false.
     * chatStarted is the only one set later, by the chat button, and it makes onVideoStopped open
     * the chat screen instead of the in-call dialer.
     */
    private boolean acceptVideo, offerVideo, createSession, isForResult, acceptSession, resumeVideo, videoOnly, moveTaskToBack, chatStarted, isNativeIntegration, terminateBackgroundCall;
    private VideoCallHandler callController;
    /**
     * Non-null once a termination message has been shown; it is the guard that lets
     * showTerminateMessage run only once.
     */
    private PortraitFinishTask terminateRunnable;
    private Contact contact;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        Log.log("VideoCallPortraitActivityActivity: onCreate");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.video_call_portrait);

        final Intent launchIntent = getIntent();
        remoteUri = launchIntent.getStringExtra("EXTRA_REMOTE_URI");
        // Set to -1 when the extra is missing; the value is passed unchanged to the handler and
        // sent back in finishWithResult.
        videoType = launchIntent.getIntExtra("EXTRA_VIDEO_TYPE", -1);
        acceptVideo = launchIntent.getBooleanExtra("EXTRA_ACCEPT_VIDEO", false);
        offerVideo = launchIntent.getBooleanExtra("EXTRA_OFFER_VIDEO", false);
        createSession = launchIntent.getBooleanExtra("EXTRA_CREATE_SESSION", false);
        isForResult = launchIntent.getBooleanExtra("EXTRA_IS_FOR_RESULT", false);
        acceptSession = launchIntent.getBooleanExtra("EXTRA_ACCEPT_SESSION", false);
        resumeVideo = launchIntent.getBooleanExtra("EXTRA_RESUME_VIDEO", false);
        videoOnly = launchIntent.getBooleanExtra("EXTRA_VIDEO_ONLY", false);
        moveTaskToBack = launchIntent.getBooleanExtra("EXTRA_MOVE_TASK_TO_BACK", false);
        isNativeIntegration = launchIntent.getBooleanExtra("EXTRA_IS_NATIVE_INTEGRATION", false);
        terminateBackgroundCall = launchIntent.getBooleanExtra("EXTRA_TERMINATE_BACKGROUND_CALL", false);
        // The contact is looked up once from the remote URI and shared by the handler and
        // updateContactView.
        contact = ContactHelper.getContactByAndroidUri(getContentResolver(), new Uri(remoteUri));
        callController = new VideoCallHandler(remoteUri, contact, this, OblafenController.getInstance().getLocalUserUri());
        // The handler keeps references to this activity and to the views assigned below, so its
        // callbacks can change the screen directly.
        callController.activity = this;
        callController.videoType = videoType;
        callController.videoOptions = videoOnly;
        VideoInSurfaceView mainVideoView = (VideoInSurfaceView) findViewById(R.id.videofs_video_in);
        VideoInSurfaceView miniVideoView = (VideoInSurfaceView) findViewById(R.id.videofs_mini_video_in);
        miniVideoView.setOnTop();
        VideoOutView videoOut = (VideoOutView) findViewById(R.id.videofs_video_out);
        callController.setSurfaces(mainVideoView, videoOut, miniVideoView);
        callController.videoInLayout = findViewById(R.id.videofs_mini_container);
        callController.avatarImage = (ImageView) findViewById(R.id.videofs_avatar_waiting);
        callController.statusText = (TextView) findViewById(R.id.videofs_text_waiting);
        callController.speakerButton = findViewById(R.id.videofs_speaker_button);
        callController.speakerButton.setOnClickListener(this);
        callController.statusLayout = findViewById(R.id.shutter_bg_image);
        callController.miniViewLayout = findViewById(R.id.shutter_small_img);
        findViewById(R.id.videofs_end_button).setOnClickListener(this);
        findViewById(R.id.videofs_end_call_button).setOnClickListener(this);
        findViewById(R.id.videofs_chat_button).setOnClickListener(this);

        // device-specific frame padding and mini video offset
        if ("GT-P1000".equalsIgnoreCase(android.os.Build.DEVICE)){
        	// On the one device model matched above, the frame gets 2 px padding and the mini
        	// video container sits 350 from the top. Every other device gets no padding and a 320
        	// top offset. Both cases use a left margin of 15.
        	findViewById(R.id.videofs_video_in_frame).setPadding(2, 2, 2, 2);
	    	RelativeLayout.LayoutParams relativeLayout = (RelativeLayout.LayoutParams) callController.videoInLayout.getLayoutParams();
			relativeLayout.setMargins(15, 350, 0, 0);
			callController.videoInLayout.setLayoutParams(relativeLayout);
        }else{
        	findViewById(R.id.videofs_video_in_frame).setPadding(0, 0, 0, 0);
	    	RelativeLayout.LayoutParams relativeLayout = (RelativeLayout.LayoutParams) callController.videoInLayout.getLayoutParams();
			relativeLayout.setMargins(15, 320, 0, 0);
			callController.videoInLayout.setLayoutParams(relativeLayout);
        }

        Log.log("VideoCallPortraitActivityActivity: onCreate: done");
    }

    @Override
    public void finish() {
        super.finish();
        if (moveTaskToBack) {
            moveTaskToBack(true);
        }
    }

    @Override
    public void onStart() {
        Log.log("VideoCallPortraitActivityActivity: onStart");
        super.onStart();
        // The activity's handler is given to the controller before the chosen start mode runs.
        callController.handler = handler;

        VoiceCallHandler.getInstance().addSessionListener(this);

        Log.log("VideoCallPortraitActivity: onStart: videoType=", videoType);

        // Only the first flag that is true is used, in this order: accept session, create session,
        // offer video, accept video, resume. For example, with both createSession and offerVideo
        // set, only initCreateSession runs. With no flag set, an error message is shown but the
        // screen stays open.
        if (acceptSession) {
            callController.initAcceptSession(terminateBackgroundCall);
        }
        else if (createSession) {
            callController.initCreateSession();
        }
        else if (offerVideo) {
            callController.initOfferVideo();
        }
        else if (acceptVideo) {
            callController.initAcceptVideo();
        }
        else if (resumeVideo) {
            callController.initResumeSession();
        }
        else {
            UIController.showMessage(getString(R.string.dialog_error), getString(R.string.video_call_fullscreen_invalid_state));
        }

        updateContactView();
        Log.log("VideoCallPortraitActivityActivity: onStart: done");
    }

    @Override
    public void onStop() {
        Log.log("VideoCallPortraitActivityActivity: onStop");
        super.onStop();
        // Undoes onStart's registration, so a stopped screen no longer receives session callbacks.
        callController.releaseSurfaces();
        VoiceCallHandler.getInstance().removeSessionListener(this);
        Log.log("VideoCallPortraitActivityActivity: onStop: done");
    }

    @Override
    public void onPause() {
        Log.log("VideoCallPortraitActivityActivity: onPause");
        super.onPause();
        callController.pauseVideo();
        Log.log("VideoCallPortraitActivityActivity: onPause: done");
    }

    @Override
    public void onClick(View view) {
        int viewId = view.getId();
        // chatStarted is set before the video is removed so that onVideoStopped opens chat instead
        // of the dialer.
        if (viewId == R.id.videofs_chat_button && BeamApp.getConfig().chatEnabled) {
            chatStarted = true;
            callController.removeVideo(true);
        }
        else if (viewId == R.id.videofs_end_button) {
            callController.removeVideo(true);
        }
        else if (viewId == R.id.videofs_switch_cam_button) {
            callController.switchCamera();
        }
        else if (viewId == R.id.videofs_speaker_button) {
            callController.toggleSpeaker();
        }
        else if (viewId == R.id.videofs_end_call_button) {
            // One button either ends the call or closes the screen, depending on its label.
            // showTerminateMessage relabels it to the close string, so after termination a tap
            // only finishes.
            if (((Button)view).getText().toString().equalsIgnoreCase(getString(R.string.video_call_fullscreen_end))) {
                callController.terminateSession();
            }
            else {
                finish();
            }
        }
        else if (viewId == R.id.videofs_chat_button) {
            if (BeamApp.getConfig().chatEnabled) {
                chatStarted = true;
                callController.removeVideo(true);
            }
            else {
                BeamDialog.showChatDisabledDialog(this);
            }
        }
    }

    @Override
    public void onCallHealthChanged(MMtelSession session, final int callHealth) {
        // Each MMtel callback below is passed unchanged to the handler, which holds the call
        // logic.
        callController.onCallHealthChanged(session, callHealth);
    }

    @Override
    public void onSessionStateChanged(MMtelSession session, int sessionState) {
        callController.onSessionStateChanged(session, sessionState);
    }


    @Override
    public void onVideoAccepted(MMtelSession session) {
        callController.onVideoAccepted(session);
    }

    @Override
    public void onVideoOffered(MMtelSession session, int videoProfile) {
        callController.onVideoOffered(session, videoProfile);
    }

    @Override
    public void onVideoRejected(MMtelSession session) {
        callController.onVideoRejected(session);
    }

    @Override
    public void onVideoRemoved(MMtelSession session, int resCode) {
        callController.onVideoRemoved(session, resCode);
    }

    @Override
    public void onCallPropertiesChanged() {
        callController.onCallPropertiesChanged();
    }

    @Override
    public void onSessionTerminated(boolean fromRemote, final int statusCode) {
        Log.log("VideoCallPortrait: onCallTerminated");

        // A remote hangup, or an outgoing session that ended with a positive status code, counts
        // as no answer. For example, createSession with status 0 ended locally falls through to
        // the branches below. Native integration posts a pending task instead of the on-screen
        // message.
        if (fromRemote || (createSession && statusCode > 0)) {
            if (isNativeIntegration) {
                UIController.postPendingTask(getString(R.string.video_call_fullscreen_share_failed), true, false);
            }
            else {
                showTerminateMessage(getString(R.string.video_call_fullscreen_no_answer));
            }
        }
        else if (isForResult) {
            finishWithResult(true);
        }
        else {
            showTerminateMessage(getString(R.string.video_call_fullscreen_ended));
        }
    }

    /**
     * Only the first call has any effect. terminateRunnable stays set afterwards, so repeated
     * terminations never stack messages or timers. The controls are disabled and PortraitFinishTask
     * runs 2500 ms later.
     */
    public void showTerminateMessage(String msg) {
        if (terminateRunnable == null) {
            // The status layer is shown without the avatar or waiting text, so only the
            // termination message set below remains visible.
            callController.statusLayout.setVisibility(View.VISIBLE);
            callController.avatarImage.setVisibility(View.GONE);
            callController.statusText.setVisibility(View.GONE);

            ViewUtils.setViewEnabledState(this, callController.speakerButton, false);
            ViewUtils.setViewEnabledState(this, findViewById(R.id.videofs_end_button), false);
            // The switch camera button is optional and is disabled only when the handler has one.
            if (callController.switchCameraButton != null) {
                ViewUtils.setViewEnabledState(this, callController.switchCameraButton, false);
            }

            // If the mini video was showing, its surface is hidden and the mini placeholder image
            // is shown in its place.
            if (callController.videoInLayout.getVisibility() == View.VISIBLE) {
                findViewById(R.id.videofs_mini_video_in).setVisibility(View.INVISIBLE);
                callController.miniViewLayout.setVisibility(View.VISIBLE);
            }

            Button endButton = (Button)findViewById(R.id.videofs_end_call_button);
            endButton.setText(getString(R.string.bottom_bar_close));
            final TextView terminatedMsg = (TextView)findViewById(R.id.videofs_text_terminate_msg);
            terminatedMsg.setVisibility(View.VISIBLE);
            terminatedMsg.setText(msg);

            terminateRunnable = new PortraitFinishTask(this);
            handler.postDelayed(terminateRunnable, 2500);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        callController.onStop();
    }

    @Override
    public void onVideoUiUpdated(boolean isProfileBegin, boolean isProfileEnd, boolean isProfileSwitch) {
        // With videoOnly false, the chat button is always shown. With videoOnly true, it is hidden
        // unless both isProfileBegin and isProfileEnd are true.
        if ((!isProfileBegin && videoOnly) || (!isProfileEnd && videoOnly)) {
            findViewById(R.id.videofs_chat_button).setVisibility(View.GONE);
        }
        else {
            findViewById(R.id.videofs_chat_button).setVisibility(View.VISIBLE);
        }
        Log.log("VideoCallPortraitActivity: onRefreshScreen");
    }

    private void updateContactView() {
        // Fills the shared contact row, then replaces its avatar with the contact record image
        // (requested with argument 1). It falls back to the default avatar when there is no image,
        // and sets both texts to the text color.
        TimeFormatter.refreshContactRow(this, null, ContactHelper.getBuddyForContact(contact), contact, true);
        ImageView avatar = (ImageView) findViewById(R.id.contact_row_avatar);
        Bitmap contactImage = UIController.getContactRecordAvatar(contact, 1);
        if (contactImage == null) {
            avatar.setImageResource(UIController.getDefaultAvatarId(1));
        }
        else {
            avatar.setImageBitmap(contactImage);
        }
        TextView nameText = (TextView) findViewById(R.id.contact_row_name);
        TextView subHeading = (TextView) findViewById(R.id.contact_row_tagline);
        nameText.setTextColor(getResources().getColor(R.color.text));
        subHeading.setTextColor(getResources().getColor(R.color.text));
    }

    @Override
    public void onVideoStopped() {
        Log.log("VideoCallPortrait: onVideoRemoved");
        // The listener is removed here as well as in onStop, so no further session callbacks reach
        // a screen that is about to finish.
        VoiceCallHandler.getInstance().removeSessionListener(this);

        if (isForResult) {
            finishWithResult(true);
        }
        else {
            // A null session counts as not terminated, so the follow-up screen still opens.
            boolean sessionTerminated = callController.session != null && callController.session.getState() == MMtelSession.STATE_TERMINATED;
            if (!sessionTerminated) {
                if (chatStarted) {
                    ChatActivity.startChat(this, new Uri(remoteUri));
                    overridePendingTransition(0, 0);
                }
                else {
                    try {
                        // Without chat, the call continues in the in-call dialer. If a call is
                        // already active, the error is logged and the app is told to resume; a
                        // portal error shows a dialog. The screen finishes in each case.
                        DialerInCallActivity.show(this, remoteUri, 0);
                        overridePendingTransition(0, 0);
                    }
                    catch (CallAlreadyActiveException e) {
                        Log.logStackTrace(e, "VideoCallPortraitActivity: call already active");
                        UIController.notifyResume();
                    } catch (PortalErrorException e) {
                        BeamDialog.showPortalError(this);
                    }
                }
            }
            finish();
        }
    }

    private void finishWithResult(boolean isVideoRemoved) {
        // Returns the remote URI, the video type and a removal flag to the caller with RESULT_OK;
        // both callers in this class pass true. The transition animation is turned off so the
        // caller reappears without animation.
        Intent result = new Intent();
        result.putExtra("EXTRA_REMOTE_URI", remoteUri);
        result.putExtra("EXTRA_VIDEO_TYPE", videoType);
        result.putExtra("EXTRA_VIDEO_REMOVED",isVideoRemoved);
        setResult(RESULT_OK, result);
        finish();
        overridePendingTransition(0,0);
    }

    @Override
    public void onStateChanged(int state) {
        // State 1 enables the end, chat and speaker buttons. Any other state disables end and
        // chat, and keeps speaker enabled except in states 0 and 2. For example, state 3 leaves
        // speaker enabled while state 2 disables it.
        boolean isActive = true;
        
        Log.log("VideoCallPortraitActivity: onRefreshState: sessionState=", state);
        
        if(state == 1){
	        findViewById(R.id.videofs_end_button).setEnabled(true);
	        findViewById(R.id.videofs_chat_button).setEnabled(true);
	        findViewById(R.id.videofs_speaker_button).setEnabled(true);
        }else{
        	isActive = state == 0 || state == 2? false: true;
        	findViewById(R.id.videofs_end_button).setEnabled(false);
	        findViewById(R.id.videofs_chat_button).setEnabled(false);
	        findViewById(R.id.videofs_speaker_button).setEnabled(isActive);
	   }
    }
    
    @Override
    public ThemeWrapper.WindowType getWindowType() {
        // This screen always uses the full-screen window type.
        return ThemeWrapper.WindowType.FULLSCREEN;
    }
}
