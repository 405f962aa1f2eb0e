/*
 * Tracks one avatar upload and reports its outcome to a handler. The constructor keeps the picture
 * bytes, bitmap and callback; submitPicture hands the procedure to a new SubmitAvatarTask and
 * starts it. Of the BuddyListListener events, only onGotPresenceFromHardstate acts: it reads the
 * own avatar ETag and posts MSG_SUCCESS or MSG_FAILURE. The handler field needs to be set before
 * results arrive, since each message is dropped while it is null.
 */
package com.meldevo.emoji;

import com.meldevo.emoji.capture.CaptureCallback;
import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Handler;
import android.text.TextUtils;

import com.meldevo.portal.controllers.OblafenController;
import com.meldevo.utils.Log;

import oblafen.buddylist.Buddy;
import oblafen.buddylist.BuddyList;
import oblafen.buddylist.BuddyListListener;
import oblafen.buddylist.Watcher;

public class PresenceAvatarProcedure implements BuddyListListener {
    /**
     * Receiver of the MSG_* messages, also read by HandlerNotifier; while null, messages are
     * dropped.
     */
    Handler handler;
    public final int MSG_INIT = 1;
    public final int MSG_SUBMITTING = 2;
    public final int MSG_FAILURE = 3;
    public final int MSG_SUCCESS = 4;
    final Activity activity;
    final CaptureCallback callback;
    final byte[] pictureData;
    Bitmap picture;
    /**
     * ETag compared against the one read back from the own presence; a difference counts as
     * success.
     */
    String submittedAvatarETag;
    private String currentAvatarETag;
    boolean isSubmitted;
    final Runnable notifyHandlerTask;

    public PresenceAvatarProcedure(Activity _activity, byte[] _pictureData, Bitmap _picture, CaptureCallback _callback) {
        super();
        this.isSubmitted = false;
        // Built with this, so the task reads the handler when it runs rather than at construction.
        this.notifyHandlerTask = new HandlerNotifier(this);
        Log.log("SendPresenceAvatarProcedure: SendPresenceAvatarProcedure");
        this.activity = _activity;
        this.callback = _callback;
        this.pictureData = _pictureData;
        this.picture = _picture;
    }

    public void submitPicture() {
        SubmitAvatarTask submitTask = new SubmitAvatarTask(this);
        submitTask.start();
        Log.log("SendPresenceAvatarProcedure: submitPicture" + " mHandler = ", this.handler);
    }

    @Override
    public void onSNContactList(BuddyList buddyList) {
    }

    @Override
    public void onRequestSNContactListFailed() {
    }

    @Override
    public void onSubmitSNContactList(boolean isSuccessful) {
    }

    @Override
    public void onWatcherUpdate(Watcher[] watchers) {
    }

    @Override
    public void onSnsEvent(int eventID, int eventType, String externalID) {
    }

    @Override
    public void onSNCmdResponse(int eventID, String response, String url) {
    }

    @Override
    public void onSNCmdFailure(int eventID, String reason) {
    }

    @Override
    public void onServiceCapsUpdated(boolean opResult, oblafen.Uri userID, int currentVersion) {
    }

    @Override
    public void onDiscoverUserNetworkFinished(String userID, boolean isSNS, boolean isDummy, String serviceID) {
    }

    @Override
    public void onConfigurationChanged() {
    }

    @Override
    public void onXdmsOperationResult(int operResult, boolean isAddedToSubList) {
    }

    @Override
    public void onBuddyListUpdated() {
    }

    @Override
    public void onBuddiesChanged(Buddy[] buddies) {
    }

    @Override
    public void onGotPresenceFromHardstate() {
        Log.log(new Object[]{"SendPresenceAvatarProcedure: onGotPresenceFromHardstate: submitTask == null? "});
        this.currentAvatarETag = OblafenController.getInstance().getMyself().avatarETag;
        // Success means the own presence now carries a different ETag than the submitted one:
        // submitted "a", current "b" gives true; equal values, or both null, give false and post
        // MSG_FAILURE.
        boolean isSuccessful = !TextUtils.equals(this.currentAvatarETag, this.submittedAvatarETag);
        Log.log("SendPresenceAvatarProcedure: onGotPresenceFromHardstate: isSuccessful=", isSuccessful);
        // With no handler the result is only logged.
        if(this.handler != null) {
            if(isSuccessful) {
                this.handler.sendEmptyMessage(this.MSG_SUCCESS);
            } else {
                this.handler.sendEmptyMessage(this.MSG_FAILURE);
            }
        }

    }
}
