package com.oblafen.service.flootingwindow;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.meldevo.beam.R;
import com.meldevo.portal.controllers.OblafenController;
import com.meldevo.utils.Log;
import com.meldevo.utils.TaskScheduler;

import java.util.Timer;

import oblafen.OblafenException;
import oblafen.android.VideoInSurfaceView;
import oblafen.callsetup.OrientationListener;
import oblafen.callsetup.VideoInput;
import oblafen.mmtel.MMtelSession;
import oblafen.mmtel.MMtelSessionListener;
import oblafen.telephony.TelephonyService;

/**
 * Drives the video call shown in the floating SmartVideoWindow, on the call started by the intent
 * the window was shown with (the extras of com.meldevo.beam.VideoCallActivity): it places or
 * takes over the call, follows the session's state, video and health, and carries out the
 * buttons (mute, speaker, hold, keypad, transfer, end).
 */
public class VideoCallActivity implements MMtelSessionListener, View.OnClickListener {

    static final String EXTRA_REMOTE_URI = "EXTRA_REMOTE_URI";
    static final String EXTRA_CREATE_SESSION = "EXTRA_CREATE_SESSION";

    /** Milliseconds between two looks at the call state and two duration updates. */
    static final long TICK = 1000L;

    /** The context the window runs in; every view and resource comes from it. */
    final Context activity;
    final Handler handler = new Handler();
    private final Intent intent;
    private final View rootView;
    private final CallCallback callback;

    MMtelSession voiceSession;

    /** The view showing the camera of the call, and the one it moves to while the call is held. */
    VideoInSurfaceView activeCallView;
    View heldCallView;
    CallVideoController callController;
    /** Releases the held-call view once the window is gone. */
    VideoInSurfaceView releaseHelper;

    View qualityArea;
    TextView qualityText;
    Animation glowAnimation;
    TextView debugStatsView;
    TextView messageView;
    private TextView durationView;
    private View controlsView;

    View leftAnimView;
    View rightAnimView;
    View topAnimView;
    View bottomAnimView;

    /** Call state as last seen; sessionEnded once the session terminated. */
    boolean sessionEnded;
    boolean callDurationActive;
    boolean sharingScreen;
    boolean fullscreenPending;
    boolean videoMode;
    private int lastState = -1;
    private long callStartTime;

    /** Set by the buttons and carried out by the action runners. */
    boolean muteRequested;
    boolean speakerRequested;
    boolean keypadRequested;
    boolean holdRequested;
    boolean endCallRequested;
    boolean transferRequested;

    private Timer timer;
    private WeakVideoCallTimerTask pollTask;
    private final CallQualityRefreshTask qualityTask = new CallQualityRefreshTask(this);

    public VideoCallActivity(Context context, Intent intent, View rootView, CallCallback callback) {
        this.activity = context;
        this.intent = intent;
        this.rootView = rootView;
        this.callback = callback;

        activeCallView = (VideoInSurfaceView) rootView.findViewById(R.id.video_call_floating_active);
        releaseHelper = (VideoInSurfaceView) rootView.findViewById(R.id.video_call_floating_held);
        heldCallView = releaseHelper;
        callController = new CallVideoController(releaseHelper);
        qualityArea = rootView.findViewById(R.id.video_call_floating_quality_area);
        qualityText = (TextView) rootView.findViewById(R.id.video_call_floating_quality);
        debugStatsView = (TextView) rootView.findViewById(R.id.video_call_floating_debug);
        messageView = (TextView) rootView.findViewById(R.id.video_call_floating_message);
        durationView = (TextView) rootView.findViewById(R.id.video_call_floating_duration);
        controlsView = rootView.findViewById(R.id.video_call_floating_controls);
        leftAnimView = rootView.findViewById(R.id.video_call_floating_arrow_left);
        rightAnimView = rootView.findViewById(R.id.video_call_floating_arrow_right);
        topAnimView = rootView.findViewById(R.id.video_call_floating_arrow_top);
        bottomAnimView = rootView.findViewById(R.id.video_call_floating_arrow_bottom);

        int[] buttons = { R.id.video_call_floating_mute, R.id.video_call_floating_speaker,
                R.id.video_call_floating_hold, R.id.video_call_floating_keypad,
                R.id.video_call_floating_transfer, R.id.video_call_floating_end };
        for (int id : buttons) {
            rootView.findViewById(id).setOnClickListener(this);
        }
        durationView.setOnClickListener(this);
    }

    /** Places the call the intent asks for, or takes over the current one, and starts watching it. */
    public void start() throws OblafenException {
        Log.log("VideoCallActivity: start: intent=", intent);
        handler.post(new VideoCallStartTask(this));
        TelephonyService telephony = OblafenController.getInstance().getTelephonyService();
        MMtelSession session;
        if (intent != null && intent.getBooleanExtra(EXTRA_CREATE_SESSION, false)) {
            session = telephony.makeVideoCall(intent.getStringExtra(EXTRA_REMOTE_URI), null);
        }
        else {
            session = telephony.getForegroundCall();
        }
        if (session != null) {
            handler.post(new SessionAttachTask(this, session));
        }
        timer = new Timer();
        timer.schedule(new VideoCallTimerTask(this), TICK, TICK);
        pollTask = new WeakVideoCallTimerTask(this);
        TaskScheduler.getInstance().schedule(pollTask, TICK, TICK);
    }

    /** Makes the call's views fill the window frame. */
    public void attachTo(FrameLayout window) {
        ViewGroup.LayoutParams params = rootView.getLayoutParams();
        if (params != null) {
            params.width = ViewGroup.LayoutParams.MATCH_PARENT;
            params.height = ViewGroup.LayoutParams.MATCH_PARENT;
            rootView.setLayoutParams(params);
        }
    }

    /** The window goes: stops watching the call and lets the video views go. */
    public void shutdown() {
        Log.log("VideoCallActivity: shutdown");
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        if (pollTask != null) {
            pollTask.cancel();
            pollTask = null;
        }
        handler.removeCallbacksAndMessages(null);
        if (voiceSession != null) {
            voiceSession.removeListener(this);
        }
        activeCallView.release();
        handler.post(new WeakVideoCallReleaseTask(this));
    }

    public void onWindowFocusChanged(boolean focus) {
        if (focus) {
            handler.post(new VideoCallRefreshTask(this));
        }
    }

    /** The window covers the screen: the buttons show. */
    public void onMaximized() {
        controlsView.setVisibility(View.VISIBLE);
        handler.post(new VideoCallRestartTask(this));
    }

    /** The window is small again: only the video shows. */
    public void onMinimized() {
        controlsView.setVisibility(View.GONE);
        handler.post(new VideoCallRestartTask(this));
    }

    /** Takes over session as the call of this window. */
    static void attachSession(VideoCallActivity videoCall, MMtelSession session) {
        if (videoCall.voiceSession != null) {
            videoCall.voiceSession.removeListener(videoCall);
        }
        videoCall.voiceSession = session;
        session.addListener(videoCall);
        videoCall.refreshState();
        videoCall.handler.post(videoCall.qualityTask);
    }

    /** Brings the views in line with the session. */
    void refreshState() {
        MMtelSession session = voiceSession;
        if (session == null) {
            updateLayout(false, true);
            return;
        }
        int state = session.getState();
        if (state == MMtelSession.STATE_ACTIVE && !callDurationActive) {
            callStartTime = System.currentTimeMillis();
        }
        callDurationActive = state == MMtelSession.STATE_ACTIVE;
        sessionEnded = state == MMtelSession.STATE_TERMINATED;
        setVideoMode(session.isVideoActive(), false);
        updateLayout(false, true);
        updateVideoOverlay();
    }

    /** Runs on the timer: a changed call state refreshes the views. */
    void pollCallState() {
        MMtelSession session = voiceSession;
        int state = session == null ? -1 : session.getState();
        if (state != lastState) {
            lastState = state;
            handler.post(new WeakVideoCallRefreshTask(this));
        }
    }

    void setupLayout(boolean initial) {
        messageView.setVisibility(View.GONE);
        qualityArea.setVisibility(View.GONE);
        debugStatsView.setVisibility(View.GONE);
        heldCallView.setVisibility(View.GONE);
        controlsView.setVisibility(initial ? View.VISIBLE : controlsView.getVisibility());
        updateLayout(false, true);
    }

    void updateLayout(boolean animate, boolean force) {
        activeCallView.setVisibility(videoMode && !sessionEnded ? View.VISIBLE : View.GONE);
        if (force) {
            updateVideoOverlay();
        }
    }

    void setVideoMode(boolean video, boolean update) {
        videoMode = video;
        if (update) {
            updateLayout(true, true);
        }
    }

    /** Shows or hides the view of the held call. */
    void notifyHeldSession(boolean held, boolean show) {
        heldCallView.setVisibility(held && show ? View.VISIBLE : View.GONE);
    }

    /** Stops the health indicator from being refreshed again. */
    void hideQualityArea() {
        handler.removeCallbacks(qualityTask);
    }

    void showOverlay(String text, boolean autoHide, long duration) {
        messageView.setText(text);
        showOverlay(messageView, autoHide, duration);
    }

    void showOverlay(final View view, boolean autoHide, long duration) {
        view.setVisibility(View.VISIBLE);
        if (autoHide) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    view.setVisibility(View.GONE);
                }
            }, duration);
        }
    }

    /** The call is over for this window: it closes, when finish is set. */
    void dismissVideo(boolean finish) {
        fullscreenPending = false;
        if (finish) {
            callback.onCallFinished();
        }
    }

    /** Runs on the timer and on the handler: shows how long the call has been up. */
    void updateCallDuration() {
        if (!callDurationActive) {
            return;
        }
        final long seconds = (System.currentTimeMillis() - callStartTime) / 1000;
        handler.post(new Runnable() {
            @Override
            public void run() {
                durationView.setText(String.format("%02d:%02d", seconds / 60, seconds % 60));
            }
        });
        handler.post(new WeakVideoCallUpdateTask(this));
    }

    /** Shows who the call is with and whether it is held. */
    void updateVideoOverlay() {
        MMtelSession session = voiceSession;
        if (session == null) {
            return;
        }
        String name = session.getRemoteDisplayName();
        if (!callDurationActive) {
            durationView.setText(name != null && name.length() > 0 ? name : session.getRemoteURI());
        }
        notifyHeldSession(session.isRemoteOnHold(), true);
    }

    void toggleMute() {
        muteRequested = false;
        if (voiceSession != null) {
            voiceSession.setMuteEnabled(!voiceSession.isMuteEnabled());
        }
    }

    void toggleSpeaker() {
        speakerRequested = false;
        if (voiceSession != null) {
            voiceSession.setSpeaker(!voiceSession.isSpeakerOn());
        }
    }

    /** The keypad is the dialer's in-call screen. */
    void toggleKeypad() {
        keypadRequested = false;
        handler.post(new DialerReturnTask(this));
    }

    void toggleHold() {
        holdRequested = false;
        if (voiceSession == null) {
            return;
        }
        TelephonyService telephony = OblafenController.getInstance().getTelephonyService();
        String id = voiceSession.getSessionId();
        boolean held = telephony.isCallOnHold(id);
        if (held) {
            telephony.unholdCallWithId(id);
        }
        else {
            telephony.holdCallWithId(id);
        }
        notifyHeldSession(!held, true);
    }

    void endCall() {
        endCallRequested = false;
        if (voiceSession != null) {
            OblafenController.getInstance().getTelephonyService().hangUpCallWithId(voiceSession.getSessionId());
        }
        dismissVideo(true);
    }

    /** A transfer is chosen on the dialer's in-call screen. */
    void transferCall() {
        transferRequested = false;
        handler.post(new DialerReturnTask(this));
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.video_call_floating_duration) {
            handler.post(new DebugStatsTask(this));
            return;
        }
        if (id == R.id.video_call_floating_mute) {
            muteRequested = true;
        }
        else if (id == R.id.video_call_floating_speaker) {
            speakerRequested = true;
        }
        else if (id == R.id.video_call_floating_keypad) {
            keypadRequested = true;
        }
        else if (id == R.id.video_call_floating_hold) {
            holdRequested = true;
        }
        else if (id == R.id.video_call_floating_end) {
            endCallRequested = true;
        }
        else if (id == R.id.video_call_floating_transfer) {
            transferRequested = true;
            handler.post(new VideoCallActionTask(this));
            return;
        }
        handler.post(new PendingActionRunner(this));
    }

    @Override
    public void onSessionStateChanged(MMtelSession session, int state) {
        handler.post(new CallStateTask(this, state == MMtelSession.STATE_TERMINATED ? 2 : 0));
        if (state == MMtelSession.STATE_TERMINATED) {
            handler.post(new SessionTerminatedTask(session.getResponseStatusCode(), this));
        }
    }

    @Override
    public void onVideoOffered(MMtelSession session, int mode) {
        handler.post(new VideoCallModeTask(1, this));
    }

    @Override
    public void onVideoRejected(MMtelSession session) {
        handler.post(new VideoCallModeTask(0, this));
    }

    @Override
    public void onVideoAccepted(MMtelSession session) {
        videoMode = true;
        handler.post(new VideoCallModeTask(1, this));
    }

    @Override
    public void onVideoRemoved(MMtelSession session, int reason) {
        handler.post(new CallResumeTask(this, 2));
    }

    @Override
    public void onCallHealthChanged(MMtelSession session, int state) {
        handler.removeCallbacks(qualityTask);
        handler.post(qualityTask);
    }

    @Override
    public void onCallPropertiesChanged() {
        handler.post(new CallResumeTask(this, 3));
    }

    /** Hands the camera of the call to the held-call view and back. */
    static class CallVideoController {

        private final VideoInSurfaceView view;

        CallVideoController(VideoInSurfaceView view) {
            this.view = view;
        }

        void resume(OrientationListener source) {
            if (source instanceof VideoInput) {
                view.resume((VideoInput) source);
            }
        }
    }
}
