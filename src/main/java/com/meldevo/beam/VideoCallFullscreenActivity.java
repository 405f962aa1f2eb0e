/*
 * Runs the fullscreen screen of a video call. It reads intent extras that choose one start mode
 * (create a session, accept an incoming session, offer video, accept offered video, resume, or
 * unhold) and shows the camera preview and remote video views that mode needs. The session
 * operation itself waits until the surface callbacks report the needed surfaces ready. A set of
 * pending flags is the shared state: performInit and both surface callbacks test the flags in a
 * fixed order, and each action clears its flag once it has run. Session and telephony callbacks
 * mostly post task objects to the inherited handler, and refreshState recomputes which controls
 * are enabled. onStart registers listeners and starts the mode, onPause may hold or drop video,
 * and onStop releases the views and unregisters.
 */
package com.meldevo.beam;

import com.meldevo.utils.ViewUtils;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.meldevo.beam.app.BeamApp;
import com.meldevo.beam.views.BeamDialog;
import com.meldevo.beam.views.ThemeWrapper;
import com.meldevo.media.CameraSwitcher;
import com.meldevo.media.VideoInCameraImpl;
import com.meldevo.portal.android.OblafenActivity;
import com.meldevo.portal.controllers.Contact;
import com.meldevo.portal.controllers.ContactHelper;
import com.meldevo.portal.controllers.OblafenController;
import com.meldevo.portal.controllers.PortalErrorException;
import com.meldevo.portal.controllers.PortalPreferences;
import com.meldevo.portal.controllers.SoundEffectController;
import com.meldevo.portal.controllers.UIController;
import com.meldevo.portal.controllers.VoiceCallHandler;
import com.meldevo.utils.Log;

import oblafen.Uri;
import oblafen.android.VideoInSurfaceListener;
import oblafen.android.VideoInSurfaceView;
import oblafen.android.VideoOutSurfaceListener;
import oblafen.android.VideoOutView;
import oblafen.callsetup.OrientationListener;
import oblafen.callsetup.VideoOutput;
import oblafen.mmtel.CallAlreadyActiveException;
import oblafen.mmtel.MMtelSession;
import oblafen.mmtel.MMtelSessionListener;
import oblafen.telephony.TelephonyService;
import oblafen.telephony.TelephonyServiceListener;

/**
 * Listens to its own three video views, to the session and telephony services, and to clicks on
 * every control, so each of these events comes back into this one instance.
 */
public class VideoCallFullscreenActivity extends OblafenActivity implements VideoInSurfaceListener, VideoOutSurfaceListener, MMtelSessionListener, TelephonyServiceListener, View.OnClickListener {
    /**
     * Start-mode flags come from intent extras. performInit tests them in a fixed priority order,
     * and the surface callbacks clear a flag only after its action has actually been sent to the
     * session.
     */
    private boolean acceptSession;
    private boolean acceptSessionTwoWay;
    private boolean acceptTwoWay;
    /**
     * Set to true by the constructor. removeVideo and a terminated session clear it, after which
     * onPause no longer holds, hangs up or removes video.
     */
    boolean autoHoldOnPause;
    private Button chatButton;
    private TextView chatText;
    Contact contact;
    boolean createSession;
    private boolean createTwoWay;
    String endedMessage;
    private Button endButton;
    /**
     * When true, removeVideo hands a result back through finishWithResult and does not open the
     * dialer screen.
     */
    boolean isForResult;
    boolean isNativeIntegration;
    private ImageView avatarWaiting;
    private TextView waitingText;
    private View removeMyVideoButton;
    /**
     * Set after createVideoSession succeeds and cleared when the session reaches STATE_ACTIVE. If
     * termination arrives while it is still set, the terminated task is posted with a 500 ms delay
     * instead of at once.
     */
    boolean sessionJustCreated;
    boolean terminateBackgroundCall;
    private TextView remoteHoldText;
    private View shutterBackground;
    /**
     * Mirrors the last isVisible argument given to refreshPendingViews. onSessionStateChanged
     * reads it to decide whether to post the audio route task.
     */
    boolean isVisibleState;
    private Button speakerButton;
    private TextView speakerText;
    private Button switchCamButton;
    private TextView switchCamText;
    MMtelSession session;
    private boolean offerVideo;
    private boolean offerTwoWay;
    private boolean resumeVideo;
    private boolean openingChat;
    private boolean moveTaskToBackOnFinish;
    /**
     * Set by onCameraReady and cleared by every accepted switchCamera call. refreshState uses it
     * to enable the switch-camera controls, so toggles cannot stack before the camera reports
     * ready again.
     */
    private boolean cameraReady;
    /**
     * Set by onVideoPlaybackReady. refreshState enables the chat controls only once it is true.
     */
    private boolean videoPlaybackReady;
    private boolean pendingAcceptVideo;
    private boolean pendingAddLocalVideo;
    private boolean pendingUnhold;
    /**
     * Holds -1 when the extra is absent. The offer, accept and resume paths treat the value 1 as
     * two-way, while the create path first passes it through mapVideoType.
     */
    private int videoType;
    private boolean videoOnly;
    /**
     * Dialog for a second incoming call and that call's id. dismissSecondaryDialog clears both,
     * and the id lets onSessionStateChanged close the dialog when that other session changes
     * state.
     */
    private AlertDialog secondaryCallDialog;
    private String secondarySessionId;
    private String remoteUri;
    private ImageButton addVideoButton;
    private View overlayView;
    private View overlayCover;
    private View avatarArea;
    /**
     * Stays null until showEndedState first runs. Because it is then non-null, later calls to
     * showEndedState do nothing, so the ended layout and its delayed task happen at most once.
     */
    private VideoCallFinishTask hideControlsTask;
    VideoOutView videoOutView;
    VideoInSurfaceView videoInMiniView;
    VideoInSurfaceView videoInView;
    /**
     * Set by initCreateSession. finalizeCreateSession clears it once the remote surface is ready
     * and the session is STATE_ACTIVE, and only then attaches the remote video output.
     */
    private boolean videoOutPending;

    public VideoCallFullscreenActivity() {
        this.autoHoldOnPause = true;
        this.endedMessage = "";
    }

    /**
     * Copies every extra of the given intent onto a new intent aimed at this activity. NO_HISTORY
     * keeps the screen out of the back stack once the user leaves it, CLEAR_TOP removes activities
     * above an existing instance, and NO_ANIMATION suppresses the transition.
     */
    public static void showFromIntent(Activity activity, Intent intent) {
        Log.d(new Object[]{"VideoCallFullscreenActivity: showFromIntent"});
        Intent fullscreenIntent = new Intent(activity, VideoCallFullscreenActivity.class);
        fullscreenIntent.putExtras(intent);
        fullscreenIntent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        fullscreenIntent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        fullscreenIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        activity.startActivity(fullscreenIntent);
    }

    @Override
    public int getDefaultMode() {
        return 1;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Log.d(new Object[]{"VideoCallFullscreenActivity: onCreate"});
        super.onCreate(savedInstanceState);
        setContentView(R.layout.video_call_fullscreen);
        this.endedMessage = getString(R.string.video_call_fullscreen_ended);
        Intent intent = getIntent();
        this.remoteUri = intent.getStringExtra("EXTRA_REMOTE_URI");
        this.videoType = intent.getIntExtra("EXTRA_VIDEO_TYPE", -1);
        this.pendingAcceptVideo = intent.getBooleanExtra("EXTRA_ACCEPT_VIDEO", false);
        this.offerVideo = intent.getBooleanExtra("EXTRA_OFFER_VIDEO", false);
        this.createSession = intent.getBooleanExtra("EXTRA_CREATE_SESSION", false);
        this.isForResult = intent.getBooleanExtra("EXTRA_IS_FOR_RESULT", false);
        this.acceptSession = intent.getBooleanExtra("EXTRA_ACCEPT_SESSION", false);
        this.resumeVideo = intent.getBooleanExtra("EXTRA_RESUME_VIDEO", false);
        this.pendingUnhold = intent.getBooleanExtra("EXTRA_UNHOLD_SESSION", false);
        this.videoOnly = intent.getBooleanExtra("EXTRA_VIDEO_ONLY", false);
        this.moveTaskToBackOnFinish = intent.getBooleanExtra("EXTRA_MOVE_TASK_TO_BACK", false);
        this.isNativeIntegration = intent.getBooleanExtra("EXTRA_IS_NATIVE_INTEGRATION", false);
        this.terminateBackgroundCall = intent.getBooleanExtra("EXTRA_TERMINATE_BACKGROUND_CALL", false);
        this.contact = ContactHelper.getContactByAndroidUri(getContentResolver(), new Uri(this.remoteUri));
        this.overlayView = findViewById(R.id.videofs_mini_video_overlay);
        this.overlayCover = findViewById(R.id.videofs_mini_video_overlay_cover);
        this.avatarArea = findViewById(R.id.videofs_avatar_area);
        this.avatarWaiting = (ImageView) findViewById(R.id.videofs_avatar_waiting);
        this.waitingText = (TextView) findViewById(R.id.videofs_text_waiting);
        this.videoInView = (VideoInSurfaceView) findViewById(R.id.videofs_video_in);
        this.videoInView.setListener(this);
        this.videoInMiniView = (VideoInSurfaceView) findViewById(R.id.videofs_mini_video_in);
        this.videoInMiniView.setListener(this);
        this.videoOutView = (VideoOutView) findViewById(R.id.videofs_video_out);
        // When PortalPreferences has no instance, the HD preference counts as false. When it is
        // true, both camera views ask for 352x288 frames.
        boolean sendHdVideo = PortalPreferences.getInstance() != null ? PortalPreferences.getInstance().getBoolean("SEND_HD_VIDEO_REZ") : false;
        if (sendHdVideo) {
            this.videoInView.setPreferredVideoSize(352, 288);
            this.videoInMiniView.setPreferredVideoSize(352, 288);
        }
        this.videoOutView.setListener(this);
        // GRAVITY_FIT is applied to the remote video view before any output is shown in it.
        this.videoOutView.setVideoGravity(VideoOutView.GRAVITY_FIT);
        this.speakerButton = (Button) findViewById(R.id.videofs_speaker_button);
        this.speakerButton.setOnClickListener(this);
        this.speakerText = (TextView) findViewById(R.id.videofs_speaker_text);
        this.endButton = (Button) findViewById(R.id.videofs_end_button);
        this.endButton.setOnClickListener(this);
        this.addVideoButton = (ImageButton) findViewById(R.id.videofs_add_video_button);
        this.addVideoButton.setOnClickListener(this);
        this.removeMyVideoButton = findViewById(R.id.videofs_remove_my_video_button);
        this.removeMyVideoButton.setOnClickListener(this);
        findViewById(R.id.videofs_switch_call_button).setOnClickListener(this);
        findViewById(R.id.videofs_remove_video_button).setOnClickListener(this);
        this.chatButton = (Button) findViewById(R.id.videofs_chat_button);
        this.chatButton.setOnClickListener(this);
        this.chatText = (TextView) findViewById(R.id.videofs_chat_text);
        this.remoteHoldText = (TextView) findViewById(R.id.videofs_remote_hold_text);
        this.shutterBackground = findViewById(R.id.shutter_bg_image);
        // With chat disabled in the config, the chat area and its separator are removed from the
        // layout (GONE), not just hidden.
        if (!BeamApp.getConfig().chatEnabled) {
            findViewById(R.id.videofs_chat_area).setVisibility(View.GONE);
            findViewById(R.id.videofs_chat_seperator).setVisibility(View.GONE);
        }
    }

    /**
     * The drawables are cleared and the text centred, so the button shows
     * the label alone.
     */
    private void setEndButtonLabel(String text) {
        this.endButton.setText(text);
        this.endButton.setGravity(Gravity.CENTER);
        this.endButton.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
    }

    @Override
    public void finish() {
        super.finish();
        if (this.moveTaskToBackOnFinish) {
            moveTaskToBack(true);
        }
    }

    @Override
    public void onStart() {
        Log.d(new Object[]{"VideoCallFullscreenActivity: onStart"});
        super.onStart();
        OblafenController.getInstance().getListener().addListener(this);
        VoiceCallHandler.getInstance().addSessionListener((MMtelSessionListener) this);
        this.videoInView = (VideoInSurfaceView) findViewById(R.id.videofs_video_in);
        this.videoInView.setListener(this);
        this.videoInMiniView = (VideoInSurfaceView) findViewById(R.id.videofs_mini_video_in);
        this.videoInMiniView.setListener(this);
        this.videoOutView = (VideoOutView) findViewById(R.id.videofs_video_out);
        this.videoOutView.setListener(this);
        performInit();
        Log.d(new Object[]{"VideoCallFullscreenActivity: onStart: done"});
    }

    /**
     * Only the first true flag in this order is acted on: accept session, create, offer, accept
     * video, resume, unhold. When none is set, an error message is posted. refreshState runs in
     * every case so the controls match the session state.
     */
    private void performInit() {
        Log.d("VideoCallFullscreen: performInit: videoType=", Integer.valueOf(this.videoType));
        if (this.acceptSession) {
            initAcceptSession();
        } else if (this.createSession) {
            initCreateSession();
        } else if (this.offerVideo) {
            initOfferVideo();
        } else if (this.pendingAcceptVideo) {
            initAcceptVideo();
        } else if (this.resumeVideo) {
            initResumeSession();
        } else if (this.pendingUnhold) {
            initUnholdSession();
        } else {
            UIController.postMessage(this, getString(R.string.dialog_error), getString(R.string.video_call_fullscreen_invalid_state), true);
        }
        refreshState();
    }

    /**
     * Fades from 0 to 1 over 400 ms and slides up from 100 px below over 600 ms, both
     * decelerating. The start offset of 400 ms means the motion runs from 400 ms to 1000 ms after
     * start.
     */
    private static AnimationSet createSlideInAnimation() {
        AnimationSet set = new AnimationSet(true);
        Animation alpha = new AlphaAnimation(0.0f, 1.0f);
        alpha.setDuration(400);
        alpha.setInterpolator(new DecelerateInterpolator());
        set.addAnimation(alpha);
        Animation translate = new TranslateAnimation(0.0f, 0.0f, 100.0f, 0.0f);
        translate.setDuration(600);
        translate.setInterpolator(new DecelerateInterpolator());
        set.addAnimation(translate);
        set.setStartOffset(400);
        return set;
    }

    /**
     * Fades in while scaling from 10% to full size about the view's own centre (RELATIVE_TO_SELF
     * at 0.5, 0.5). Both last 400 ms after a 400 ms start offset.
     */
    public static AnimationSet createZoomAnimation() {
        AnimationSet set = new AnimationSet(true);
        Animation alpha = new AlphaAnimation(0.0f, 1.0f);
        alpha.setDuration(400);
        alpha.setInterpolator(new DecelerateInterpolator());
        set.addAnimation(alpha);
        Animation scale = new ScaleAnimation(0.1f, 1.0f, 0.1f, 1.0f, 1, 0.5f, 1, 0.5f);
        scale.setDuration(400);
        scale.setInterpolator(new DecelerateInterpolator());
        set.addAnimation(scale);
        set.setStartOffset(400);
        return set;
    }

    /**
     * Prepares the views only. The offer itself is sent by offerVideoSession once the needed
     * surfaces report ready. Two-way puts the camera in the mini view and the remote video in the
     * out view. One-way fills the main view with the camera and shows no remote video.
     */
    private void initOfferVideo() {
        Log.d(new Object[]{"VideoCallFullscreenActivity: initOfferVideo"});
        this.session = VoiceCallHandler.getInstance().findSessionByRemoteUri(this.remoteUri);
        if (this.session == null) {
            UIController.postMessage(this, getString(R.string.dialog_error), getString(R.string.video_call_fullscreen_no_session), true);
        } else {
            this.offerTwoWay = this.videoType == 1;
            Log.d("VideoCallFullscreen: initOfferVideo: two-way: ", Boolean.valueOf(this.offerTwoWay));
            OrientationListener videoCamera = OblafenController.getInstance().getVideoInCamera();
            if (this.offerTwoWay) {
                this.videoInMiniView.show(videoCamera);
                VideoOutput videoOutAdapter = OblafenController.getInstance().createVideoOutCamera(false);
                this.videoOutView.show(videoOutAdapter);
                updateVideoViews(true, true);
                refreshPendingViews(true, false);
            } else {
                this.videoInView.show(videoCamera);
                updateVideoViews(false, true);
                refreshPendingViews(false, false);
            }
        }
    }

    /**
     * Goes ahead only while the session has a received offer waiting
     * (STATE_ACTIVE_OFFER_RECEIVED); in any other state the remote-cancel error is posted. The
     * acceptance itself is made later by acceptVideo from the surface callbacks.
     */
    private void initAcceptVideo() {
        OrientationListener videoIn;
        Log.d("VideoCallFullscreen: initAcceptVideo: videoType=", Integer.valueOf(this.videoType));
        this.session = VoiceCallHandler.getInstance().findSessionByRemoteUri(this.remoteUri);
        VideoOutput videoOutAdapter;
        if (this.session == null) {
            Log.d(new Object[]{"VideoCallFullscreen: initAcceptVideo: no session found!"});
            finish();
            return;
        }
        int sessionState = this.session.getState();
        Log.d("VideoCallFullscreen: initAcceptVideo: state=", Integer.valueOf(sessionState));
        if (sessionState == MMtelSession.STATE_ACTIVE_OFFER_RECEIVED) {
            this.acceptTwoWay = this.videoType == 1;
            if (this.acceptTwoWay) {
                videoOutAdapter = OblafenController.getInstance().createVideoOutCamera(false);
                // When the camera already fills the main view, its source is suspended there and
                // resumed in the mini view, so the same camera feed moves rather than a second one
                // being opened.
                if (this.videoInView.getVisibility() == View.VISIBLE) {
                    this.videoOutView.show(videoOutAdapter);
                    videoIn = this.videoInView.suspend();
                    this.videoInView.setVisibility(View.GONE);
                    this.videoInMiniView.resume(videoIn);
                } else {
                    this.videoOutView.show(videoOutAdapter);
                    videoIn = OblafenController.getInstance().getVideoInCamera();
                    this.videoInMiniView.show(videoIn);
                }
                updateVideoViews(true, false);
            } else {
                videoOutAdapter = OblafenController.getInstance().createVideoOutCamera(false);
                this.videoOutView.show(videoOutAdapter);
                updateVideoViews(false, false);
            }
            refreshPendingViews(false, false);
            // The shutter background and the connecting text stay up during acceptance, until
            // other code changes the layout.
            this.shutterBackground.setVisibility(View.VISIBLE);
            showTerminateMessage(getString(R.string.video_call_fullscreen_connecting));
            return;
        }
        UIController.postMessage(this, getString(R.string.dialog_error), getString(R.string.video_call_fullscreen_remote_cancel), true);
    }

    /**
     * Works out the video direction. While an offer is still outgoing (STATE_ACTIVE_OFFER_SENT),
     * videoType 1 gives send-receive and any other value gives send-only. Otherwise the session's
     * current media type is used. Existing sources are resumed, not created. No surface callback
     * checks resumeVideo, so this mode finishes here; for other media types only the codec icon is
     * updated.
     */
    private void initResumeSession() {
        int videoMedia;
        Log.d(new Object[]{"VideoCallFullscreen: initResumeSession"});
        this.session = VoiceCallHandler.getInstance().findSessionByRemoteUri(this.remoteUri);
        if (this.session == null) {
            UIController.postMessage(this, getString(R.string.dialog_error), getString(R.string.video_call_fullscreen_no_session), true);
            return;
        }
        VideoOutput videoOutAdapter;
        VideoInCameraImpl videoIn;
        if (this.session.getState() == MMtelSession.STATE_ACTIVE_OFFER_SENT) {
            if (this.videoType == 1) {
                refreshPendingViews(true, false);
                videoMedia = MMtelSession.MEDIA_SEND_RECEIVE;
            } else {
                videoMedia = MMtelSession.MEDIA_SEND_ONLY;
            }
        } else {
            videoMedia = this.session.getVideoMediaType();
        }
        Log.d("VideoCallFullscreen: initResumeSession: videoMedia=", Integer.valueOf(videoMedia));
        if (videoMedia == MMtelSession.MEDIA_SEND_ONLY) {
            videoIn = VideoInCameraImpl.getCurrentInstance();
            this.videoInView.resume(videoIn);
            updateVideoViews(false, true);
        } else if (videoMedia == MMtelSession.MEDIA_RECEIVE_ONLY) {
            videoOutAdapter = OblafenController.getInstance().getVideoOutCamera(false);
            this.videoOutView.resume(videoOutAdapter);
            updateVideoViews(false, false);
        } else if (videoMedia == MMtelSession.MEDIA_SEND_RECEIVE) {
            videoOutAdapter = OblafenController.getInstance().getVideoOutCamera(false);
            this.videoOutView.resume(videoOutAdapter);
            videoIn = VideoInCameraImpl.getCurrentInstance();
            this.videoInMiniView.resume(videoIn);
            updateVideoViews(true, true);
        }
        updateCodecIcon();
    }

    /**
     * Example: videoType 1 maps to 3, and createTwoWay is true only when that mapped value equals
     * MEDIA_SEND_RECEIVE. The session is created by createVideoSession once the camera surface is
     * ready. videoOutPending makes finalizeCreateSession attach the remote view after the session
     * becomes active.
     */
    private void initCreateSession() {
        Log.d(new Object[]{"VideoCallFullscreen: initCreateSession"});
        int videoMedia = mapVideoType(this.videoType);
        this.videoOutPending = true;
        this.createTwoWay = videoMedia == MMtelSession.MEDIA_SEND_RECEIVE;
        OrientationListener videoCamera = OblafenController.getInstance().getVideoInCamera();
        if (this.createTwoWay) {
            this.videoInMiniView.show(videoCamera);
            VideoOutput videoOutAdapter = OblafenController.getInstance().createVideoOutCamera(false);
            this.videoOutView.show(videoOutAdapter);
            refreshPendingViews(true, false);
        } else {
            this.videoInView.show(videoCamera);
        }
        updateVideoViews(this.createTwoWay, true);
    }

    /**
     * Needs an existing session. pendingAddLocalVideo makes onVideoInSurfaceReady call
     * offerLocalVideo, which goes ahead only when both the mini view and the out view surfaces are
     * ready. onVideoOutSurfaceReady does not check this flag.
     */
    private void initAddLocalVideo() {
        Log.d(new Object[]{"VideoCallFullscreenActivity: initAddLocalVideo"});
        if (this.session == null) {
            Log.d(new Object[]{"VideoCallFullscreenActivity: initAcceptSession: no active session"});
            UIController.postMessage(this, getString(R.string.dialog_error), getString(R.string.video_call_fullscreen_terminated), true);
            return;
        }
        this.pendingAddLocalVideo = true;
        OrientationListener videoCamera = OblafenController.getInstance().getVideoInCamera();
        this.videoInMiniView.show(videoCamera);
        updateVideoViews(true, true);
    }

    /**
     * Takes the session that is currently ringing. It is treated as two-way exactly when its media
     * type is send-receive, and that choice is fixed in acceptSessionTwoWay for
     * acceptSessionVideo.
     */
    private void initAcceptSession() {
        Log.d(new Object[]{"VideoCallFullscreenActivity: initAcceptSession"});
        this.session = VoiceCallHandler.getInstance().getRingingSession();
        if (this.session == null) {
            Log.d(new Object[]{"VideoCallFullscreenActivity: initAcceptSession: no active session"});
            UIController.postMessage(this, getString(R.string.dialog_error), getString(R.string.video_call_fullscreen_terminated), true);
            return;
        }
        this.acceptSessionTwoWay = this.session.getVideoMediaType() == MMtelSession.MEDIA_SEND_RECEIVE;
        VideoOutput videoOutCamera = OblafenController.getInstance().createVideoOutCamera(false);
        if (this.acceptSessionTwoWay) {
            OrientationListener videoCamera = OblafenController.getInstance().getVideoInCamera();
            this.videoInMiniView.show(videoCamera);
            this.videoOutView.show(videoOutCamera);
        } else {
            this.videoOutView.show(videoOutCamera);
        }
        updateVideoViews(this.acceptSessionTwoWay, false);
    }

    /**
     * Makes the views match the session's media type, then resumes it. Any path that shows or
     * moves a surface sets waitForCallbacks and leaves pendingUnhold set, so the surface callbacks
     * finish the job through unholdSession. Example: send-receive with the mini and out views
     * already visible sets nothing, so the unhold happens at once. switchCall also calls this
     * after adopting a background video call.
     */
    final void initUnholdSession() {
        Log.d(new Object[]{"VideoCallFullscreenActivity: initUnholdSession"});
        this.session = VoiceCallHandler.getInstance().findSessionByRemoteUri(this.remoteUri);
        if (this.session == null) {
            Log.d(new Object[]{"VideoCallFullscreenActivity: initAcceptSession: no active session"});
            UIController.postMessage(this, getString(R.string.dialog_error), getString(R.string.video_call_fullscreen_terminated), true);
            return;
        }
        int videoMediaType = this.session.getVideoMediaType();
        Log.d("VideoCallFullscreenActivity: initUnholdSession: videoMediaType=", Integer.valueOf(videoMediaType));
        this.pendingUnhold = true;
        // Set when a surface was (re)shown, so the unhold waits for its surface callbacks
        boolean waitForCallbacks = false;
        OrientationListener camera;
        VideoOutput videoOut;
        if (videoMediaType == MMtelSession.MEDIA_SEND_RECEIVE) {
            if (this.videoInMiniView.getVisibility() != View.VISIBLE) {
                if (this.videoInView.getVisibility() == View.VISIBLE) {
                    // The camera feed is moved from the main view to the mini view rather than
                    // reopened, just as in initAcceptVideo.
                    OrientationListener videoIn = this.videoInView.suspend();
                    this.videoInView.setVisibility(View.GONE);
                    this.videoInMiniView.resume(videoIn);
                    waitForCallbacks = true;
                } else {
                    camera = OblafenController.getInstance().getVideoInCamera();
                    this.videoInMiniView.show(camera);
                    waitForCallbacks = true;
                }
            }
            if (this.videoOutView.getVisibility() != View.VISIBLE) {
                videoOut = OblafenController.getInstance().createVideoOutCamera(false);
                this.videoOutView.show(videoOut);
                waitForCallbacks = true;
            }
        } else if (videoMediaType == MMtelSession.MEDIA_SEND_ONLY) {
            if (this.videoInView.getVisibility() != View.VISIBLE) {
                if (this.videoInMiniView.getVisibility() == View.VISIBLE) {
                    camera = this.videoInMiniView.suspend();
                    this.videoInMiniView.setVisibility(View.GONE);
                    this.videoInView.resume(camera);
                    waitForCallbacks = true;
                } else {
                    camera = OblafenController.getInstance().getVideoInCamera();
                    this.videoInView.show(camera);
                    waitForCallbacks = true;
                }
            }
            // Send-only has no incoming stream, so a visible remote view is hidden.
            if (this.videoOutView.getVisibility() == View.VISIBLE) {
                this.videoOutView.setVisibility(View.GONE);
            }
        } else {
            // Any other media type is treated as receive-only: both camera views are hidden and
            // only the remote view is shown.
            if (this.videoInMiniView.getVisibility() == View.VISIBLE) {
                this.videoInMiniView.setVisibility(View.GONE);
            }
            if (this.videoInView.getVisibility() == View.VISIBLE) {
                this.videoInView.setVisibility(View.GONE);
            }
            if (this.videoOutView.getVisibility() != View.VISIBLE) {
                waitForCallbacks = true;
                videoOut = OblafenController.getInstance().createVideoOutCamera(false);
                this.videoOutView.show(videoOut);
            }
        }
        Log.d("VideoCallFullscreenActivity: initUnholdSession: waitForCallbacks=", Boolean.valueOf(waitForCallbacks));
        if (!waitForCallbacks) {
            unholdSession();
        }
        updateVideoViews(videoMediaType == MMtelSession.MEDIA_SEND_RECEIVE, videoMediaType == MMtelSession.MEDIA_SEND_ONLY);
    }

    /**
     * Reads the session's call health. A health value of 1 shows the high-quality icon; the area
     * is shown only when displayIssue is true, and a task is posted to hide it 3000 ms later. Any
     * other value shows the low-quality icon and leaves the area visible, with nothing scheduled
     * to hide it.
     */
    void updateNetworkIssue(boolean displayIssue) {
        if (this.session != null) {
            boolean hideLater;
            int health = this.session.getCallHealth();
            View networkIssueArea = findViewById(R.id.videofs_network_issue_area);
            TextView networkIssueText = (TextView) findViewById(R.id.videofs_network_issue_text);
            if (health == 1) {
                networkIssueText.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.icon_quality_high, 0);
                if (displayIssue) {
                    networkIssueArea.setVisibility(View.VISIBLE);
                    hideLater = true;
                } else {
                    networkIssueArea.setVisibility(View.GONE);
                    hideLater = false;
                }
            } else {
                networkIssueArea.setVisibility(View.VISIBLE);
                networkIssueText.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.icon_quality_low, 0);
                hideLater = false;
            }
            if (hideLater) {
                this.handler.postDelayed(new NetworkIssueHideTask(this), 3000);
            }
        }
    }

    /**
     * Picks one of three layouts. With remote video, the mini overlay is shown uncovered and the
     * avatar is removed. With local video only, the overlay is hidden and the avatar area and
     * labels are shown. With neither, the overlay is shown but covered.
     */
    void updateVideoViews(boolean showRemote, boolean showLocal) {
        if (showRemote) {
            this.overlayView.setVisibility(View.VISIBLE);
            this.overlayCover.setVisibility(View.INVISIBLE);
            this.avatarArea.setVisibility(View.GONE);
        } else if (showLocal) {
            this.overlayView.setVisibility(View.INVISIBLE);
            this.overlayCover.setVisibility(View.INVISIBLE);
            this.avatarArea.setVisibility(View.VISIBLE);
            updateRemoteLabels(showLocal);
        } else {
            this.overlayView.setVisibility(View.VISIBLE);
            this.overlayCover.setVisibility(View.VISIBLE);
            this.avatarArea.setVisibility(View.GONE);
        }
        // Switching camera is offered only when some video is shown and
        // CameraSwitcher.hasFrontCamera(CameraSwitcher.CAPABILITY_VIDEO_STREAM) is true.
        if ((showRemote || showLocal) && CameraSwitcher.hasFrontCamera(CameraSwitcher.CAPABILITY_VIDEO_STREAM)) {
            findViewById(R.id.videofs_switch_cam_area).setVisibility(View.VISIBLE);
            findViewById(R.id.videofs_switch_cam_line).setVisibility(View.VISIBLE);
            this.switchCamButton = (Button) findViewById(R.id.videofs_switch_cam_button);
            this.switchCamButton.setOnClickListener(this);
            this.switchCamText = (TextView) findViewById(R.id.videofs_switch_cam_text);
        } else {
            findViewById(R.id.videofs_switch_cam_area).setVisibility(View.GONE);
            findViewById(R.id.videofs_switch_cam_line).setVisibility(View.GONE);
        }
        if (this.session != null) {
            this.speakerButton.setSelected(this.session.isSpeakerOn());
            updateNetworkIssue(false);
        }
    }

    /**
     * Reads the speaker state from the session and flips it, so the button reflects the session
     * rather than the button's own earlier state. session must be non-null.
     */
    private void toggleSpeaker() {
        boolean speakerOn = true;
        if (this.session.isSpeakerOn()) {
            speakerOn = false;
        }
        this.session.setSpeaker(speakerOn);
        this.speakerButton.setSelected(speakerOn);
    }

    /**
     * Translates the intent's video type: 1 gives 3, 2 gives 2, 3 gives 1, and any other value is
     * logged and gives -1.
     */
    public static int mapVideoType(int videoType) {
        switch (videoType) {
            case 1:
                return 3;
            case 2:
                return 2;
            case 3:
                return 1;
            default:
                Log.d("VideoCallFullscreen: unknown video type: ", Integer.valueOf(videoType));
                return -1;
        }
    }

    final void updateSwitchCallVisibility() {
        if (VoiceCallHandler.getInstance().hasBackgroundSession()) {
            findViewById(R.id.videofs_switch_call_area).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.videofs_switch_call_area).setVisibility(View.GONE);
        }
    }

    /**
     * contact must be non-null, because its displayName is shown under the label.
     */
    private void updateRemoteLabels(boolean isSending2Way) {
        TextView sendingToLabel = (TextView) findViewById(R.id.videofs_session_description);
        if (isSending2Way) {
            sendingToLabel.setText(getString(R.string.video_call_fullscreen_sending_to));
        } else {
            sendingToLabel.setText(getString(R.string.video_call_fullscreen_sending_from));
        }
        ((TextView) findViewById(R.id.contact_row_name)).setText(this.contact.displayName);
    }

    /**
     * The icon is shown only when the session's codec string from getVideoCodec(false) equals
     * "H264/90000" exactly. INVISIBLE keeps the icon's space in the layout. With no session
     * nothing changes.
     */
    final void updateCodecIcon() {
        if (this.session != null) {
            if ("H264/90000".equals(this.session.getVideoCodec(false))) {
                findViewById(R.id.videofs_codec_icon).setVisibility(View.VISIBLE);
            } else {
                findViewById(R.id.videofs_codec_icon).setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * True when the call is on hold locally, on hold remotely, or has its video on hold. Any
     * exception is logged and the result stays false, as it does with no session.
     * refreshPendingViews uses it to hide the waiting avatar and text.
     */
    private boolean hasActiveVideoState() {
        boolean hasVideoState = false;
        try {
            if (this.session != null) {
                boolean isLocalHeld = VoiceCallHandler.getInstance().isOnHold(this.session);
                boolean isRemoteHeld = this.session.isRemoteOnHold();
                boolean isVideoOnHold = VoiceCallHandler.getCallManager().isVideoOnHold(this.session.getSessionId(), true);
                if (isLocalHeld || isRemoteHeld || isVideoOnHold) {
                    hasVideoState = true;
                }
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }
        return hasVideoState;
    }

    /**
     * When showing the waiting state, an animation starts only on a view that is not already
     * visible, so repeated calls do not restart it. The avatar falls back to the default image
     * when the contact has none, and any hold hides the avatar and text again. When hiding, all
     * waiting views go away and the terminate message text is reset while it stays hidden.
     * Synchronized like refreshState and the surface callbacks.
     */
    final synchronized void refreshPendingViews(boolean isVisible, boolean videoPending) {
        Log.d("VideoCallFullScreenActivity: refreshPendingViews: isVisible=", Boolean.valueOf(isVisible));
        if (isVisible) {
            findViewById(R.id.videofs_text_terminate_msg).setVisibility(View.GONE);
            if (videoPending) {
                this.waitingText.setText(getString(R.string.video_call_fullscreen_connecting));
            } else {
                this.waitingText.setText(String.format(getString(R.string.video_call_fullscreen_waiting_to_accept), new Object[]{this.contact.displayName}));
            }
            if (this.waitingText.getVisibility() != View.VISIBLE) {
                this.waitingText.startAnimation(createSlideInAnimation());
            }
            this.shutterBackground.setVisibility(View.VISIBLE);
            Bitmap avatar = UIController.getContactRecordAvatar(this.contact, 2);
            if (avatar == null) {
                this.avatarWaiting.setImageResource(UIController.getDefaultAvatarId(2));
            } else {
                this.avatarWaiting.setImageBitmap(avatar);
            }
            if (this.avatarWaiting.getVisibility() != View.VISIBLE) {
                this.avatarWaiting.startAnimation(createZoomAnimation());
            }
            if (hasActiveVideoState()) {
                this.waitingText.setVisibility(View.GONE);
                this.avatarWaiting.setVisibility(View.GONE);
            } else {
                this.waitingText.setVisibility(View.VISIBLE);
                this.avatarWaiting.setVisibility(View.VISIBLE);
            }
        } else {
            this.waitingText.setVisibility(View.GONE);
            this.avatarWaiting.setVisibility(View.GONE);
            this.shutterBackground.setVisibility(View.GONE);
            ((TextView) findViewById(R.id.videofs_text_terminate_msg)).setText(getString(R.string.video_call_fullscreen_connecting1));
            findViewById(R.id.videofs_text_terminate_msg).setVisibility(View.GONE);
        }
        this.isVisibleState = isVisible;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Forwards the lifecycle call to the remote video view, which onPause pauses in the same
        // way.
        this.videoOutView.onResume();
    }

    /**
     * While auto-hold is on and the session has any video, leaving the screen has one of these
     * effects. A session still initializing has its foreground call hung up. A send-receive
     * session has its video held. Other media have their video removed, and removeVideo also
     * finishes the activity. A terminated session is left alone. Exceptions are only logged.
     */
    @Override
    public void onPause() {
        Log.d(new Object[]{"VideoCallFullscreenActivity: onPause"});
        super.onPause();
        this.videoOutView.onPause();
        try {
            if (this.autoHoldOnPause && this.session != null && this.session.getVideoMediaType() != MMtelSession.MEDIA_NONE) {
                if (this.session.getState() == MMtelSession.STATE_INITIALIZING) {
                    VoiceCallHandler.getInstance().hangUpForegroundCall();
                } else if (this.session.getState() != MMtelSession.STATE_TERMINATED) {
                    if (this.session.getVideoMediaType() == MMtelSession.MEDIA_SEND_RECEIVE) {
                        VoiceCallHandler.getCallManager().holdVideoCallWithId(this.session.getSessionId());
                    } else {
                        removeVideo(true);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        Log.d(new Object[]{"VideoCallFullscreenActivity: onPause: done"});
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        Log.d(new Object[]{"VideoCallFullScreen: onSaveInstance"});
    }

    @Override
    public void onStop() {
        Log.d(new Object[]{"VideoCallFullscreenActivity: onStop"});
        super.onStop();
        OblafenController.getInstance().getListener().removeListener(this);
        this.session = null;
        if (this.videoInMiniView != null) {
            try {
                this.videoInMiniView.release();
            } catch (Throwable t) {
                t.printStackTrace();
            }
        }
        if (this.videoInView != null) {
            try {
                this.videoInView.release();
            } catch (Throwable t) {
                t.printStackTrace();
            }
        }
        if (this.videoOutView != null) {
            try {
                this.videoOutView.release();
            } catch (Throwable t) {
                t.printStackTrace();
            }
        }
        this.videoInMiniView = null;
        this.videoInView = null;
        this.videoOutView = null;
        VoiceCallHandler.getInstance().removeSessionListener(this);
        Log.d(new Object[]{"VideoCallFullscreenActivity: onStop: done"});
    }

    /**
     * No session counts as terminated. Terminated or initializing disables every control and hides
     * both video buttons. Otherwise switch-camera follows cameraReady, chat follows
     * videoPlaybackReady, and speaker is always enabled. A remote hold message takes precedence
     * over a video hold message. Example: STATE_ACTIVE with receive-only video and no hold shows
     * add-video, and remove-my-video shows only when the config allows it. Synchronized with the
     * surface callbacks.
     */
    final synchronized void refreshState() {
        int state;
        if (this.session == null) {
            state = MMtelSession.STATE_TERMINATED;
        } else {
            state = this.session.getState();
        }
        Log.d("VideoCallFullscreenActivity: refreshState: state=", Integer.valueOf(state));
        if (state == MMtelSession.STATE_TERMINATED || state == MMtelSession.STATE_INITIALIZING) {
            if (this.switchCamButton != null) {
                ViewUtils.setViewEnabledState(this, this.switchCamButton, false);
                ViewUtils.setViewEnabledState(this, this.switchCamText, false);
            }
            ViewUtils.setViewEnabledState(this, this.chatButton, false);
            ViewUtils.setViewEnabledState(this, this.chatText, false);
            ViewUtils.setViewEnabledState(this, this.speakerButton, false);
            ViewUtils.setViewEnabledState(this, this.speakerText, false);
            this.addVideoButton.setVisibility(View.INVISIBLE);
            this.removeMyVideoButton.setVisibility(View.INVISIBLE);
        } else {
            if (this.switchCamButton != null) {
                ViewUtils.setViewEnabledState(this, this.switchCamButton, this.cameraReady);
                ViewUtils.setViewEnabledState(this, this.switchCamText, this.cameraReady);
            }
            ViewUtils.setViewEnabledState(this, this.chatButton, this.videoPlaybackReady);
            ViewUtils.setViewEnabledState(this, this.chatText, this.videoPlaybackReady);
            ViewUtils.setViewEnabledState(this, this.speakerButton, true);
            ViewUtils.setViewEnabledState(this, this.speakerText, true);
            int videoMediaType = this.session.getVideoMediaType();
            boolean localHold = VoiceCallHandler.getInstance().isOnHold(this.session);
            boolean remoteHold = this.session.isRemoteOnHold();
            boolean videoOnHold = VoiceCallHandler.getCallManager().isVideoOnHold(this.session.getSessionId(), true);
            if (remoteHold) {
                this.remoteHoldText.setVisibility(View.VISIBLE);
                this.remoteHoldText.setText(getString(R.string.video_call_fullscreen_on_hold));
                this.waitingText.setVisibility(View.GONE);
            } else if (videoOnHold) {
                this.remoteHoldText.setVisibility(View.VISIBLE);
                this.remoteHoldText.setText(getString(R.string.video_call_fullscreen_video_on_hold));
                this.waitingText.setVisibility(View.GONE);
            } else {
                this.remoteHoldText.setVisibility(View.GONE);
            }
            int currentVideoMediaType = this.session.getVideoMediaType();
            // Add-video is offered only on an active call that is receiving video alone, with
            // neither side holding.
            if (state == MMtelSession.STATE_ACTIVE && currentVideoMediaType == MMtelSession.MEDIA_RECEIVE_ONLY && !localHold && !remoteHold) {
                this.addVideoButton.setVisibility(View.VISIBLE);
            } else {
                this.addVideoButton.setVisibility(View.INVISIBLE);
            }
            Log.d("VideoCallFullscreenActivity: refreshState: state=", Integer.valueOf(state), ", video media=", Integer.valueOf(videoMediaType));
            // Remove-my-video applies either to an active two-way call or to a pending outgoing
            // offer with receive-only media, and never while on hold.
            boolean twoWay = state == MMtelSession.STATE_ACTIVE && videoMediaType == MMtelSession.MEDIA_SEND_RECEIVE;
            boolean oneWayIncoming = state == MMtelSession.STATE_ACTIVE_OFFER_SENT && videoMediaType == MMtelSession.MEDIA_RECEIVE_ONLY;
            if (BeamApp.getConfig().removeVideoEnabled && (twoWay || oneWayIncoming) && !localHold && !remoteHold) {
                this.removeMyVideoButton.setVisibility(View.VISIBLE);
            } else {
                this.removeMyVideoButton.setVisibility(View.INVISIBLE);
            }
        }
        updateSwitchCallVisibility();
    }

    /**
     * Chat first removes video from the session, which leaves this screen, and then opens the
     * chat. openingChat stops removeVideo from showing its removed toast. When chat is disabled in
     * the config, the not-available dialog is shown instead.
     */
    @Override
    public void onClick(View view) {
        int viewId = view.getId();
        if (viewId == R.id.videofs_chat_button) {
            if (BeamApp.getConfig().chatEnabled) {
                this.openingChat = true;
                removeVideo(true);
                ChatActivity.startChat(this, new Uri(this.remoteUri));
                overridePendingTransition(0, 0);
                return;
            }
            BeamDialog.showFeatureNotAvailableDialog(this);
        } else if (viewId == R.id.videofs_end_button) {
            onEndButtonClicked();
        } else if (viewId == R.id.videofs_remove_video_button) {
            removeVideoAndLeave();
        } else if (viewId == R.id.videofs_switch_cam_button) {
            switchCamera();
        } else if (viewId == R.id.videofs_speaker_button) {
            toggleSpeaker();
        } else if (viewId == R.id.videofs_switch_call_button) {
            switchCall();
        } else if (viewId == R.id.videofs_add_video_button) {
            addLocalVideo();
        } else if (viewId == R.id.videofs_remove_my_video_button) {
            removeMyVideo();
        }
    }

    /**
     * Setting openingChat here only suppresses the removed toast in removeVideo; no chat is
     * opened.
     */
    private void removeVideoAndLeave() {
        this.openingChat = true;
        removeVideo(true);
    }

    /**
     * Hides the local preview. On an active call it offers video again with no local source and
     * the current remote output, so video keeps coming in. On an outgoing offer it cancels that
     * offer. In other states only the views change. Any exception ends in showFailure, which also
     * hangs up the session.
     */
    private void removeMyVideo() {
        try {
            this.videoInMiniView.setVisibility(View.GONE);
            updateVideoViews(false, false);
            refreshPendingViews(false, false);
            int state = this.session.getState();
            if (state == MMtelSession.STATE_ACTIVE) {
                this.session.offerVideo(null, this.videoOutView.getVideoOut());
            } else if (state == MMtelSession.STATE_ACTIVE_OFFER_SENT) {
                VoiceCallHandler.getCallManager().cancelOutgoingOffer(this.session.getSessionId());
            }
            BeamDialog.showFullscreenLocalRemovedToast(this, this.contact);
        } catch (Exception e) {
            e.printStackTrace();
            showFailure(getString(R.string.video_call_fullscreen_failed));
        }
    }

    /**
     * Leaves pendingUnhold, pendingAddLocalVideo and videoOutPending unchanged, so a deferred
     * unhold, add-video or create step is not cancelled by this.
     */
    private void resetPendingFlags() {
        this.resumeVideo = false;
        this.createSession = false;
        this.createTwoWay = false;
        this.videoOnly = false;
        this.acceptSession = false;
        this.acceptSessionTwoWay = false;
        this.offerVideo = false;
        this.offerTwoWay = false;
        this.pendingAcceptVideo = false;
        this.acceptTwoWay = false;
    }

    /**
     * Hides the add button at once so it cannot be tapped twice. The offer is then made through
     * the pendingAddLocalVideo path.
     */
    private void addLocalVideo() {
        Log.d(new Object[]{"VideoCallFullscreenActivity: addLocalVideo"});
        this.addVideoButton.setVisibility(View.INVISIBLE);
        resetPendingFlags();
        initAddLocalVideo();
    }

    /**
     * With no background call, only the views are refreshed. A background video call becomes this
     * screen's session, contact and URI, and is resumed through initUnholdSession. A background
     * voice call is unheld by id and the dialer screen is opened.
     */
    private void switchCall() {
        TelephonyService telService = VoiceCallHandler.getCallManager();
        MMtelSession bgCall = telService.getBackgroundCall();
        if (bgCall == null) {
            updateSwitchCallVisibility();
            refreshState();
        } else if (VoiceCallHandler.getInstance().isVideoCall(bgCall)) {
            this.session = bgCall;
            this.remoteUri = bgCall.getRemoteURI();
            this.contact = ContactHelper.getContactByAndroidUri(getContentResolver(), new Uri(this.remoteUri, bgCall.getRemoteDisplayName()));
            initUnholdSession();
            refreshState();
        } else {
            telService.unholdCallWithId(bgCall.getSessionId());
            DialerInCallActivity.launchCallWithAlarm(this, false);
        }
    }

    /**
     * showEndedState relabels the end button to the close text, so a tap after the call ended
     * closes the screen instead of trying to end a call again.
     */
    private void onEndButtonClicked() {
        String buttonText = this.endButton.getText().toString();
        if (buttonText.equalsIgnoreCase(getString(R.string.dialog_cancel)) || buttonText.equalsIgnoreCase(getString(R.string.bottom_bar_close))) {
            finish();
        } else {
            endCall();
        }
    }

    /**
     * Does nothing until the camera reports ready. The main view is preferred if its surface is
     * ready, then the mini view. cameraReady is cleared afterwards even when neither surface was
     * ready.
     */
    private void switchCamera() {
        Log.d("VideoCallFullscreenActivity: switchCamera: isCameraReady=", Boolean.valueOf(this.cameraReady));
        if (this.cameraReady) {
            if (this.videoInView.isSurfaceReady()) {
                this.videoInView.toggleCamera();
                Log.d(new Object[]{"VideoCallFullscreenActivity: switchCamera: videoInView"});
            } else if (this.videoInMiniView.isSurfaceReady()) {
                this.videoInMiniView.toggleCamera();
                Log.d(new Object[]{"VideoCallFullscreenActivity: switchCamera: videoInMiniView"});
            }
            this.cameraReady = false;
        }
    }

    /**
     * With a background call present, only the foreground call is hung up and the screen stays
     * open for the next session update. With no background call, the session listener is removed
     * before hanging up so this screen gets no more session callbacks, and the ended state is
     * shown. With no active call, the screen simply finishes.
     */
    private void endCall() {
        if (VoiceCallHandler.getInstance().isCallActive()) {
            boolean hasBackgroundCall = VoiceCallHandler.getInstance().hasBackgroundSession();
            Log.d("VideoCallFullscreenActivity: endCall: hasBackgroundCall=", Boolean.valueOf(hasBackgroundCall));
            if (hasBackgroundCall) {
                VoiceCallHandler.getInstance().hangUpForegroundCall();
                refreshState();
                return;
            }
            VoiceCallHandler.getInstance().removeSessionListener(this);
            VoiceCallHandler.getInstance().hangUpForegroundCall();
            showEndedState(this.endedMessage);
            return;
        }
        finish();
    }

    /**
     * Unregisters and turns off auto-hold first, so the onPause that follows finishing does not
     * act on the session again. With updateSession false the session's video is left untouched, as
     * in onVideoInError. In for-result mode a result is returned. Otherwise a live session moves
     * to the dialer screen. Every path ends in finish.
     */
    void removeVideo(boolean updateSession) {
        VoiceCallHandler.getInstance().removeSessionListener(this);
        this.autoHoldOnPause = false;
        Log.d("VideoCallFullScreen: removeVideo: updateSession=", Boolean.valueOf(updateSession));
        if (updateSession && this.session != null) {
            try {
                this.session.removeVideo();
            } catch (Throwable t) {
                Log.e(t, "VideoCallFullScreen: failed to remove video");
            }
        }
        if (this.isForResult) {
            finishWithResult(true);
            return;
        }
        if (this.session != null && this.session.getState() != MMtelSession.STATE_TERMINATED) {
            try {
                DialerInCallActivity.show(this, this.remoteUri, 0);
                if (!this.openingChat) {
                    BeamDialog.showFullscreenRemovedToast(this, this.contact);
                }
            } catch (CallAlreadyActiveException e) {
                Log.e(e, "VideoCallFullscreen: call already active");
                UIController.notifyResume();
            } catch (PortalErrorException e2) {
                BeamDialog.showServiceOfflineDialog(this);
            }
        }
        finish();
    }

    /**
     * The caller receives RESULT_OK with the remote URI, the video type and whether video was
     * removed. The closing transition is suppressed.
     */
    void finishWithResult(boolean removeVideo) {
        Intent data = new Intent();
        data.putExtra("EXTRA_REMOTE_URI", this.remoteUri);
        data.putExtra("EXTRA_VIDEO_TYPE", this.videoType);
        data.putExtra("EXTRA_VIDEO_REMOVED", removeVideo);
        setResult(Activity.RESULT_OK, data);
        finish();
        overridePendingTransition(0, 0);
    }

    /**
     * Events for other sessions are ignored, except that a change in the secondary session closes
     * its dialog. On STATE_ACTIVE a pending create is finalized, because this may be the second of
     * its two conditions to arrive. On STATE_TERMINATED with another call still active, that
     * foreground session is adopted; otherwise the terminated task is posted, delayed 500 ms for a
     * session just created. A refresh task is posted for every event.
     */
    @Override
    public void onSessionStateChanged(MMtelSession updatedSession, int sessionState) {
        Log.d("VideoCallFullscreenActivity: onSessionStateChanged: sessionId=", updatedSession.getSessionId(), ", newState=", Integer.valueOf(sessionState));
        if (isCurrentSession(updatedSession)) {
            this.handler.post(new VideoCallReleaseTask(this));
            if (sessionState == MMtelSession.STATE_ACTIVE) {
                this.sessionJustCreated = false;
                Log.d("VideoCallFullscreenActivity: onSessionStateChanged: isVideoActive=", Boolean.valueOf(this.session.isVideoActive()), ", videoMedia=", Integer.valueOf(this.session.getVideoMediaType()));
                if (this.videoOutPending) {
                    finalizeCreateSession();
                }
                // The audio route task with 1 is posted when the waiting view is up and any video
                // is present, or when the call is send-only.
                if (this.isVisibleState && this.session.getVideoMediaType() != MMtelSession.MEDIA_NONE) {
                    this.handler.post(new VideoCallAudioRouteTask(this, 1));
                } else if (this.session.getVideoMediaType() == MMtelSession.MEDIA_SEND_ONLY) {
                    this.handler.post(new VideoCallAudioRouteTask(this, 1));
                }
            } else if (sessionState == MMtelSession.STATE_TERMINATED) {
                this.autoHoldOnPause = false;
                int terminationCode = updatedSession.getResponseStatusCode();
                boolean callActive = VoiceCallHandler.getInstance().isCallActive();
                Log.d("VideoCallFullscreenActivity: onSessionStateChanged: terminated, responseCode=", Integer.valueOf(terminationCode), ", isInCall=", Boolean.valueOf(callActive));
                if (callActive) {
                    this.session = VoiceCallHandler.getInstance().getForegroundSession();
                    if (VoiceCallHandler.getInstance().isVideoCall(this.session)) {
                        this.remoteUri = this.session.getRemoteURI();
                        this.contact = ContactHelper.getContactByAndroidUri(getContentResolver(), new Uri(this.remoteUri, this.session.getRemoteDisplayName()));
                        this.handler.post(new VideoCallResetTask(this));
                    } else {
                        VoiceCallHandler.getCallManager().unholdCallWithId(this.session.getSessionId());
                        this.handler.post(new ReturnToDialerTask(this));
                    }
                } else if (this.sessionJustCreated) {
                    this.handler.postDelayed(new FullscreenSessionTerminatedTask(this, terminationCode), 500);
                } else {
                    this.handler.post(new FullscreenSessionTerminatedTask(this, terminationCode));
                }
            }
        } else if (this.secondarySessionId != null && this.secondarySessionId.equals(updatedSession.getSessionId())) {
            dismissSecondaryDialog();
        }
        this.handler.post(new VideoCallRefreshTask(this));
    }

    /**
     * Disables the controls, covers any visible overlay, shows the message, and schedules
     * hideControlsTask 2500 ms later. Since hideControlsTask stays set afterwards, a second call,
     * for example from both endCall and a termination, does nothing.
     */
    void showEndedState(String message) {
        if (this.hideControlsTask == null) {
            this.shutterBackground.setVisibility(View.VISIBLE);
            this.avatarWaiting.setVisibility(View.GONE);
            this.waitingText.setVisibility(View.GONE);
            findViewById(R.id.videofs_codec_icon).setVisibility(View.INVISIBLE);
            findViewById(R.id.videofs_network_issue_area).setVisibility(View.INVISIBLE);
            findViewById(R.id.videofs_remote_hold_text).setVisibility(View.GONE);
            ViewUtils.setViewEnabledState(this, findViewById(R.id.videofs_speaker_button), false);
            ViewUtils.setViewEnabledState(this, findViewById(R.id.videofs_speaker_text), false);
            ViewUtils.setViewEnabledState(this, findViewById(R.id.videofs_chat_button), false);
            ViewUtils.setViewEnabledState(this, findViewById(R.id.videofs_chat_text), false);
            ViewUtils.setViewEnabledState(this, findViewById(R.id.videofs_chat_button), false);
            ViewUtils.setViewEnabledState(this, findViewById(R.id.videofs_chat_text), false);
            ViewUtils.setViewEnabledState(this, findViewById(R.id.videofs_switch_cam_button), false);
            ViewUtils.setViewEnabledState(this, findViewById(R.id.videofs_switch_cam_text), false);
            ViewUtils.setViewEnabledState(this, findViewById(R.id.videofs_remove_video_button), false);
            ViewUtils.setViewEnabledState(this, findViewById(R.id.videofs_remove_video_text), false);
            this.addVideoButton.setVisibility(View.INVISIBLE);
            this.removeMyVideoButton.setVisibility(View.INVISIBLE);
            if (this.overlayView.getVisibility() == View.VISIBLE) {
                this.overlayCover.setVisibility(View.VISIBLE);
            }
            setEndButtonLabel(getString(R.string.video_call_fullscreen_close));
            showTerminateMessage(message);
            this.hideControlsTask = new VideoCallFinishTask(this);
            this.handler.postDelayed(this.hideControlsTask, 2500);
        }
    }

    /**
     * Also used for the connecting text in initAcceptVideo, so this view does not only carry
     * end-of-call messages.
     */
    private void showTerminateMessage(String message) {
        TextView popupLabel = (TextView) findViewById(R.id.videofs_text_terminate_msg);
        popupLabel.setVisibility(View.VISIBLE);
        popupLabel.setText(message);
    }

    @Override
    public void onVideoAccepted(MMtelSession updatedSession) {
        Log.d(new Object[]{"VideoCallFullscreenActivity: onVideoAccepted"});
    }

    /**
     * Only offers for two-way video post a task; offers of any other media type are only logged.
     */
    @Override
    public void onVideoOffered(MMtelSession updatedSession, int videoMediaType) {
        Log.d("VideoCallFullscreenActivity: onVideoOffered: videoMediaType=", Integer.valueOf(videoMediaType));
        if (videoMediaType == MMtelSession.MEDIA_SEND_RECEIVE) {
            this.handler.post(new ShowControlsTask2(this));
        }
    }

    final void showShareDialog() {
        String message = String.format(getString(R.string.incoming_video_share_text), new Object[]{this.contact.displayName});
        AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        dialog.setMessage(message);
        dialog.setPositiveButton(getString(R.string.dialog_accept), new DismissAndCloseListener(this));
        dialog.setNegativeButton(getString(R.string.dialog_decline), new DismissAndReturnListener(this));
        dialog.create().show();
    }

    /**
     * Forces videoType 1 so initAcceptVideo takes its two-way branch. The accept itself then
     * happens in acceptVideo once the surfaces are ready.
     */
    final void acceptVideoOffer() {
        resetPendingFlags();
        this.videoType = 1;
        this.pendingAcceptVideo = true;
        initAcceptVideo();
    }

    final void rejectVideoOffer() {
        try {
            this.session.rejectVideoOffer();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onVideoRejected(MMtelSession updatedSession) {
        if (isCurrentSession(updatedSession)) {
            int videoMedia = updatedSession.getVideoMediaType();
            Log.d("VideoCallFullscreenActivity: onVideoRejected: videoType=", Integer.valueOf(videoMedia));
            this.handler.post(new VideoCallLayoutTask(this, videoMedia));
        }
    }

    /**
     * Sessions are matched by id. The result is false when either session is null.
     */
    private boolean isCurrentSession(MMtelSession updatedSession) {
        return updatedSession != null && this.session != null && this.session.getSessionId().equals(updatedSession.getSessionId());
    }

    @Override
    public void onVideoRemoved(MMtelSession updatedSession, int videoDirection) {
        if (isCurrentSession(updatedSession)) {
            Log.d("VideoCallFullscreenActivity: onVideoRemoved: videoDirection=", Integer.valueOf(videoDirection));
            this.handler.post(new VideoCallSuspendTask(this, videoDirection));
        }
    }

    @Override
    public void onCallHealthChanged(MMtelSession session, int callHealth) {
        Log.d("VideoCallFullscreenActivity: onCallHealthChanged: callHealth=", Integer.valueOf(callHealth));
        if (isCurrentSession(session)) {
            this.handler.post(new VideoCallTeardownTask(this));
        }
    }

    @Override
    public void onCallReplaced() {
    }

    @Override
    public void onRemoteCallStateChanged() {
    }

    @Override
    public void onCallPropertiesChanged() {
        this.handler.post(new VideoCallStopTask(this));
    }

    @Override
    public void onCallDiverted(String redirectURI, String callID, String dialogID) {
    }

    // The back key is consumed so the call screen cannot be left with it
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }

    /**
     * Surface callbacks and the session actions they start are synchronized on this instance. The
     * same priority order as performInit picks one action. Each action checks every surface it
     * needs, so the last surface to become ready is the one that triggers it. Example: for a
     * two-way offer, a ready camera with no remote surface yet does nothing, and the later
     * remote-surface callback sends the offer.
     */
    @Override
    public synchronized void onVideoInSurfaceReady(VideoInSurfaceView videoInView) {
        Log.d(new Object[]{"VideoCallFullscreenActivity: onVideoInSurfaceReady"});
        if (this.createSession) {
            createVideoSession();
        } else if (this.acceptSession) {
            acceptSessionVideo();
        } else if (this.offerVideo) {
            offerVideoSession();
        } else if (this.pendingAcceptVideo) {
            acceptVideo();
        } else if (this.pendingUnhold) {
            unholdSession();
        } else if (this.pendingAddLocalVideo) {
            offerLocalVideo();
        }
    }

    /**
     * A camera error posts a message and leaves the screen through removeVideo(false), which does
     * not change the session's media.
     */
    @Override
    public void onVideoInError(int errorMask) {
        Log.d("VideoCallFullscreenActivity: onVideoInError: errorId=", Integer.valueOf(errorMask));
        UIController.postMessage(this, getString(R.string.dialog_error), getString(R.string.video_call_fullscreen_camera_unavailable), true);
        removeVideo(false);
    }

    /**
     * Creating a session needs only the camera, so there is no create branch here. A pending
     * create is instead finalized first, and this callback has no add-local-video branch.
     */
    @Override
    public synchronized void onVideoOutSurfaceReady(VideoOutView videoOutView) {
        if (this.videoOutPending) {
            finalizeCreateSession();
        } else if (this.acceptSession) {
            acceptSessionVideo();
        } else if (this.offerVideo) {
            offerVideoSession();
        } else if (this.pendingAcceptVideo) {
            acceptVideo();
        } else if (this.pendingUnhold) {
            unholdSession();
        }
    }

    /**
     * pendingAcceptVideo is cleared only once the required surfaces are ready, so the other
     * surface callback tries again. Two-way needs both the remote surface and the mini camera
     * surface; one-way needs the remote surface alone and sends no camera. A failure hangs up
     * through showFailure.
     */
    private void acceptVideo() {
        boolean isVideoOutReady = this.videoOutView.isSurfaceReady();
        Log.d("VideoCallFullscreenActivity: acceptVideo: acceptVideoTwoWay=", Boolean.valueOf(this.acceptTwoWay), ", isVideoOutReady=", Boolean.valueOf(isVideoOutReady), ", videoInMiniReady=", Boolean.valueOf(this.videoInMiniView.isSurfaceReady()));
        try {
            if (this.acceptTwoWay) {
                if (isVideoOutReady && this.videoInMiniView.isSurfaceReady()) {
                    this.pendingAcceptVideo = false;
                    Log.d(new Object[]{"VideoCallFullscreenActivity: acceptVideo: acccept 2-way"});
                    VideoOutput videoOut = this.videoOutView.getVideoOut();
                    OrientationListener videoIn = this.videoInMiniView.getVideoIn();
                    VoiceCallHandler.getInstance().acceptVideoOffer(this.session, videoIn, videoOut);
                }
            } else if (isVideoOutReady) {
                this.pendingAcceptVideo = false;
                Log.d(new Object[]{"VideoCallFullscreenActivity: acceptVideo: acccept 1-way"});
                VideoOutput videoOut = this.videoOutView.getVideoOut();
                VoiceCallHandler.getInstance().acceptVideoOffer(this.session, null, videoOut);
            }
        } catch (Exception e) {
            e.printStackTrace();
            showFailure(getString(R.string.video_call_fullscreen_failed));
        }
    }

    /**
     * Posts the message and also hangs up the current session. Any error from the hangup is only
     * logged.
     */
    private void showFailure(String errorMsg) {
        UIController.postMessage(this, getString(R.string.dialog_error), errorMsg, true);
        try {
            VoiceCallHandler.getInstance().hangUpSession(this.session);
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    /**
     * A failed offer goes to acceptOrRejectOffer(true), which accepts an offer already received
     * for two-way video if there is one.
     */
    private void offerLocalVideo() {
        boolean isVideoInReady = this.videoInMiniView.isSurfaceReady();
        boolean isVideoOutReady = this.videoOutView.isSurfaceReady();
        Log.d("VideoCallFullscreenActivity: offerToAddLocalVideo: isVideoInReady=", Boolean.valueOf(isVideoInReady), ", isVideoOutReady=", Boolean.valueOf(isVideoOutReady));
        if (isVideoInReady && isVideoOutReady) {
            try {
                this.pendingAddLocalVideo = false;
                OrientationListener videoIn = this.videoInMiniView.getVideoIn();
                VideoOutput videoOut = this.videoOutView.getVideoOut();
                VoiceCallHandler.getInstance().offerVideo(videoIn, videoOut);
            } catch (Exception e) {
                Log.e(e, "VideoCallFullscreenActivity: offerToAddLocalVideo: failed to offer video");
                acceptOrRejectOffer(true);
            }
        }
    }

    /**
     * Two-way needs both the mini camera surface and the remote surface; one-way needs only the
     * main camera surface. The flag is cleared before the call, so a failed offer is not retried
     * by a later callback.
     */
    private void offerVideoSession() {
        boolean isVideoOutReady = this.videoOutView.isSurfaceReady();
        Log.d(new Object[]{"VideoCallFullscreenActivity: offerVideo"});
        if (this.offerTwoWay) {
            if (this.videoInMiniView.isSurfaceReady() && isVideoOutReady) {
                try {
                    this.offerVideo = false;
                    Log.d(new Object[]{"VideoCallFullscreenActivity: offerVideo: 2-way"});
                    OrientationListener videoIn = this.videoInMiniView.getVideoIn();
                    VideoOutput videoOut = this.videoOutView.getVideoOut();
                    VoiceCallHandler.getInstance().offerVideo(videoIn, videoOut);
                } catch (Exception e) {
                    Log.e(e, "VideoCallFullscreenActivity: offerVideo: failed to offer video");
                    acceptOrRejectOffer(true);
                }
            }
        } else if (this.videoInView.isSurfaceReady()) {
            try {
                this.offerVideo = false;
                Log.d(new Object[]{"VideoCallFullscreenActivity: offerVideo: 1-way"});
                OrientationListener videoIn = this.videoInView.getVideoIn();
                VoiceCallHandler.getInstance().offerVideo(videoIn, null);
            } catch (Exception e2) {
                Log.e(e2, "VideoCallFullscreenActivity: offerVideo: failed to offer video");
                acceptOrRejectOffer(false);
            }
        }
    }

    // After a failed offer: accept a pending two-way offer if allowed, otherwise reject it and report the failure
    private void acceptOrRejectOffer(boolean keepOfferedMedia) {
        // The offer is accepted only when one has been received, it is send-receive, and the
        // caller allows it. Every other outcome, including an exception, shows the failure message
        // and the could-not-establish ended state.
        boolean error;
        try {
            if (this.session.getState() == MMtelSession.STATE_ACTIVE_OFFER_RECEIVED) {
                if (this.session.getVideoMediaType() == MMtelSession.MEDIA_SEND_RECEIVE && keepOfferedMedia) {
                    OrientationListener videoIn = this.videoInMiniView.getVideoIn();
                    VideoOutput videoOut = this.videoOutView.getVideoOut();
                    this.session.acceptVideoOffer(videoIn, videoOut, this.terminateBackgroundCall);
                    error = false;
                } else {
                    this.session.rejectVideoOffer();
                    error = true;
                }
            } else {
                error = true;
            }
        } catch (Throwable t) {
            t.printStackTrace();
            error = true;
        }
        if (error) {
            UIController.postMessage(this, getString(R.string.dialog_error), getString(R.string.video_call_fullscreen_failed), true);
            showEndedState(getString(R.string.video_call_fullscreen_could_not_establish));
        }
    }

    /**
     * The camera source comes from the mini view for two-way and from the main view otherwise.
     * createSession is cleared before the call so a later surface callback cannot try again after
     * a failure. Remote video is attached afterwards through finalizeCreateSession.
     */
    private void createVideoSession() {
        Log.d(new Object[]{"VideoCallFullscreenActivity: createSession"});
        try {
            String localUri = OblafenController.getInstance().getLocalUserUri();
            OrientationListener videoIn = this.createTwoWay ? this.videoInMiniView.getVideoIn() : this.videoInView.getVideoIn();
            this.createSession = false;
            this.session = VoiceCallHandler.getInstance().createVideoSession(this.remoteUri, this.createTwoWay, this.videoOnly, videoIn, localUri);
            ContactHelper.touchContact(getContentResolver(), this.contact);
            this.sessionJustCreated = true;
        } catch (Exception e) {
            Log.e(e, "VideoCallFullscreenActivity: failed to create session");
            UIController.postMessage(this, getString(R.string.dialog_error), getString(R.string.video_call_fullscreen_call_not_establish), true);
        }
        Log.d(new Object[]{"VideoCallFullscreenActivity: createSession: done"});
    }

    /**
     * The invitation is accepted, two-way or not, before the session's video offer is accepted
     * with terminateBackgroundCall. acceptSession stays set until the needed surfaces are ready,
     * so the other surface callback retries, and acceptSecondaryCall relies on this too.
     */
    private void acceptSessionVideo() {
        boolean isVideoOutReady = this.videoOutView.isSurfaceReady();
        Log.d("VideoCallFullscreenActivity: acceptSession: isVideoInMiniReady=", Boolean.valueOf(this.videoInMiniView.isSurfaceReady()), ", isVideoOutReady=", Boolean.valueOf(isVideoOutReady));
        try {
            if (this.acceptSessionTwoWay) {
                if (isVideoOutReady && this.videoInMiniView.isSurfaceReady()) {
                    this.acceptSession = false;
                    Log.d(new Object[]{"VideoCallFullscreenActivity: accept session video call"});
                    VideoOutput videoOut = this.videoOutView.getVideoOut();
                    OrientationListener videoIn = this.videoInMiniView.getVideoIn();
                    VoiceCallHandler.getInstance().acceptInvitation(true);
                    this.session.acceptVideoOffer(videoIn, videoOut, this.terminateBackgroundCall);
                }
            } else if (isVideoOutReady) {
                this.acceptSession = false;
                Log.d(new Object[]{"VideoCallFullscreenActivity: accept session video share"});
                VideoOutput videoOut = this.videoOutView.getVideoOut();
                VoiceCallHandler.getInstance().acceptInvitation(false);
                this.session.acceptVideoOffer(null, videoOut, this.terminateBackgroundCall);
            }
        } catch (Exception e) {
            e.printStackTrace();
            showFailure(getString(R.string.video_call_fullscreen_failed));
        }
    }

    /**
     * The media type decides which surfaces must be ready: send-receive needs the remote and mini
     * camera surfaces, send-only the main camera surface, and any other type the remote surface.
     * When remote video is used it is attached with setVideoOut before the session is resumed.
     * pendingUnhold stays set until this succeeds.
     */
    private void unholdSession() {
        boolean isVideoOutReady = this.videoOutView.isSurfaceReady();
        boolean isVideoInReady = this.videoInView.isSurfaceReady();
        boolean isVideoInMiniReady = this.videoInMiniView.isSurfaceReady();
        Log.d("VideoCallFullscreenActivity: unholdSession: isVideoOutReady=", Boolean.valueOf(isVideoOutReady), ", isVideoInReady=", Boolean.valueOf(isVideoInReady), ", isVideoInMiniReady=", Boolean.valueOf(isVideoInMiniReady));
        int videoMediaType = this.session.getVideoMediaType();
        if (videoMediaType == MMtelSession.MEDIA_SEND_RECEIVE) {
            if (isVideoOutReady && isVideoInMiniReady) {
                this.pendingUnhold = false;
                Log.d(new Object[]{"VideoCallFullscreenActivity: unhold session 2-way"});
                VideoOutput videoOut = this.videoOutView.getVideoOut();
                this.session.setVideoOut(videoOut);
                VoiceCallHandler.getInstance().resumeSession(this.session);
            }
        } else if (videoMediaType == MMtelSession.MEDIA_SEND_ONLY) {
            if (isVideoInReady) {
                this.pendingUnhold = false;
                Log.d(new Object[]{"VideoCallFullscreenActivity: unhold session 1-way outgoing"});
                VoiceCallHandler.getInstance().resumeSession(this.session);
            }
        } else if (isVideoOutReady) {
            this.pendingUnhold = false;
            Log.d(new Object[]{"VideoCallFullscreenActivity: unhold session 1-way incoming"});
            VideoOutput videoOut = this.videoOutView.getVideoOut();
            this.session.setVideoOut(videoOut);
            VoiceCallHandler.getInstance().resumeSession(this.session);
        }
    }

    /**
     * Runs from both onVideoOutSurfaceReady and the STATE_ACTIVE event. It acts only when the
     * remote surface is ready, a session exists and it is active, so whichever of the two events
     * comes second attaches the output and clears videoOutPending.
     */
    private synchronized void finalizeCreateSession() {
        if (this.videoOutView.isSurfaceReady()) {
            if (this.session != null) {
                if (this.session.getState() == MMtelSession.STATE_ACTIVE) {
                    this.videoOutPending = false;
                    Log.d(new Object[]{"VideoCallFullscreenActivity: finalizeCreateSession: setVideoOut"});
                    VideoOutput videoOut = this.videoOutView.getVideoOut();
                    this.session.setVideoOut(videoOut);
                }
            }
        }
    }

    /**
     * The flag enables chat on the next refreshState. Two tasks are posted, an audio route task
     * with 0 and a VideoCallStopAndFinishTask.
     */
    @Override
    public synchronized void onVideoPlaybackReady() {
        Log.d(new Object[]{"VideoCallFullscreenActivity: onVideoPlaybackReady"});
        this.videoPlaybackReady = true;
        this.handler.post(new VideoCallAudioRouteTask(this, 0));
        this.handler.post(new VideoCallStopAndFinishTask(this));
    }

    /**
     * refreshState is called directly, inside the same lock as the surface callbacks, so the
     * switch-camera controls are enabled at once.
     */
    @Override
    public synchronized void onCameraReady() {
        Log.d(new Object[]{"VideoCallFullscreenActivity: onCameraReady"});
        this.cameraReady = true;
        refreshState();
    }

    /**
     * Takes over the new session, its URI and its contact, clears the other modes, and tries the
     * accept straight away. Because acceptSession stays set, a later surface callback retries if
     * the surfaces are not yet ready.
     */
    void acceptSecondaryCall(MMtelSession newSession, Contact newContact) {
        this.session = newSession;
        this.remoteUri = newSession.getRemoteURI();
        this.contact = newContact;
        resetPendingFlags();
        this.acceptSession = true;
        acceptSessionVideo();
    }

    /**
     * Only the config flavor "beammeto_volte" offers a choice; any other flavor declines the
     * invitation outright. The session id is kept so that a state change of that session closes
     * the dialog. Video calls get a third button to accept as voice only, and cancelling the
     * dialog has its own listener.
     */
    void onIncomingSecondaryCall(MMtelSession secondarySession) {
        Log.d(new Object[]{"VideoCallFullscreenActivity: onIncomingSecondaryCall"});
        if ("beammeto_volte".equals(BeamApp.getConfig().flavor)) {
            boolean isVideo;
            this.secondarySessionId = secondarySession.getSessionId();
            Contact newContact = ContactHelper.getContactByAndroidUri(getContentResolver(), new Uri(secondarySession.getRemoteURI(), secondarySession.getRemoteDisplayName()));
            SoundEffectController.playSoundNoVibrate(7);
            if (secondarySession.getVideoMediaType() != MMtelSession.MEDIA_NONE) {
                isVideo = true;
            } else {
                isVideo = false;
            }
            AlertDialog.Builder dialog = new AlertDialog.Builder(this);
            if (isVideo) {
                dialog.setTitle(String.format(getString(R.string.video_call_fullscreen_secondary_video_call_title), new Object[]{getString(R.string.hd_video_call_term_full_name)}));
                dialog.setMessage(String.format(getString(R.string.video_call_fullscreen_secondary_video_call_msg), new Object[]{newContact.displayName, getString(R.string.hd_video_call_term_full_name)}));
            } else {
                dialog.setTitle(getString(R.string.video_call_fullscreen_secondary_call_title));
                dialog.setMessage(String.format(getString(R.string.video_call_fullscreen_secondary_call_msg), new Object[]{newContact.displayName}));
            }
            dialog.setPositiveButton(getString(R.string.dialog_accept), new SessionAnswerClickListener(this, secondarySession, newContact));
            if (isVideo) {
                dialog.setNeutralButton(getString(R.string.dialog_accept_as_voice_only), new HangUpClickListener(this));
            }
            dialog.setNegativeButton(getString(R.string.dialog_decline), new EndSessionClickListener(this));
            dialog.setOnCancelListener(new OnDialogCancelListener(this));
            this.secondaryCallDialog = dialog.create();
            this.secondaryCallDialog.show();
        } else {
            VoiceCallHandler.getInstance().declineInvitation();
        }
    }

    /**
     * The sound is stopped only when a dialog was showing, but the secondary id is cleared in both
     * cases.
     */
    final void dismissSecondaryDialog() {
        if (this.secondaryCallDialog != null) {
            this.secondaryCallDialog.dismiss();
            this.secondaryCallDialog = null;
            SoundEffectController.getInstance().stopSound(-100);
        }
        this.secondarySessionId = null;
    }

    @Override
    public void onTelephonyStateChanged(int newState) {
        // On telephony state 2, a ringing session that is not the one on this screen is handed to
        // AnswerSessionTask. Every state change also posts a refresh.
        if (newState == 2) {
            MMtelSession secondarySession = VoiceCallHandler.getInstance().getRingingSession();
            if (secondarySession != null && !VoiceCallHandler.getInstance().isSameSession(secondarySession, this.session)) {
                this.handler.post(new AnswerSessionTask(this, secondarySession));
            }
        }
        this.handler.post(new VideoCallRefreshTask(this));
    }

    /**
     * The screen asks its theme wrapper for a fullscreen window.
     */
    @Override
    public ThemeWrapper.WindowType getWindowType() {
        return ThemeWrapper.WindowType.FULLSCREEN;
    }
}
