/*
 * Drives a video share within a call: it binds the camera views and the remote video view, starts,
 * accepts, resumes, rejects and ends shares through a CallService, and keeps the screen in step
 * with that service's incoming and outgoing states. The owner assigns activity, handler, call,
 * callback and the view fields, then calls setViews, onStart and the share methods. Starting or
 * accepting only sets a pending flag and shows a view; the service call itself happens in the
 * matching surface-ready callback. Service callbacks update callPhase, displayMode and endReason,
 * then post runnables so refreshCallState sets view visibilities and notifies the callback.
 */
package com.meldevo.emoji;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.meldevo.beam.R;
import com.meldevo.beam.app.BeamApp;
import com.meldevo.beam.views.BeamDialog;
import com.meldevo.portal.controllers.Contact;
import com.meldevo.portal.controllers.ContactHelper;
import com.meldevo.portal.controllers.OblafenController;
import com.meldevo.portal.controllers.UIController;
import com.meldevo.portal.controllers.VoiceCallHandler;
import com.meldevo.utils.Log;

import oblafen.android.VideoInSurfaceListener;
import oblafen.android.VideoInSurfaceView;
import oblafen.android.VideoOutSurfaceListener;
import oblafen.android.VideoOutView;
import oblafen.call.CallService;
import oblafen.call.CallServiceListener;
import oblafen.callsetup.OrientationListener;
import oblafen.callsetup.VideoOutput;

/**
 * Video share handler. Manages video elements, based on OBLAFEN SDK.
 */
public class VideoShareHandler implements VideoInSurfaceListener, VideoOutSurfaceListener, CallServiceListener {

    /**
     * Must be set before setViews, which reads resources from it; dialogs, toasts and strings also
     * use it.
     */
    public Activity activity;
    /**
     * Target of every runnable post in this class; service callbacks route their view work through
     * it.
     */
    public Handler handler;

    public String remoteName;
    public Contact contact;
    public CallService call;

    public VideoInSurfaceView videoInView;
    public VideoOutView videoOutView;
    public VideoInSurfaceView videoInMiniView;
    public View miniViewContainer;
    public View qualityIcon;
    public TextView qualityText;
    public View incomingBar;
    public View audioControls;
    public View switchCameraButton;
    public View twoWayRecordingView;
    public View oneWayRecordingView;

    public VideoShareListener callback;
    private boolean contactsRegistered;

    /**
     * Set by onCameraReady and cleared by switchCamera; it gates camera toggling and the switch
     * button's enabled state.
     */
    private boolean cameraReady;
    private String peerAddress;
    /**
     * True between suspendVideo and resumeVideo; while set, onStop does nothing and onStart
     * rebuilds the video output.
     */
    private boolean suspended;
    /**
     * One-shot flags set before a view is shown and consumed by the matching surface-ready
     * callback: outgoingPending starts the outgoing share, acceptPending accepts the incoming one
     * and videoOutPending attaches video out.
     */
    private boolean outgoingPending;
    private boolean acceptPending;
    private boolean videoOutPending;
    /**
     * Recomputed on each refresh: true when outgoing is 0 and incoming is 2.
     */
    private boolean incomingOnly;
    /**
     * Stays 0 until the share ends; endVideoShare sets 2 or 3, and onVideoShareStateChanged sets 1
     * or 3 only if it is still 0.
     */
    private int endReason;
    private boolean playbackReady;
    private Dialog incomingDialog;
    private boolean outgoingInProgress;
    /**
     * Outgoing state seen at the previous state callback; -1 means none yet, so the first callback
     * can never look like a rejection.
     */
    private int lastOutgoingState = -1;

    // 0: idle, 1: starting, 2: active, 3: ended
    private int callPhase = 0;
    // 0: own video only, 1: remote video only, 2: both
    private int displayMode;
    // end the call in onStop() while an invitation is pending
    private boolean endCallOnStop = true;

    /**
     * Bind views.
     */
    public void setViews(VideoInSurfaceView videoInView, VideoOutView videoOutView, VideoInSurfaceView videoInMiniView) {

        // Read first, because it decides at the end whether the back camera becomes the default
        // for both camera views.
        boolean useFrontCamera = activity.getResources().getBoolean(R.bool.video_share_use_front_camera_as_default);
        this.videoInView = videoInView;
        this.videoInView.setListener(this);
        this.videoInView.setDetachOnDestroy(false);
        this.videoInView.setAutoOrientation(activity, false);


        this.videoOutView = videoOutView;
        this.videoOutView.setListener(this);
        this.videoOutView.setVideoGravity(VideoOutView.GRAVITY_FIT);

        this.videoInMiniView = videoInMiniView;
        this.videoInMiniView.setListener(this);
        this.videoInMiniView.setDetachOnDestroy(false);
        this.videoInMiniView.setAutoOrientation(activity, false);

        // use the back camera by default when so configured
        if (!useFrontCamera) {
            this.videoInView.setDefaultCamera(useFrontCamera);
            this.videoInMiniView.setDefaultCamera(useFrontCamera);
        }
    }

    /**
     * Start video call
     *
     * @param peerAddress party address
     */
    public void startVideoShare(String peerAddress) {
        // Kept for onVideoInSurfaceReady, which starts the outgoing share once a camera view's
        // surface is ready and then clears outgoingPending.
        this.peerAddress = peerAddress;
        outgoingPending = true;
        outgoingInProgress = true;
        OrientationListener camera = OblafenController.getInstance().getVideoInCamera();

        // Any non-zero incoming state means remote video is in play, so own camera goes into the
        // mini view (mode 2); otherwise it fills the main view (mode 0).
        boolean active = call.getIncomingState() != 0;
        if (active) {
            videoInMiniView.show(camera);
            displayMode = 2;
            miniViewContainer.setVisibility(View.VISIBLE);
        } else {
            videoInView.show(camera);
            displayMode = 0;
        }
        // Only an idle phase moves to starting; an active or ended phase is kept.
        if (callPhase == 0) {
            callPhase = 1;
        }
        registerContact();
        refreshCallState();
    }

    /**
     * Touches the contact at most once per handler; the flag is set before the call, so a failed
     * touch is not retried.
     */
    private void registerContact() {
        if (!contactsRegistered) {
            try {
                contactsRegistered = true; // register only once
                ContactHelper.touchContact(activity.getContentResolver(), contact);
            } catch (Exception e) {
                // hide exceptions
                e.printStackTrace();
            }
        }
    }

    /**
     * Suspend video output.
     */
    public void suspendVideo() {
        videoOutView.suspend();
        suspended = true;
    }

    /**
     * Resume video output.
     */
    public void resumeVideo() {
        VideoOutput videoOut = OblafenController.getInstance().getVideoOutCamera(true);
        videoOutView.resume(videoOut);
        suspended = false;
    }

    /**
     * Call to Share video out capture.
     */
    public void prepareResumeVideo() {

        // Nothing to do when the remote video is already on screen.
        if (videoOutView.getVisibility() == View.VISIBLE) {
            Log.log("VideoShareHandler: prepareResumeVideo: ignore, video out already visible");
        } else {

            // Consumed by onVideoOutSurfaceReady, which then calls setVideoOut rather than
            // acceptIncoming.
            videoOutPending = true;
            int stateIn = call.getIncomingState();
            int stateOut = call.getOutgoingState();

            // With incoming active, remote video is shown; if outgoing is also non-zero, own
            // camera moves into the mini view and reuses the main view's orientation when that
            // view was visible, giving mode 2, else mode 1.
            if (stateIn == 2) {

                VideoOutput videoOut = OblafenController.getInstance().createVideoOutCamera(true);

                // bind with view
                videoOutView.show(videoOut);

                // 2 way sharing
                if (stateOut != 0) {

                    // suspend and detach outView
                    if (videoInView.getVisibility() == View.VISIBLE) {
                        // preserve orientation
                        OrientationListener camera = videoInView.suspend();
                        videoInView.setVisibility(View.GONE);
                        videoInMiniView.resume(camera);
                        miniViewContainer.setVisibility(View.VISIBLE);
                    } else {
                        OrientationListener camera = OblafenController.getInstance().getVideoInCameraPreview();
                        videoInMiniView.show(camera);
                        miniViewContainer.setVisibility(View.VISIBLE);
                    }
                    displayMode = 2;
                } else {
                    displayMode = 1;
                }
            } else if (stateOut == 2) {

                // show preview
                OrientationListener camera = OblafenController.getInstance().getVideoInCameraPreview();
                // With only outgoing active, own preview fills the main view and the remote view
                // is hidden (mode 0); with neither state active, only the flag and the refresh
                // take effect.
                videoInView.show(camera);
                videoOutView.setVisibility(View.GONE);
                displayMode = 0;
            }

            // Unlike startVideoShare and prepareAcceptVideo, an idle phase jumps straight to
            // active here.
            if (callPhase == 0) {
                callPhase = 2;
            }
            refreshCallState();
        }
    }

    public void prepareAcceptVideo() {
        // Also skips when onStop has already dropped the views.
        if (videoOutView == null || videoOutView.getVisibility() == View.VISIBLE) {
            Log.log("VideoShareHandler: prepareAcceptVideo: ignore, video out already visible");
        } else {
            // Consumed by onVideoOutSurfaceReady, which accepts the incoming share with the view's
            // video out.
            acceptPending = true;
            VideoOutput videoOut = OblafenController.getInstance().createVideoOutCamera(true);
            // bind with view
            videoOutView.show(videoOut);
            // 2 way sharing
            if (call.getOutgoingState() != 0) {
                // suspend and detach outView
                if (videoInView.getVisibility() == View.VISIBLE) {
                    // preserve orientation
                    OrientationListener camera = videoInView.suspend();
                    videoInView.setVisibility(View.GONE);
                    videoInMiniView.resume(camera);
                    miniViewContainer.setVisibility(View.VISIBLE);
                }
                // Mode 2 is set even when own camera was not in the main view; the mini view is
                // then left as it was.
                displayMode = 2;
            } else {
                displayMode = 1;
            }
            if (callPhase == 0) {
                callPhase = 1;
            }
            refreshCallState();
        }
    }

    /**
     * Request stop video call.
     */
    public void onRemoveButtonClicked() {

        boolean endVideoCall = isEndCallEnabled();
        Log.logDebug("VideoShareHandler: onRemoveButtonClicked: isEndCallEnabled=", endVideoCall);

        // With the config on, the whole share ends and the activity stays open; otherwise only the
        // outgoing side stops, the views are released and the activity finishes.
        if (endVideoCall) {
            endVideoShare(false, false);
        } else {
            call.stopOutgoing();
            releaseViews();
            activity.finish();
        }
    }

    private boolean isEndCallEnabled() {
        boolean rcsEndVideoShareOnExit = false;
        try {
            // Only the exact string "1" enables it; a missing value or a lookup exception leaves
            // it false.
            rcsEndVideoShareOnExit = "1".equals(OblafenController.getInstance().getConfig("RCS_END_VIDEO_SHARE_ON_EXIT"));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return rcsEndVideoShareOnExit;
    }

    /**
     * End video share call.
     *
     * @param endContentSharing end content sharing call
     * @param endVoiceCall      end voice call
     */
    public void endVideoShare(boolean endContentSharing, boolean endVoiceCall) {
        // Ending while still starting records reason 2, otherwise 3; e.g. ending from phase 2
        // gives endReason 3 and phase 3.
        if (callPhase == 1) {
            endReason = 2;
        } else {
            endReason = 3;
        }
        callPhase = 3;
        call.endCall();

        // Each optional teardown is wrapped so that its failure cannot skip releasing the views
        // and the final refresh.
        if (endContentSharing) {
            try {
                BeamApp.getSessionManager().endCsCall();
            } catch (Exception e) {
                // hide exceptions
                e.printStackTrace();
            }
        }
        // end voice call
        if (endVoiceCall) {
            try {
                VoiceCallHandler.getInstance().hangUpForegroundCall();
            } catch (Exception e1) {
                e1.printStackTrace();
            }
        }
        releaseViews();
        // With phase 3 the refresh shows the incoming bar and hides all three video views.
        refreshCallState();
    }

    /**
     * Releases each view in its own try so one failure does not stop the rest; the null checks
     * cover views dropped by onStop.
     */
    private void releaseViews() {
        if (videoInMiniView != null) {
            try {
                videoInMiniView.release();
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
        if (videoInView != null) {
            try {
                videoInView.release();
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
        if (videoOutView != null) {
            try {
                videoOutView.release();
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Switch camera.
     */
    synchronized public void switchCamera() {
        Log.log("VideoShareHandler: switchCamera: isCameraReady=", cameraReady);

        // Synchronized with onCameraReady. The main view is tried before the mini view, and
        // cameraReady is cleared even if neither surface is ready, which blocks further switches
        // until the next onCameraReady.
        if (cameraReady) {
            try {
                if (videoInView.isSurfaceReady()) {
                    videoInView.toggleCamera();
                    Log.log("VideoShareHandler: switchCamera: videoInView");
                } else if (videoInMiniView.isSurfaceReady()) {
                    videoInMiniView.toggleCamera();
                    Log.log("VideoShareHandler: switchCamera: videoInMiniView");
                }
                cameraReady = false;
            } catch (Throwable t) {
                t.printStackTrace();
                showError(null, UIController.getString(R.string.videosharehandler_cam_error));
            }
        }
    }

    /**
     * Register and resume
     */
    public void onStart() {
        Log.log("videoShareHandler: onStart: isSuspended=", suspended);
        // A suspended output view is rebuilt before listening resumes.
        if (suspended) {
            // create videoOut() again
            resumeVideo();
        }
        // Registers for service callbacks; onStop removes the registration unless the video is
        // suspended.
        OblafenController.getInstance().getListener().addListener(this);
    }

    /**
     * Check existing invitation
     */
    public void checkPendingInvitation() {
        int inState = call.getIncomingState();
        // State 1 is a pending invitation; it is handled like a fresh one, by auto-accept or by
        // the dialog.
        if (inState == 1) {
            Log.log("VideoShareHandler: pending invitation found");
            handleIncomingShare();
        }
    }

    /**
     * Unregister and release views.
     *
     * @return true if state has changed
     */
    public boolean onStop() {

        Log.log("VideoShareHandler: onStop: isSuspended=", suspended, ", endCallOnStop=", endCallOnStop);

        boolean consumed = false;
        // While suspended nothing is torn down, the listener stays registered and false is
        // returned.
        if (!suspended) {

            OblafenController.getInstance().getListener().removeListener(this);

            try {
                int stateIn = call.getIncomingState();
                int stateOut = call.getOutgoingState();

                // end call while an invitation is pending
                if (stateIn == 1 || stateOut == 1) {

                    // Only disableEndCallOnStop clears this flag.
                    if (endCallOnStop) {
                        call.endCall();
                    }

                } else if (stateOut == 2) {

                    // With outgoing active, visible camera views are detached from the UI before
                    // all views are released.
                    if (videoInView.getVisibility() == View.VISIBLE) {
                        videoInView.detachUIOnly();
                        Log.log("videoShareHandler: onStop: videoInView VISIBLE");
                    }
                    if (videoInMiniView.getVisibility() == View.VISIBLE) {
                        videoInMiniView.detachUIOnly();
                        Log.log("videoShareHandler: onStop: videoInMiniView VISIBLE");
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            releaseViews();
            // Views are dropped after release, so later callbacks must null-check them, as
            // onOutgoingRejected does.
            videoInMiniView = null;
            videoInView = null;
            videoOutView = null;
            consumed = true;
        }
        return consumed;
    }

    /**
     * Disable endCall() when no share is in progress
     */
    public void disableEndCallOnStop() {
        try {
            // Applies only with no share in either direction; once cleared, nothing here sets it
            // back.
            if (call.getIncomingState() == 0 && call.getOutgoingState() == 0) {
                endCallOnStop = false;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Current display mode
     */
    public int getDisplayMode() {
        return displayMode;
    }

    public boolean isPlaybackReady() {
        return playbackReady;
    }

    /**
     * True if only the remote video is received
     */
    public boolean isIncomingOnly() {
        return incomingOnly;
    }

    /**
     * True if only the remote video is received and the device is video capable
     */
    public boolean isTwoWayStreaming() {
        // True only when the last refresh set incomingOnly and the controller reports video
        // capability.
        return isIncomingOnly() && OblafenController.getInstance().isVideoCapable();
    }

    /**
     * Reason why the call ended.
     */
    public int getEndReason() {
        return endReason;
    }

    /**
     * Refresh call state.
     */
    public final void refreshCallState() {

        try {
            int stateIn = call.getIncomingState();
            int stateOut = call.getOutgoingState();
            boolean remoteRecording = call.isRemoteRecording();

            Log.log("VideoShareHandler: refreshCallState: stateIn=", stateIn, ", stateOut=", stateOut, ", isRemoteRecording=", remoteRecording);

            // two way video sharing
            boolean twoWayStreaming = stateIn != 0 && stateOut != 0;

            // The dialog closes as soon as incoming leaves the invitation state, whether the share
            // was accepted, declined or ended.
            if (stateIn != 1) {
                dismissIncomingDialog();
            }

            // The incoming bar is shown while an invitation is pending, or while incoming is
            // active but playback is not ready yet; e.g. stateIn 2 with playbackReady false keeps
            // it visible.
            if (stateIn == 1) {
                incomingBar.setVisibility(View.VISIBLE);

                // if playback is already ready, skip it
            } else if (stateIn == 2) {
                if (playbackReady) {
                    incomingBar.setVisibility(View.GONE);
                } else {
                    incomingBar.setVisibility(View.VISIBLE);
                }
            }
            // A pending or active outgoing share hides the bar unless incoming is also non-zero.
            if (stateOut == 1 || stateOut == 2) {
                if (!twoWayStreaming) {
                    incomingBar.setVisibility(View.GONE);
                }
            }

            // Mode 1 shows the container with audio controls but hides own mini video; mode 2
            // shows the container without controls; mode 0 makes it invisible.
            if (displayMode == 1) {
                miniViewContainer.setVisibility(View.VISIBLE);
                audioControls.setVisibility(View.VISIBLE);
                if (videoInMiniView.getVisibility() == View.VISIBLE) {
                    videoInMiniView.setVisibility(View.GONE);
                }
            } else if (displayMode == 2) {
                miniViewContainer.setVisibility(View.VISIBLE);
                audioControls.setVisibility(View.GONE);
            } else {
                miniViewContainer.setVisibility(View.INVISIBLE);
                audioControls.setVisibility(View.GONE);
            }

            // Remote recording shows the two-way indicator in mode 2 and the one-way indicator
            // otherwise; with no recording both are hidden.
            if (remoteRecording) {
                boolean isTowWayStreaming = displayMode == 2;
                Log.log("VideoShareHandler: refreshCallState: isTowWayStreaming = ", isTowWayStreaming);
                if (twoWayRecordingView != null) {
                    twoWayRecordingView.setVisibility(isTowWayStreaming ? View.VISIBLE : View.GONE);
                }
                if (oneWayRecordingView != null) {
                    oneWayRecordingView.setVisibility(isTowWayStreaming ? View.GONE : View.VISIBLE);
                }
            } else {
                if (twoWayRecordingView != null) {
                    twoWayRecordingView.setVisibility(View.GONE);
                }
                if (oneWayRecordingView != null) {
                    oneWayRecordingView.setVisibility(View.GONE);
                }
            }

            // The ended phase overrides the layout above: the bar is shown, controls appear if the
            // container is visible, and all video views are hidden.
            if (callPhase == 3) {
                incomingBar.setVisibility(View.VISIBLE);
                if (miniViewContainer.getVisibility() == View.VISIBLE) {
                    audioControls.setVisibility(View.VISIBLE);
                }
                videoInView.setVisibility(View.GONE);
                videoOutView.setVisibility(View.GONE);
                videoInMiniView.setVisibility(View.GONE);
            }

            // Computed from the states read at the top; e.g. stateIn 2 with stateOut 0 gives true.
            incomingOnly = stateOut == 0 && stateIn == 2;

            if (switchCameraButton != null) {
                switchCameraButton.setEnabled(cameraReady);
            }
            // An exception anywhere above is printed and skips the remaining steps, including this
            // callback.
            callback.onStateChanged(callPhase, stateIn, stateOut);
        } catch (Exception e) {
            e.printStackTrace();
        }
        Log.log("VideoShareHandler: refreshCallState: done");
    }

    /**
     * Camera ready.
     */
    @Override
    synchronized public void onCameraReady() {
        // Only the first ready event after a reset posts a refresh, which re-enables the switch
        // button.
        if (!cameraReady) {
            cameraReady = true;
            if (handler != null) {
                handler.post(new RefreshRunnable(this));
            }
        }
    }

    //------------------- oblafen.android.VideoInSurfaceListener --------------------------

    @Override
    public void onVideoInError(int errorId) {
        // Any camera input error is reported through the callback with the generic camera error
        // text.
        Log.logDebug("VideoShareHandler: onVideoInError: errorId=", errorId);
        showError(null, UIController.getString(R.string.videosharehandler_cam_error));
    }

    private void showError(Throwable t, String message) {
        if (t != null) {
            t.printStackTrace();
        }
        callback.showError(message);
    }

    @Override
    public void onVideoInSurfaceReady(VideoInSurfaceView videoInSurfaceView) {
        if (outgoingPending) {
            try {
                // Cleared before the call, so a later surface-ready event cannot start a second
                // outgoing share, even if this one threw.
                outgoingPending = false;
                call.startOutgoing(peerAddress, videoInSurfaceView.getVideoIn());

            } catch (Throwable ex) {
                showError(ex, UIController.getString(R.string.videosharehandler_failed));
            }
        }
    }

    //	------------------ oblafen.android.VideoOutSurfaceListener --------------------------

    @Override
    public void onVideoOutSurfaceReady(VideoOutView videoOutSurfaceView) {
        Log.log("VideoShareHandler: onVideoOutSurfaceReady");
        // Accepting takes priority over resuming; if both flags are set, videoOutPending stays set
        // for the next surface-ready event.
        if (acceptPending) {
            try {
                acceptPending = false;
                call.acceptIncoming(videoOutSurfaceView.getVideoOut());

            } catch (Throwable ex) {
                showError(ex, UIController.getString(R.string.videosharehandler_failed));
            }
        } else if (videoOutPending) {
            try {
                videoOutPending = false;
                call.setVideoOut(videoOutSurfaceView.getVideoOut());

            } catch (Throwable ex) {
                showError(ex, UIController.getString(R.string.videosharehandler_failed));
            }
        }
        Log.log("VideoShareHandler: onVideoOutSurfaceReady: done");
    }

    @Override
    public void onVideoPlaybackReady() {
        Log.log("VideoShareHandler: onVideoPlaybackReady");
        // track playback state, incoming bar is hidden when playbackReady = true
        playbackReady = true;
        // Nothing here resets playbackReady, so once it is set the bar stays hidden for an active
        // incoming share.
        handler.post(new RefreshRunnable(this));
    }

    /**
     * Request refresh.
     */

    public void requestRefresh() {
        handler.post(new RefreshRunnable(this));
    }

    final void handleIncomingShare() {
        // Auto-accept needs the config value "1"; otherwise the user decides in a dialog.
        boolean autoAccept = OblafenController.getInstance().isConfigEqual(
                "RCS.AUTO_ACCEPT_TWO_WAY_VIDEO_SHARE", "1");
        Log.log("VideoShareHandler: onIncomingVideoShare: autoAccept=", autoAccept);
        if (autoAccept) {
            acceptIncomingShare();
        } else {
            showIncomingDialog();
        }
    }

    private void dismissIncomingDialog() {
        if (incomingDialog != null) {
            incomingDialog.dismiss();
            incomingDialog = null;
        }
    }

    private void showIncomingDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setMessage(String.format(activity
                .getString(R.string.incoming_video_share_text), remoteName));
        builder.setPositiveButton(activity
                .getString(R.string.incoming_video_share_accept), new AcceptClickListener(this));
        builder.setNegativeButton(activity.getString(R.string.incoming_video_share_decline),
                new DeclineClickListener(this));
        builder.setOnCancelListener(new CancelListener(this));

        // Kept so that refreshCallState can dismiss it once the incoming state leaves 1.
        incomingDialog = builder.create();
        incomingDialog.show();
    }

    final void acceptIncomingShare() {
        // The acceptance itself happens later, in onVideoOutSurfaceReady; the toast only announces
        // the added video, at the top center with a vertical offset of 50.
        prepareAcceptVideo();
        String string = UIController.getString(R.string.videosharehandler_added_video);
        String main = String.format(string, remoteName);
        Toast toast = Toast.makeText(activity, main, Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 50);
        toast.show();
    }

    final void declineIncomingShare() {
        try {
            // Rejection failures are printed and not rethrown.
            call.rejectIncoming();
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    final void onOutgoingRejected() {
        Log.log("VideoShareHandler: onOutgoingVideoShareRejected");
        // The null checks cover runs after onStop; visible camera views are detached from the UI
        // and hidden before the failure toast.
        if (videoInMiniView != null && videoInMiniView.getVisibility() == View.VISIBLE) {
            videoInMiniView.detachUIOnly();
            videoInMiniView.setVisibility(View.GONE);
        }
        if (videoInView != null && videoInView.getVisibility() == View.VISIBLE) {
            videoInView.detachUIOnly();
            videoInView.setVisibility(View.GONE);
        }

        String message = activity.getString(R.string.outgoing_video_share_failed);
        Toast toast = Toast.makeText(activity, message, Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 50);
        toast.show();
    }

    /**
     * Track the call phase and end reason from the share states.
     */
    @Override
    public void onVideoShareStateChanged(boolean isIncoming, int state) {
        int stateIn = call.getIncomingState();
        int stateOut = call.getOutgoingState();

        Log.log("VideoShareHandler: onVideoShareStateChanged: isIncoming=", isIncoming, ", stateIn=", stateIn, ", stateOut=", stateOut);

        if (!isIncoming) { // outgoing
            // An outgoing drop from 1 straight to 0 is taken as a rejection; a mode 2 layout falls
            // back to remote only (1) before the rejection runnable runs.
            if (lastOutgoingState == 1 && stateOut == 0) {
                Log.log("VideoShareHandler: onVideoShareStateChanged: outgoing video share has been rejected");
                if (displayMode == 2) {
                    displayMode = 1;
                }
                handler.post(new RejectedRunnable(this));
            }
        }
        // Set true by startVideoShare and cleared on any callback where outgoing is not pending.
        if (stateOut != 1) {
            // end of outgoing invitation
            outgoingInProgress = false;
        }

        if (isIncoming && stateIn == 1) { // incoming
            handler.post(new IncomingShareRunnable(this));
        }
        // start
        if (stateOut == 2 || stateIn == 2) {
            // Either side being active marks the call active, whatever phase it was in.
            callPhase = 2;
        }
        // end video share
        if (stateIn == 0) {
            // Both sides at 0 ends the call. If no reason is recorded yet, ending while starting
            // gives 1 and anything else gives 3; e.g. phase 2 going to both 0 yields endReason 3.
            if (stateOut == 0) {
                if (endReason == 0) {
                    if (callPhase == 1) {
                        endReason = 1;
                    } else {
                        endReason = 3;
                    }
                }
                callPhase = 3;
            } else if (isIncoming) {
                handler.post(new EndedRunnable(this));
                displayMode = 0;
            }
        }
        // Every callback ends with a refresh post, queued after any runnables posted above.
        handler.post(new RefreshRunnable(this));

        // Saved last so the next callback compares against this one.
        lastOutgoingState = stateOut;
        Log.log("VideoShareHandler: onVideoShareStateChanged: done");
    }

    final void onIncomingStopped() {
        // Remote video is hidden; if own camera sat in the mini view, it moves back to the main
        // view and keeps its orientation.
        videoOutView.setVisibility(View.GONE);
        // return to the normal one-way mode
        if (videoInMiniView.getVisibility() == View.VISIBLE) {
            OrientationListener camera = videoInMiniView.suspend();
            videoInMiniView.setVisibility(View.GONE);
            videoInView.resume(camera);
            miniViewContainer.setVisibility(View.GONE);
        }
        // The ended dialog is skipped when call.getEndReason(false) returns 4.
        if (call.getEndReason(false) != 4) {
            BeamDialog.showVideoShareEnded(activity, contact);
        }
    }

    /**
     * Post a call health refresh.
     *
     * @param health - 1: good
     */
    @Override
    public void onCallHealthChanged(int health) {
        // The parameter is not passed on; QualityRunnable rereads the health from the call.
        handler.post(new QualityRunnable(this));
    }

    /**
     * Show the quality icon while quality is bad; when good, show it briefly only if health has changed.
     */
    void updateCallHealth(boolean isCallHealthChanged) {
        boolean showQuality;
        // Good health sets the high icon: when health changed, the icon is shown and a hide is
        // posted 3000 ms later, otherwise it is hidden at once. Bad health sets the low icon and
        // shows it with no hide scheduled. E.g. health 1 with the changed flag true shows the icon
        // for 3 s.
        if (call.getCallHealth() == 1) {
            showQuality = true;
            if (qualityText != null) {
                qualityText.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.icon_quality_high, 0);
            }
            if (isCallHealthChanged) {
                if (qualityIcon != null) {
                    qualityIcon.setVisibility(View.VISIBLE);
                }
            } else if (qualityIcon != null) {
                qualityIcon.setVisibility(View.GONE);
                showQuality = false;
            }
        } else {
            showQuality = false;
            if (qualityIcon != null) {
                qualityIcon.setVisibility(View.VISIBLE);
            }
            if (qualityText != null) {
                qualityText.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.icon_quality_low, 0);
            }
        }
        if (showQuality && qualityIcon != null) {
            handler.postDelayed(new HideQualityRunnable(this), 3000);
        }
    }

    //
    //	--------------------- Recording scope ---------------
    //

    /**
     * Delegate to call service
     *
     * @param inCallName title
     */
    public boolean startRecording(String inCallName) {
        return call.startLocalRecording(inCallName);
    }

    /**
     * Delegate to call service
     */
    public void stopRecording() {
        call.stopLocalRecording();
    }

    /**
     * Delegate to call service
     */
    public boolean isRecording() {
        return call.isLocalRecording();
    }

    /**
     * Show remote recording status in audio action bar.
     *
     * @param isRecording recording status
     */

    @Override
    public void onRemoteIsRecording(boolean isRecording) {
        // The flag is ignored here; refreshCallState reads isRemoteRecording from the call.
        handler.post(new RefreshRunnable(this));
    }
}
