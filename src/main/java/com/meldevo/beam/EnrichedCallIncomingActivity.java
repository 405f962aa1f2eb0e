/*
 * Shows an incoming-call screen for the session VoiceCallHandler reports as ringing, with accept
 * and decline buttons only in MODE_PS. show() packs the mode ordinal and phone number into a
 * new-task intent, and onCreate unpacks them, sizes the window, binds views and loads the ringing
 * session, finishing at once if there is none. onStart and onStop add and remove the session,
 * telephony and call-sharing listeners. Their callbacks close the screen when the call ends or
 * refresh the caller details. A ringtone task is scheduled on resume and cancelled on pause, stop
 * or volume-down.
 */
package com.meldevo.beam;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.Ringtone;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.meldevo.beam.views.ThemeWrapper.WindowType;
import com.meldevo.portal.android.OblafenFragmentActivity;
import com.meldevo.portal.controllers.Contact;
import com.meldevo.portal.controllers.ContactHelper;
import com.meldevo.portal.controllers.OblafenController;
import com.meldevo.portal.controllers.SoundEffectController;
import com.meldevo.portal.controllers.UIController;
import com.meldevo.portal.controllers.VoiceCallHandler;
import com.meldevo.tool.ImageDiskLoader;
import com.meldevo.utils.Log;
import com.meldevo.utils.NetworkMode;
import com.meldevo.utils.StyleHelper;
import com.meldevo.utils.TaskScheduler;
import com.meldevo.utils.scheduling.ThreadManager;

import oblafen.Uri;
import oblafen.callsharing.CallSharingListener;
import oblafen.mmtel.MMtelSession;
import oblafen.mmtel.MMtelSessionListener;
import oblafen.telephony.TelephonyServiceListener;

public class EnrichedCallIncomingActivity extends OblafenFragmentActivity
        implements View.OnClickListener, CallSharingListener, MMtelSessionListener, TelephonyServiceListener {

    static final String TAG = EnrichedCallIncomingActivity.class.getSimpleName();

    private String phoneNumber;
    MMtelSession session;
    Contact callInfo;
    private String displayName;
    private ImageView avatarView;
    ImageView callImageView;
    TextView subjectView;
    View subjectArea;
    private TextView nameView;
    private TextView phoneView;
    TextView priorityView;
    private View declineButton;
    private View acceptButton;
    View locationArea;
    private View buttonArea;
    Ringtone ringtone;
    /**
     * Pending ringtone start; null means none is scheduled, so onResume creates a new one and
     * stopRingtone cancels and clears it.
     */
    private RingtoneTimerTask ringtoneTask;
    private boolean sessionRegistered = false;
    private final boolean ringing = false;
    private final boolean expired = false;
    /**
     * Set from the intent in onCreate before initViews reads it to decide whether the button area
     * is hidden.
     */
    private NetworkMode callMode = null;
    Handler handler;
    ImageDiskLoader imageLoader;

    public static void show(Context ctx, NetworkMode callMode, String phoneNumber) {
        Log.log(TAG, " show: phone = ", phoneNumber);
        Intent i = new Intent(ctx, EnrichedCallIncomingActivity.class);
        // The mode travels as its ordinal, so onCreate indexes NetworkMode.values() with it; a
        // null callMode fails here with a NullPointerException.
        i.putExtra("com.meldevo.beam.EXTRA_MODE", callMode.ordinal());
        i.putExtra("com.meldevo.beam.EXTRA_PHONE", phoneNumber);
        // NEW_TASK is needed because ctx need not be an activity; NO_HISTORY and
        // EXCLUDE_FROM_RECENTS keep the screen out of the back stack and recents.
        i.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        i.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
        i.addFlags(Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        ctx.startActivity(i);
        TimeFormatter.acquireWakeLock(ctx, 15000);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent callIntent = this.getIntent();
        // A missing extra falls back to MODE_PS, the mode with a full window and visible buttons;
        // an ordinal outside values() would throw ArrayIndexOutOfBoundsException.
        int modeIndex = callIntent.getIntExtra("com.meldevo.beam.EXTRA_MODE", NetworkMode.MODE_PS.ordinal());
        this.callMode = NetworkMode.values()[modeIndex];
        this.phoneNumber = callIntent.getStringExtra("com.meldevo.beam.EXTRA_PHONE");

        // These flags let the screen show over the lock screen and dismiss a non-secure keyguard,
        // pass touches outside the window to the windows behind, and remove the dim behind it.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);

        WindowManager.LayoutParams mWindowLayoutParams = getWindow().getAttributes();
        mWindowLayoutParams.gravity = Gravity.TOP;
        // Outside MODE_PS the window shrinks to its content and sits at the top as a banner;
        // initViews also hides the buttons in that case.
        if (callMode != NetworkMode.MODE_PS) {
            mWindowLayoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            mWindowLayoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
        }
        getWindow().setAttributes(mWindowLayoutParams);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        setContentView(R.layout.enriched_call_incoming);

        // initViews must run before updateViews, which writes to the views it looks up, and
        // loadSession must run before the session check.
        initViews();
        loadSession();

        if (session != null) {
            updateViews();

        } else {
            // With no ringing session there is nothing to answer, so the screen closes before
            // onStart registers anything.
            finish();
        }

    }

    @Override
    public void onStart() {

        super.onStart();
        Log.logDebug(TAG, " onStart");

        if (!finishing) {
            // 非终止状态才需要注册
            if (session != null) {
                // The session listener is added only when a session exists, so
                // onSessionStateChanged always has one to compare against.
                VoiceCallHandler.getInstance().addSessionListener(this);
            }
            // The casts pick the addListener overload for each interface, since this class
            // implements both.
            OblafenController.getInstance().getListener().addListener((TelephonyServiceListener) this);
            OblafenController.getInstance().getListener().addListener((CallSharingListener) this);

        }

    }

    @Override
    public void onResume() {
        super.onResume();
        Log.logDebug(TAG, " onResume");
        if (!finishing) {
            Log.logDebug(TAG, " onResume: mPlayIncomingRingTone=", this.ringtoneTask);
            // A task is created only when none is pending, so a second resume without a pause
            // cannot start a second ringtone; the 1000 ms delay lets the screen appear first.
            if (this.ringtoneTask == null) {
                this.ringtoneTask = new RingtoneTimerTask(this);//铃音
                TaskScheduler.getTimer().schedule(this.ringtoneTask, 1000L);
            }

            // Caller details are refreshed on every resume, on a new background thread.
            this.refreshEnrichedCallInfo();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        this.stopRingtone();
    }

    @Override
    public void onStop() {

        super.onStop();
        stopRingtone();

        // Listeners are removed on every stop, matching the registrations in onStart.
        VoiceCallHandler.getInstance().removeSessionListener(this);
        OblafenController.getInstance().getListener().removeListener((TelephonyServiceListener) this);
        OblafenController.getInstance().getListener().removeListener((CallSharingListener) this);
        //Decline the incoming call session
        if (sessionRegistered) {
            VoiceCallHandler.getInstance().hangUpCall(session.getSessionId());
        }

    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // The task is posted with zero delay and the screen finishes right away, without waiting
        // for it.
        if (id == R.id.decline_btn) {
            //Decline the incoming call session
            ThreadManager.post(new IncomingSessionTask(this), 0);
            finish();

        } else if (id != R.id.accept_btn) {
        } else {
            // Both flags false, the combination that always passes acceptCall's check.
            acceptCall(false, false);
        }

    }

    /**
     * Throws when isHeld is true but toHold is false; every other combination stops the sound,
     * unlocks the screen, opens a follow-up screen and finishes.
     */
    private void acceptCall(boolean toHold, boolean isHeld) {
        if (isHeld && !toHold) {
            throw new IllegalStateException(" wrong parameters");

        } else {

            SoundEffectController.getInstance().stopSound(-100);
            UIController.unlockScreen(this);

            // A non-zero video media type routes to the video screen; with toHold true the audio
            // path is taken even for a video session.
            if (!toHold && session.getVideoMediaType() != 0) {
                TimeFormatter.openVideoCallInNewTask(this, session.getRemoteURI(), true);

            } else {
                ThreadManager.post(new IncomingHoldToggleTask(this, isHeld, toHold), 0);

                String remoteUri = session.getRemoteURI();

                // A failure to open the in-call screen is printed but does not skip finish()
                // below, so this screen still closes.
                try {
                    DialerInCallActivity.show(this, remoteUri, 0);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            finish();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        Log.log(TAG, " onKeyDown: keyCode = ", keyCode);
        boolean res = true;

        // Back is consumed by returning true so it cannot dismiss the ringing screen; volume-down
        // silences both the sound effect and the ringtone and is consumed too.
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                break;
            case KeyEvent.KEYCODE_VOLUME_DOWN:
                SoundEffectController.getInstance().stopSound(-100);
                stopRingtone();
                break;
            default:
                res = super.onKeyDown(keyCode, event);
                break;
        }

        return res;
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        Log.log(TAG, " onKeyUp: keyCode = ", keyCode);

        // The same two keys are consumed on release, so their key-up never reaches the default
        // handling.
        return (keyCode != KeyEvent.KEYCODE_BACK) &&
                (keyCode != KeyEvent.KEYCODE_VOLUME_DOWN) ? super.onKeyUp(keyCode, event) : true;
    }

    private void updateViews() {
        // displayName is the remote URI's username set in loadSession. For an unknown caller the
        // stripped number becomes the name and the phone line is hidden; for a known contact the
        // contact's name is shown with the number below it.
        String name = StyleHelper.stripCountryCode(this.displayName);

        if (callInfo.isUnknown) {
            this.nameView.setText(name);
            this.phoneView.setVisibility(View.GONE);

        } else {
            this.nameView.setText(callInfo.displayName);
            this.phoneView.setText(name);
        }

        TimeFormatter.refreshContactRow(this, null, ContactHelper.getBuddyForContact(callInfo), callInfo, false);
        Bitmap av = UIController.getContactRecordAvatar(callInfo, 4);

        // Without an avatar bitmap the view is removed from layout rather than left empty.
        if (av == null) {
            this.avatarView.setVisibility(View.GONE);

        } else {

            this.avatarView.setImageBitmap(av);
            this.avatarView.setVisibility(View.VISIBLE);
        }

    }

    private void loadSession() {
        // The session comes from VoiceCallHandler, not from the intent, so whichever session is
        // ringing now is the one shown.
        session = VoiceCallHandler.getInstance().getRingingSession();
        if (session != null) {
            Uri uri = new Uri(session.getRemoteURI(), session.getRemoteDisplayName());
            Log.log(TAG, " onCreateView: remoteUri=" + uri, ", displayName=", session.getRemoteDisplayName());
            // The contact is looked up by the remote URI together with its display name.
            this.callInfo = ContactHelper.getContactByAndroidUri(this.getContentResolver(), uri);
            this.displayName = uri.getUsername();
        }

    }

    private void initViews() {

        handler = new Handler();
        imageLoader = ImageDiskLoader.getInstance(this, EnrichedCallIncomingActivity.class.getSimpleName(), 400);

        buttonArea = findViewById(R.id.button_area);
        // The root's layout params are replaced so it wraps its height, matching the WRAP_CONTENT
        // window set in onCreate.
        if (callMode != NetworkMode.MODE_PS) {
            buttonArea.setVisibility(View.GONE);
            View content = findViewById(android.R.id.content);
            content.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        }

        priorityView = (TextView) findViewById(R.id.priority);
        subjectView = (TextView) findViewById(R.id.subject);
        subjectArea = findViewById(R.id.subject_area);

        nameView = (TextView) findViewById(R.id.name);
        phoneView = (TextView) findViewById(R.id.phone);

        priorityView.setVisibility(View.GONE);

        this.declineButton = findViewById(R.id.decline_btn);
        this.declineButton.setOnClickListener(this);

        this.acceptButton = findViewById(R.id.accept_btn);
        this.acceptButton.setOnClickListener(this);

        locationArea = findViewById(R.id.location_area);

        this.avatarView = (ImageView) findViewById(R.id.avatar);
        this.callImageView = (ImageView) findViewById(R.id.image_call);
    }

    @Override
    public WindowType getWindowType() {
        return WindowType.FULLSCREEN;
    }

    private void stopRingtone() {
        Log.logDebug(TAG, " stopRingtone:");

        // Cancelling and clearing the task lets the next onResume schedule a fresh one.
        if (this.ringtoneTask != null) {
            this.ringtoneTask.cancel();
            this.ringtoneTask = null;
        }

        SoundEffectController.stopRingtone(this.ringtone);
    }

    @Override
    public void onCallInfoReceived(String remoteUri, Bundle info) {
        try {
            Log.log(TAG, " onCallInfoReceived: remoteUri = ", remoteUri);
            // Info for other calls is ignored, and the URI match ignores case. Any throwable is
            // printed, not passed back to the listener's caller.
            if (session.getRemoteURI().equalsIgnoreCase(remoteUri)) {

                refreshEnrichedCallInfo();
            }

        } catch (Throwable eta) {
            eta.printStackTrace();
        }
    }

    @Override
    public void onTextNoteReceived(String sessionId, String text) {
    }

    @Override
    public void onVoiceNoteReceived(String sessionId, String fileUri) {
    }

    @Override
    public void onLiveCommandReceived(String remoteUri, String msgType, String msgId) {
    }

    @Override
    public void onMediaFileProgress(String contributionId, int progressOfTotal) {

    }

    @Override
    public void onLiveMediaFileIncoming(String theRemoteUrl, String theMsgId, String theMimeType, String name) {
    }

    @Override
    public void onMediaFileStateChanged(String theRemoteUrl, String msgId, int theState, int status) {
    }

    @Override
    public void onCallComposerSessionChanged(String remoteUrl, int newState) {
    }

    @Override
    public void onTelephonyStateChanged(int newState) {

        Log.logDebug(TAG, " newState=", newState);

        // State 0 closes the screen through runOnUiThread, and isFinishing() skips this when the
        // activity is already closing.
        if (newState == 0) {

            if (!(isFinishing())) {
                runOnUiThread(new IncomingFinishTask(this));
            }
        }
    }

    @Override
    public void onCallDiverted(String sourceUri, String destinationUri, String remoteUri) {
    }

    @Override
    public void onRemoteCallStateChanged() {

    }

    @Override
    public void onCallReplaced() {
    }

    @Override
    public void onSessionStateChanged(MMtelSession newSession, int newState) {

        // Both ids are worked out with null checks only for the log line below.
        String sessionId = (newSession != null)
                ? newSession.getSessionId()
                : null;
        String mSessionIdtSessionId = (session != null)
                ? session.getSessionId() : null;

        Log.logDebug(TAG, " onSessionStateChanged: newState=", newState,
                ", sessionId=", sessionId,
                ", localSessionId=", mSessionIdtSessionId);

        // Close the screen once the ringing session has terminated
        if (session != null && newSession != null
                && newSession.getSessionId().equals(session.getSessionId())
                && newState == MMtelSession.STATE_TERMINATED) {

            finish();
        }
    }

    @Override
    public void onVideoOffered(MMtelSession session, int timeout) {

    }

    @Override
    public void onVideoRemoved(MMtelSession session, int errorCode) {

    }

    @Override
    public void onVideoRejected(MMtelSession session) {

    }

    @Override
    public void onVideoAccepted(MMtelSession session) {

    }

    @Override
    public void onCallHealthChanged(MMtelSession session, int newState) {
    }

    @Override
    public void onCallPropertiesChanged() {

    }

    private void refreshEnrichedCallInfo() {
        Log.log(TAG, " refreshEnrichedCallInfo:");
        // Each call starts a separate thread, from onResume and onCallInfoReceived alike, so
        // refreshes can overlap.
        new Thread(new EnrichedCallRefresher(this)).start();
    }

}
