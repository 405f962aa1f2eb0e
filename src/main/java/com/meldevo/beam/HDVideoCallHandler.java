/*
 * Drives an HD video call with one peer through a camera preview view and a remote video view in
 * the current activity. It reacts to the video button, to the incoming video call broadcast and to
 * session callbacks. A click with no session starts an outgoing call, a ringing call is accepted,
 * and a video offer is accepted; each path sets callState and calls initVideo, which wires both
 * views and queues their show tasks on the UI thread. When a view reports its surface ready, a
 * task posted to ThreadManager picks createSession, acceptSession, acceptVideoOffer or
 * finalizeCreateSession by callState. The session field is shared by all of these and is cleared
 * by releaseVideo, on hang-up or when the session terminates.
 */
package com.meldevo.beam;

import static com.meldevo.utils.Log.log;
import static com.meldevo.utils.Log.logDebug;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.hardware.Camera;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.meldevo.beam.app.BeamApp;
import com.meldevo.media.CameraSwitcher;
import com.meldevo.portal.controllers.UIController;
import com.meldevo.portal.controllers.OblafenController;
import com.meldevo.portal.controllers.VoiceCallHandler;
import com.meldevo.utils.scheduling.ThreadManager;

import oblafen.OblafenException;
import oblafen.mmtel.CallAlreadyActiveException;
import oblafen.android.VideoInSurfaceListener;
import oblafen.android.VideoInSurfaceView;
import oblafen.android.VideoOutSurfaceListener;
import oblafen.android.VideoOutSurfaceView;
import oblafen.android.VideoOutView;
import oblafen.callsetup.OrientationListener;
import oblafen.callsetup.VideoOutput;
import oblafen.mmtel.MMtelSession;
import oblafen.mmtel.MMtelSessionListener;

class HDVideoCallHandler implements VideoInSurfaceListener, VideoOutSurfaceListener, MMtelSessionListener {

    /**
     * Set by each constructor call, so getInstance returns the most recently built handler, or
     * null before any has been built.
     */
    private static HDVideoCallHandler instance;
    /**
     * Both views are looked up in initVideo and stay null until it first runs, which is why
     * releaseVideo checks them for null.
     */
    VideoInSurfaceView miniVideoIn;
    VideoOutView videoOut;

    private final Context context;
    private boolean awaitingVideoOut;
    private MMtelSession session;
    private final String peerId;
    /**
     * Written by toggleCall, acceptCall and handleVideoOffer before initVideo runs.
     * SessionStartTask and OutSurfaceReadyTask read it on the ThreadManager to choose the session
     * step.
     */
    CallState callState;
    private final BroadcastReceiver incomingCallReceiver;
    /**
     * The view passed as videoButton; it contains video_btn, the video_layout container and the
     * video_out_area mini area that are looked up later.
     */
    final View rootView;

    /**
     * Registers three entry points: clicks on video_btn inside videoButton, the incoming video
     * call broadcast, and session callbacks from VoiceCallHandler. release undoes the last two.
     */
    HDVideoCallHandler(final Context context, final String peerId, final View videoButton) {
        log("HDVideoCallHandler: HDVideoCallHandler: "); //NON-NLS
        instance = this;
        this.context = context;
        session = null;
        callState = CallState.CREATE;
        incomingCallReceiver = new HDVideoCallReceiver(this);
        this.peerId = peerId;
        rootView = videoButton;

        videoButton.findViewById(R.id.video_btn).setOnClickListener(new VideoButtonClickListener(this));
        // Registered on the application context, so it keeps receiving broadcasts, independent of
        // any activity, until release unregisters it.
        this.context.getApplicationContext().registerReceiver(
                this.incomingCallReceiver,
                new IntentFilter("com.oblafen.service.mmtel.INCOMING_VIDEO_CALL"));
        VoiceCallHandler.getInstance().addSessionListener(this);
    }

    /**
     * Catches Throwable, so a second release, where unregisterReceiver throws for a receiver that
     * is no longer registered, only prints the trace.
     */
    public void release() {
        log("HDVideoCallHandler: release: "); //NON-NLS
        try {
            VoiceCallHandler.getInstance().removeSessionListener(this);
            context.getApplicationContext().unregisterReceiver(incomingCallReceiver);
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    public static HDVideoCallHandler getInstance() {
        return instance;
    }

    /**
     * Needs a current activity that holds videofs_video_out and videofs_mini_video_in. Both
     * listeners are set before the show tasks are queued, so the surface-ready callbacks reach
     * this handler.
     */
    private void initVideo() {
        log("HDVideoCallHandler: initVideo: "); //NON-NLS
        videoOut = (VideoOutView) UIController.getCurrentActivity().findViewById(R.id.videofs_video_out);
        videoOut.setListener(this);

        videoOut.setVideoGravity(VideoOutView.GRAVITY_FIT);
        if (videoOut instanceof VideoOutSurfaceView) {
            final VideoOutSurfaceView videoOutSurface = (VideoOutSurfaceView) videoOut;
            videoOutSurface.forceUsingBitmapFilter(true);
            videoOutSurface.scaleToFill(true);
        }
        // Show runs on the UI thread; the camera view's show is likewise posted to that view
        // below.
        UIController.getCurrentActivity().runOnUiThread(new InitVideoOutTask(this));

        miniVideoIn = (VideoInSurfaceView) UIController.getCurrentActivity().findViewById(R.id.videofs_mini_video_in);
        miniVideoIn.setEnableAutoScale();
        miniVideoIn.setListener(this);
        miniVideoIn.setAutoOrientation(BeamApp.getInstance(), true);
        // Set to true here before show; InitVideoInTask sets it back to false right after show.
        miniVideoIn.setDefaultCamera(true);

        miniVideoIn.post(new InitVideoInTask(this));

        awaitingVideoOut = true;

        adjustMiniAreaSize();
    }

    /**
     * Sizes the mini area to the preferred video aspect ratio, with video_portrait_mini_max_side
     * as its long side. With a cap of 120 and a preferred size of 640x480, a front camera
     * orientation of 1 gives 120x90, and any other value gives 90x120. Integer division truncates,
     * so a cap of 100 gives 75 for the short side.
     */
    private void adjustMiniAreaSize() {
        final RelativeLayout miniArea = (RelativeLayout) rootView.findViewById(R.id.video_out_area);
        int fcamOrientation;

        if (CameraSwitcher.hasFrontCamera(CameraSwitcher.CAPABILITY_VIDEO_STREAM)) {
            fcamOrientation = CameraSwitcher.getFrontCameraOrientation();
            if (fcamOrientation != 1 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD && Camera.getNumberOfCameras() > 1) {
                // the front camera orientation is used as reported
            }
        } else {
            // Without a video-capable front camera, 2 is used, which takes the second sizing
            // branch below.
            fcamOrientation = 2;
        }

        final int[] preferredVideoResolution = OblafenController.getPreferredVideoResolution(context);
        // Also passes the preferred size to the camera view, so this must run after initVideo has
        // assigned miniVideoIn.
        miniVideoIn.setPreferredVideoSize(preferredVideoResolution[0], preferredVideoResolution[1]);

        int[] miniDimens = new int[2];
        final int maxMiniSide = (int) context.getResources().getDimension(R.dimen.video_portrait_mini_max_side);
        if (fcamOrientation == 1) {
            miniDimens[0] = maxMiniSide;
            miniDimens[1] = (maxMiniSide * preferredVideoResolution[1]) / preferredVideoResolution[0];
        } else {
            miniDimens[0] = (maxMiniSide * preferredVideoResolution[1]) / preferredVideoResolution[0];
            miniDimens[1] = maxMiniSide;
        }

        final ViewGroup.LayoutParams layoutParams = miniArea.getLayoutParams();
        layoutParams.width = miniDimens[0];
        layoutParams.height = miniDimens[1];
        miniArea.setLayoutParams(layoutParams);

        logDebug("HDVideoCallHandler: handleFrontCamAndMiniAreaSize: maxMiniSize=",
                maxMiniSide, ", miniDimens=", miniDimens[0], "x", miniDimens[1]);
    }

    @Override
    public void onVideoInSurfaceReady(final VideoInSurfaceView view) {
        log("HDVideoCallHandler: onVideoInSurfaceReady: "); //NON-NLS
        ThreadManager.post(new SessionStartTask(this), 0);
    }

    @Override
    public void onVideoOutSurfaceReady(final VideoOutView view) {
        log("HDVideoCallHandler: onVideoOutSurfaceReady: "); //NON-NLS
        ThreadManager.post(new OutSurfaceReadyTask(this), 0);
    }

    /**
     * Starts the outgoing video session with the camera view's source. Remote video is attached
     * later, by finalizeCreateSession, once the session is active. SessionStartTask prints either
     * exception.
     */
    final void createSession() throws OblafenException, CallAlreadyActiveException {
        log("HDVideoCallHandler: onVideoInSurfaceReady: create session video call"); //NON-NLS
        final OrientationListener videoInSource = miniVideoIn.getVideoIn();
        final String localUserNumber = com.meldevo.portal.controllers.OblafenController.getInstance().getLocalUserUri();
        session = VoiceCallHandler.getInstance().createVideoSession(peerId, true, false, videoInSource, localUserNumber);
        VoiceCallHandler.getInstance().addSessionListener(this);
    }

    /**
     * Called both when the remote surface becomes ready and when the session turns active.
     * Whichever happens last finds all three conditions true and attaches the remote video, so the
     * order of the two events does not matter.
     */
    final void finalizeCreateSession() {
        if (videoOut.isSurfaceReady() && session != null && session.getState() == MMtelSession.STATE_ACTIVE) {
            log("HDVideoCallHandler: finalizeCreateSession: setVideoOut"); //NON-NLS
            awaitingVideoOut = false;
            final VideoOutput videoOutSource = videoOut.getVideoOut();
            session.setVideoOut(videoOutSource);
        }
    }

    /**
     * Accepts a ringing call, falling back to the foreground session if the field is null. Both
     * surface-ready tasks call this in ACCEPT state, so it can run once per surface.
     */
    final void acceptSession() throws OblafenException {
        log("HDVideoCallHandler: accept session video call");
        final OrientationListener videoInSource = miniVideoIn.getVideoIn();
        final VideoOutput videoOutSource = videoOut.getVideoOut();
        if (session == null)
            session = VoiceCallHandler.getInstance().getForegroundSession();
        session.acceptVideoOffer(videoInSource, videoOutSource, true);
    }

    /**
     * Accepts a video offer on an existing call through VoiceCallHandler rather than on the
     * session directly, with the same foreground-session fallback as acceptSession.
     */
    final void acceptVideoOffer() throws OblafenException {
        log("HDVideoCallHandler: accept video offer"); //NON-NLS
        final OrientationListener videoInSource = miniVideoIn.getVideoIn();
        final VideoOutput videoOutSource = videoOut.getVideoOut();
        if (session == null)
            session = VoiceCallHandler.getInstance().getForegroundSession();
        VoiceCallHandler.getInstance().acceptVideoOffer(session, videoInSource, videoOutSource);
    }

    @Override
    public void onVideoPlaybackReady() {
    }

    @Override
    public void onVideoInError(int i) {
        // nothing to do
    }

    @Override
    public void onCameraReady() {
        // nothing to do
    }

    /**
     * Runs on the incoming video call broadcast. It switches the button to its in-call look; only
     * when a ringing session exists does it register for that session's callbacks and set up
     * video. With no ringing session, callState becomes ACCEPT and nothing else starts.
     */
    public void acceptCall() {
        log("HDVideoCallHandler: acceptCall: "); //NON-NLS
        setVideoButtonState(false);
        callState = CallState.ACCEPT;
        session = VoiceCallHandler.getInstance().getRingingSession();
        if (session != null) {
            VoiceCallHandler.getInstance().addSessionListener(this);
            initVideo();
        }
    }

    /**
     * A click starts a call when no session is held and ends the call otherwise.
     */
    final void onButtonClick() {
        if (session == null) {
            toggleCall();
        } else {
            endCall();
        }
    }

    public void toggleCall() {
        log("HDVideoCallHandler: toggleCall: "); //NON-NLS
        // Does nothing while any call is in the foreground, so a click then has no effect.
        if (VoiceCallHandler.getInstance().getForegroundSession() == null) {
            setVideoButtonState(false);
            callState = CallState.CREATE;
            initVideo();
        }
    }

    /**
     * Hangs up by session id, then tears down the video views. Errors are printed rather than
     * thrown, so the click listener never sees them.
     */
    public void endCall() {
        try {
            log("HDVideoCallHandler: endCall: mMtelSession = ", session); //NON-NLS
            if (session != null) {
                VoiceCallHandler.getCallManager().hangUpCallWithId(session.getSessionId());
                session = null;
            }
            releaseVideo();
            setVideoButtonState(true);
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    /**
     * True shows the add-video icon and hides video_layout; false shows the remove-video icon and
     * reveals it. The change is posted to the button so it runs on the UI thread whatever thread
     * calls this.
     */
    private void setVideoButtonState(final boolean isVideoCall) {
        try {
            final ImageView videoButton = (ImageView) rootView.findViewById(R.id.video_btn);
            videoButton.post(new ToggleVideoButtonTask(this, isVideoCall, videoButton));
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    /**
     * Compares session ids, not object identity. It returns false when either session is null, so
     * callbacks that arrive after releaseVideo are ignored.
     */
    private boolean isCurrentSession(final MMtelSession session) {
        log("HDVideoCallHandler: isCurrentSession: session =", session); //NON-NLS
        return session != null && this.session != null && this.session.getSessionId().equals(session.getSessionId());
    }

    @Override
    public void onSessionStateChanged(final MMtelSession session, final int newState) {
        log("HDVideoCallHandler: onSessionStateChanged: session =", session, " newState =", newState); //NON-NLS
        if (isCurrentSession(session)) {
            if (newState == MMtelSession.STATE_TERMINATED) {
                // releaseVideo() clears the field, so keep the session for the speaker call
                final MMtelSession current = this.session;
                releaseVideo();
                current.setSpeaker(false);
            }
            // Attaches remote video if its surface is already ready, then turns the speaker on;
            // the terminated branch turns it off again.
            if (newState == MMtelSession.STATE_ACTIVE) {
                finalizeCreateSession();
                this.session.setSpeaker(true);
            }
        }
    }

    @Override
    public void onVideoOffered(MMtelSession mMtelSession, int i) {
        log("HDVideoCallHandler: onVideoOffered"); //NON-NLS
        handleVideoOffer();
    }

    private void handleVideoOffer() {
        log("HDVideoCallHandler: acceptVideoOffer"); //NON-NLS
        callState = CallState.ACCEPT_VIDEO_OFFER;
        initVideo();
    }

    @Override
    public void onVideoRemoved(MMtelSession mMtelSession, int i) {
        // nothing to do
    }

    @Override
    public void onVideoRejected(MMtelSession mMtelSession) {
        // nothing to do
    }

    @Override
    public void onVideoAccepted(MMtelSession mMtelSession) {
        log("HDVideoCallHandler: onVideoAccepted: "); //NON-NLS
    }

    @Override
    public void onCallHealthChanged(MMtelSession mMtelSession, int i) {
        // nothing to do
    }

    @Override
    public void onCallPropertiesChanged() {
        log("HDVideoCallHandler: onCallPropertiesChanged: "); //NON-NLS
    }


    /**
     * Clears session first, so later callbacks for the old session no longer pass
     * isCurrentSession. Each view is released inside its own try, so a failure in one still lets
     * the other be hidden, and hiding is queued on the UI thread.
     */
    private void releaseVideo() {
        log("HDVideoCallHandler: releaseVideo: "); //NON-NLS
        session = null;

        if (miniVideoIn != null) {
            try {
                miniVideoIn.detachUIOnly();
            } catch (Throwable t) {
                t.printStackTrace();
            }
            miniVideoIn.post(new HideVideoInTask(this));
        }

        if (videoOut != null) {
            try {
                videoOut.release();
            } catch (Throwable t) {
                t.printStackTrace();
            }
            UIController.getCurrentActivity().runOnUiThread(new HideVideoOutTask(this));
        }

        setVideoButtonState(true);
    }
}
