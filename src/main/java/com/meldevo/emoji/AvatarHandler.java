/*
 * Drives the presence-avatar upload as a Handler callback, reading and writing the shared state of
 * the PresenceAvatarProcedure it wraps. Message 1 compresses and posts the picture, then schedules
 * notifyHandlerTask ten seconds later. Message 2 sends MSG_FAILURE unless the procedure is already
 * marked submitted. Messages 3 and 4 end the run: they unregister the buddy-list listener, cancel
 * the delayed task, record the outcome in isSubmitted, post FailureTask or SuccessTask to the UI
 * thread and quit the handler's looper.
 */
package com.meldevo.emoji;

import android.os.Handler;
import android.os.Message;

import com.meldevo.beam.R;
import com.meldevo.beam.TimeFormatter;
import com.meldevo.portal.controllers.OblafenController;
import com.meldevo.portal.controllers.UIController;
import com.meldevo.utils.Log;

import oblafen.avatar.AvatarService;
import oblafen.buddylist.Buddy;

class AvatarHandler implements Handler.Callback {


    final PresenceAvatarProcedure procedure;


    AvatarHandler(PresenceAvatarProcedure procedure) {
        this.procedure = procedure;
    }


    @Override
    public boolean handleMessage(Message inputMessage) {
        // Codes 1 to 4 match the names in the log lines. Any other code does nothing, yet the
        // method still reports the message as handled because it always returns true.
        switch (inputMessage.what) {
            case 1:
                Log.log("SendPresenceAvatarProcedure: Handler: handleMessage: SEND_AVATAR");
                procedure.callback.onProgress(R.string.avatar_capture_sending);
                // The procedure is registered as a buddy-list listener before the upload starts;
                // cases 3 and 4 remove it again.
                OblafenController.getInstance().getBuddyListService().addBuddyListListener(procedure);
                try {
                    final AvatarService avatar = OblafenController.getInstance().getAvatarService();
                    final Buddy myself = OblafenController.getInstance().getBuddyListService().getMyself();
                    // The own avatar ETag from before the upload is kept on the procedure.
                    procedure.submittedAvatarETag = myself.avatarETag;
                    final byte[] compressedAvatar;
                    // Raw pictureData is compressed directly when there is no Bitmap. Otherwise
                    // the Bitmap is tinted with the avatar_bg colour, the tinted copy replaces
                    // procedure.picture, and that copy is JPEG-encoded.
                    if (procedure.picture == null) {
                        compressedAvatar = UIController.prepareAvatarForPresence(procedure.pictureData);
                    } else {
                        // apply the avatar background colour
                        procedure.picture = TimeFormatter.tintBitmapWithColor(procedure.picture, procedure.activity.getResources().getColor(R.color.avatar_bg));
                        compressedAvatar = TimeFormatter.bitmapToJpegBytes(procedure.picture);
                    }
                    if (compressedAvatar == null) {
                        Log.log("SendPresenceAvatarProcedure: postAvatarPhoto: failed! compressedAvatar is null");
                        // A null result goes down the same path as any other exception and ends
                        // with MSG_FAILURE.
                        throw new Exception("failed to compress avatar");
                    }
                    Log.log("SendPresenceAvatarProcedure: postAvatarPhoto: size after=", compressedAvatar.length);
                    avatar.postAvatarPhoto(compressedAvatar);
                    // Schedules notifyHandlerTask 10000 ms after posting; cases 3 and 4 cancel it
                    // if it has not yet run.
                    procedure.handler.postDelayed(procedure.notifyHandlerTask, 10000);
                } catch (Exception e) {
                    e.printStackTrace();
                    procedure.handler.sendEmptyMessage(procedure.MSG_FAILURE);
                }
                break;
            case 2:
                Log.log("SendPresenceAvatarProcedure: Handler: handleMessage: TIME_EXPIRED");
                // The timeout fails the run only while isSubmitted is still false.
                if (!procedure.isSubmitted) {
                    procedure.handler.sendEmptyMessage(procedure.MSG_FAILURE);
                }
                break;
            case 3:
                Log.log("SendPresenceAvatarProcedure: Handler: handleMessage: SEND_AVATAR_FAILED");
                OblafenController.getInstance().getBuddyListService().removeBuddyListListener(procedure);
                procedure.handler.removeCallbacks(procedure.notifyHandlerTask);
                procedure.isSubmitted = false;
                procedure.activity.runOnUiThread(new FailureTask(this));
                // Quitting the looper ends the run, so any messages still queued on this handler
                // are dropped.
                procedure.handler.getLooper().quit();
                break;
            case 4:
                Log.log("SendPresenceAvatarProcedure: Handler: handleMessage: SEND_AVATAR_SUCCEED");
                OblafenController.getInstance().getBuddyListService().removeBuddyListListener(procedure);
                procedure.isSubmitted = true;
                procedure.handler.removeCallbacks(procedure.notifyHandlerTask);
                procedure.activity.runOnUiThread(new SuccessTask(this));
                procedure.handler.getLooper().quit();
                break;
        }
        return true;
    }
}
