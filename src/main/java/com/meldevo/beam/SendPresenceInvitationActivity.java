/*
 * Asks the user to start or stop sharing presence with one buddy, whose Uri comes from the
 * EXTRA_URI extra. updateLabels picks the texts and button color by whether presence is already
 * visible to that buddy. The send button shows a progress dialog and posts SendPresenceTask on
 * ThreadManager; between onStart and onStop the activity listens for buddy events, and an XDMS
 * result with the matching requestId goes through onPresenceResult, which waits out a minimum
 * display time and posts InvitationResultTask to the handler.
 */
package com.meldevo.beam;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.TextView;

import com.meldevo.beam.views.ThemeWrapper.WindowType;
import com.meldevo.portal.android.OblafenActivity;
import com.meldevo.portal.controllers.ContactHelper;
import com.meldevo.portal.controllers.OblafenController;
import com.meldevo.utils.Log;
import com.meldevo.utils.scheduling.ThreadManager;

import oblafen.Uri;
import oblafen.buddylist.Buddy;
import oblafen.buddylist.BuddyList;
import oblafen.buddylist.BuddyListener;

public class SendPresenceInvitationActivity extends OblafenActivity implements View.OnClickListener,
        BuddyListener {

    /**
     * Package-visible, so other classes in the package can set the request id and start time that
     * onXdmsOperationResult and onPresenceResult read.
     */
    int requestId;
    long startTime;
    Uri buddyUri;
    ProgressDialog progressDialog;
    /**
     * Set by updateLabels and read in onClick to choose between the removing and sharing progress
     * messages.
     */
    boolean alreadyShared;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.flags |= WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        lp.dimAmount = 0.66f;
        getWindow().setAttributes(lp);
        setContentView(R.layout.share_presence_popup);
        Intent intent = getIntent();
        buddyUri = (Uri) intent.getSerializableExtra("EXTRA_URI");
        View closeBtn = findViewById(R.id.share_presence_close_btn);
        closeBtn.setOnClickListener(this);
        Button sendBtn = (Button) findViewById(R.id.share_presence_send_btn);
        sendBtn.setOnClickListener(this);
        updateLabels();

    }

    private void updateLabels() {
        Button sendBtn = (Button) findViewById(R.id.share_presence_send_btn);
        TextView labelText = (TextView) findViewById(R.id.share_presence_desc);
        TextView titleText = (TextView) findViewById(R.id.popup_title);
        Log.logDebug("PresenceInvitationActivity: uri: ", buddyUri);
        // onCreate needs the EXTRA_URI extra, since buddyUri is dereferenced here.
        alreadyShared = ContactHelper.isPresenceVisible(buddyUri.getUri());
        if(alreadyShared) {
            titleText.setText(getString(R.string.share_presence_popup_title2));
            sendBtn.setText(getString(R.string.share_presence_popup_send_btn2));
            labelText.setText(getString(R.string.share_presence_popup_desc2));
            sendBtn.setBackgroundResource(R.drawable.gen_button_red);
        } else {
            titleText.setText(getString(R.string.share_presence_popup_title));
            sendBtn.setText(getString(R.string.share_presence_popup_send_btn));
            labelText.setText(getString(R.string.share_presence_popup_desc));
            sendBtn.setBackgroundResource(R.drawable.gen_button_green);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registered here and removed in onStop, so results arrive only while the activity is
        // started.
        OblafenController.getInstance().getListener().addListener(this);
        View title = findViewById(R.id.share_presence_title_area);
        Animation slide_top = AnimationUtils.loadAnimation(this, R.anim.slide_top_center);
        title.startAnimation(slide_top);

        View bottomarea = findViewById(R.id.share_presence_main_area);
        Animation slideBottom = AnimationUtils.loadAnimation(this, R.anim.slide_bottom_center);
        bottomarea.startAnimation(slideBottom);


    }

    @Override
    public void onStop() {
        // Cancelling here keeps the progress dialog from outliving the visible activity; the null
        // check covers the case where send was never tapped.
        if(progressDialog != null) {
            progressDialog.cancel();
            progressDialog = null;
        }
        OblafenController.getInstance().getListener().removeListener(this);
        super.onStop();
    }

    @Override
    public void onClick(View v) {
        if(v.getId() == R.id.share_presence_send_btn) {
            progressDialog = new ProgressDialog(this);
            if(alreadyShared) {
                progressDialog.setMessage(getString(R.string.share_presence_popup_removing_message));
            } else {
                progressDialog.setMessage(getString(R.string.share_presence_popup_sharing_message));
            }
            progressDialog.show();
            sendPresence();

        } else {
            // The only other view given this listener is the close button, which cancels and
            // slides the popup down.
            setResult(RESULT_CANCELED);
            finish();
            overridePendingTransition(R.anim.activity_stand_still, R.anim.activity_slide_down);
        }
    }


    private void sendPresence() {
        // Posted with zero delay, so the work runs through ThreadManager instead of inside the
        // click handler.
        ThreadManager.post(new SendPresenceTask(this), 0);
    }

    /**
     * Sleeps on the calling thread, so it must not run on the UI thread; the result reaches the UI
     * only through handler.
     */
    void onPresenceResult(boolean success){
        Log.logDebug("SendPresenceInvitationActivity: onSharePresenceResult: success=", success);
        // Keeps the progress dialog up for at least 1200 ms after startTime. A result at 500 ms
        // sleeps 700 ms; one at 1500 ms gives -300, so there is no sleep. The < 1200 bound also
        // skips the wait when no time has passed or the clock went back.
        long timeleft = 1200 - (System.currentTimeMillis() - startTime);
        if(timeleft > 0 && timeleft < 1200) {
            try{ Thread.sleep(timeleft); }catch (Exception e){}
        }
        handler.post(new InvitationResultTask(SendPresenceInvitationActivity.this, success));
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if(keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            overridePendingTransition(R.anim.activity_stand_still, R.anim.activity_slide_down);
            return true;
        }
        // Other keys return false without calling super, so they are left unconsumed.
        return false;
    }

    @Override
    public WindowType getWindowType() {
        return WindowType.TRANSPARENT;
    }

    @Override
    public void onXdmsOperationResult(int requestCommand, boolean result) {
        Log.logDebug("SendPresenceInvitationActivity: onXdmsOperationResult: requestId=",
                requestCommand, ", success=", result);
        // Results for other request ids are ignored.
        if(requestId == requestCommand) {
            onPresenceResult(result);
        }
    }

    /**
     * The remaining BuddyListener callbacks have empty bodies; this screen reacts only to XDMS
     * results.
     */
    @Override
    public void onSnsEvent(int eventCode, int requestID, String eventMsg) {

    }

    @Override
    public void onBuddiesChanged(Buddy[] newBuddyList) {

    }

    @Override
    public void onBuddyListUpdated() {

    }

    @Override
    public void onGotPresenceFromHardstate() {

    }

    @Override
    public void onRequestSNContactListFailed() {

    }

    @Override
    public void onSubmitSNContactList(boolean success) {

    }

    @Override
    public void onSNContactList(BuddyList buddyList) {

    }

    @Override
    public void onSNCmdResponse(int code, String msg, String userUri) {

    }

    @Override
    public void onSNCmdFailure(int code, String msg) {

    }

    @Override
    public void onDiscoverUserNetworkFinished(String userUri, boolean isOnUserServedNetwork,
                                              boolean isZeroEnble, String servedNetwork) {

    }

    @Override
    public void onConfigurationChanged() {

    }
}
