/*
 * Keeps one process-wide call handler between the telephony service reached through
 * OblafenController and the app's screens. init must run before getInstance returns anything; the
 * constructor subscribes to telephony and video-share events, and destroy unsubscribes. Outgoing,
 * barged and diverted calls are created through the call manager, then addListenerAndCheckStatus
 * attaches this handler to each session. Session events arrive in onSessionStateChanged and the
 * video callbacks, which play sounds, post UI work and fan the event out to weakly held listeners.
 * After state changes the proximity wake lock is taken or released depending on whether a plain
 * voice call is in progress.
 */
package com.meldevo.portal.controllers;

import android.app.Activity;
import android.content.Context;
import android.os.PowerManager;

import com.oblafen.service.flootingwindow.BackToCallWindow;
import com.meldevo.beam.DialerInCallActivity;
import com.meldevo.beam.FeedBackCallActivity;
import com.meldevo.beam.app.BeamApp;
import com.meldevo.beam.cropimage.WeakRefUtils;
import com.meldevo.oblafen.settings.PreferencesController;
import com.meldevo.portal.android.ActivityCallbacks;
import com.meldevo.utils.Log;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import oblafen.OblafenException;
import oblafen.Uri;
import oblafen.callsetup.OrientationListener;
import oblafen.callsetup.VideoOutput;
import oblafen.call.CallService;
import oblafen.call.VideoShareListener;
import oblafen.mmtel.CallAlreadyActiveException;
import oblafen.mmtel.MMtelSession;
import oblafen.mmtel.MMtelSessionListener;
import oblafen.telephony.TelephonyService;
import oblafen.telephony.TelephonyServiceListener;

public class VoiceCallHandler implements MMtelSessionListener, TelephonyServiceListener, VideoShareListener {
    /**
     * Set by init and cleared by destroy; getInstance returns null outside that window.
     */
    private static VoiceCallHandler instance;
    /**
     * Holds WeakReference entries added through WeakRefUtils, so a listener that is garbage
     * collected stops receiving events even without removeSessionListener; every access goes
     * through this object's monitor.
     */
    private final ArrayList listeners = new ArrayList(3);
    /**
     * These ids start at -1 and are replaced only by setNotificationIds; the ongoing, busy, ended
     * and on-hold ones are handed to SoundEffectController as sound ids.
     */
    private int foregroundNotificationId = -1;
    private int ongoingNotificationId = -1;
    private int busyNotificationId = -1;
    private int missedNotificationId = -1;
    private int endedNotificationId = -1;
    private int onHoldNotificationId = -1;
    /**
     * Created lazily by startProximitySensor and set back to null by stopProximitySensor, so every
     * stop forces a fresh lock on the next start.
     */
    private PowerManager.WakeLock proximityWakeLock;
    /**
     * Set by onCallDiverted for a video call; the next terminated event of a session that was
     * active consumes it and skips the ended sound once.
     */
    private boolean pendingVideoHangup;
    /**
     * Set together with pendingVideoHangup; consumed by the next addListenerAndCheckStatus that is
     * allowed to play sound, which then skips the outgoing call sound once.
     */
    private boolean pendingVideoSwitch;
    /**
     * Rebuilt from the file-transfer service on each telephony state change and extended by
     * addOngoingFileTransfer in between.
     */
    private final ArrayList ongoingFileTransfers = new ArrayList(3);
    /**
     * first holds the original session id and second the replacement session created by
     * onCallDiverted; handlePendingTransfers decides when the pair is finished.
     */
    private TextPair pendingTransfer;

    /**
     * OblafenController must already be set up, because its listener hub is used here to register
     * for telephony and video-share events.
     */
    private VoiceCallHandler(Context context) {
        OblafenController.getInstance().getListener().addTelephonyListener((TelephonyServiceListener)this);
        OblafenController.getInstance().getListener().addVideoShareListener((VideoShareListener)this);
    }

    /**
     * A second init replaces the instance without unregistering the old one, so destroy must run
     * first or the old handler keeps receiving events.
     */
    public static void init(Context context) {
        instance = new VoiceCallHandler(context);
    }

    public static VoiceCallHandler getInstance() {
        return instance;
    }

    /**
     * Does nothing when init has not run; otherwise unregisters before dropping the reference so
     * no event reaches a discarded handler.
     */
    public static void destroy() {
        if(instance != null) {
            instance.unregisterListeners();
            instance = null;
        }
    }

    private void unregisterListeners() {
        OblafenController.getInstance().getListener().removeTelephonyListener((TelephonyServiceListener)this);
        OblafenController.getInstance().getListener().removeVideoShareListener((VideoShareListener)this);
    }

    public void clearState() {
    }

    /**
     * Turns the call manager's boolean answer into CallAlreadyActiveException, which is how
     * createSession and createVideoSession stop before dialling.
     */
    public void checkCanMakeCall(String to) throws CallAlreadyActiveException {
        if(!getCallManager().canMakeCall(to)) {
            throw new CallAlreadyActiveException();
        }
    }

    public boolean canMakeCall() {
        return getCallManager().canMakeCall((String)null);
    }

    /**
     * Returns the hold state after the toggle. A held call that canUnholdCall refuses stays held
     * and true is returned unchanged; otherwise the request is issued and the flipped state is
     * returned, e.g. not held, holdCallWithId, then true.
     */
    public boolean toggleHold(MMtelSession session) {
        // Despite its name this first holds the current hold state; it is inverted only after the
        // hold or unhold request returns without throwing.
        boolean newIsOnHoldState = this.isOnHold(session);
        String sessionId = session.getSessionId();
        if(newIsOnHoldState) {
            if(!getCallManager().canUnholdCall(sessionId)) {
                return newIsOnHoldState;
            }

            getCallManager().unholdCallWithId(sessionId);
        } else {
            getCallManager().holdCallWithId(session.getSessionId());
        }

        if(!newIsOnHoldState) {
            newIsOnHoldState = true;
        } else {
            newIsOnHoldState = false;
        }

        return newIsOnHoldState;
    }

    /**
     * Until this runs each id stays -1, and that -1 is what SoundEffectController receives for
     * outgoing, busy, ended and on-hold sounds.
     */
    public void setNotificationIds(int foreground, int ongoing, int busy, int missed, int ended, int onHold) {
        this.foregroundNotificationId = foreground;
        this.ongoingNotificationId = ongoing;
        this.busyNotificationId = busy;
        this.missedNotificationId = missed;
        this.endedNotificationId = ended;
        this.onHoldNotificationId = onHold;
    }

    /**
     * Any failure, including a null call manager, is printed instead of thrown, unlike
     * hangUpSession.
     */
    public void hangUpCall(String sessionId) {
        try {
            getCallManager().hangUpCallWithId(sessionId);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public void declineInvitation() {
        Log.a(new Object[]{"VoiceCallHandler: declineInvitation"});
        getCallManager().rejectCall();
    }

    public void acceptInvitation(boolean acceptAsVoiceOnly) {
        Log.a(new Object[]{"VoiceCallHandler: acceptInvitation: acceptAsVoiceOnly=", Boolean.valueOf(acceptAsVoiceOnly)});
        getCallManager().answerCall(false, acceptAsVoiceOnly);
    }

    public void acceptInvitationSilently(boolean acceptAsVoiceOnly) {
        Log.a(new Object[]{"VoiceCallHandler: acceptInvitationSilently"});
    }

    public void hangUpForegroundCall() {
        this.hangUpSession(this.getForegroundSession());
    }

    /**
     * A null session, such as an absent foreground call, is ignored; exceptions from the call
     * manager propagate to the caller.
     */
    public void hangUpSession(MMtelSession session) {
        if(session != null) {
            getCallManager().hangUpCallWithId(session.getSessionId());
        }

    }

    /**
     * Both sessions are captured before either hang-up, so the second request targets the call
     * that was in the foreground at the start even if the call manager moves calls after the
     * first; each hang-up has its own try so one failure still lets the other run.
     */
    public void hangUpAllCalls() {
        MMtelSession fg = this.getForegroundSession();
        MMtelSession bg = this.getBackgroundSession();
        if(bg != null) {
            try {
                this.hangUpSession(bg);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        if(fg != null) {
            try {
                this.hangUpSession(fg);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * These session getters return null or false whenever getCallManager returns null instead of
     * throwing.
     */
    public MMtelSession getForegroundSession() {
        return getCallManager() == null?null:getCallManager().getForegroundCall();
    }

    public MMtelSession getBackgroundSession() {
        return getCallManager() == null?null:getCallManager().getBackgroundCall();
    }

    public MMtelSession getRingingSession() {
        return getCallManager() == null?null:getCallManager().getRingingCall();
    }

    public boolean hasBackgroundSession() {
        return getCallManager() == null?false:getCallManager().hasBackgroundCall();
    }

    public boolean hasForegroundSession() {
        return getCallManager() == null?false:getCallManager().hasForegroundCall();
    }

    public MMtelSession getSessionById(String sessionId) {
        return getCallManager() == null?null:getCallManager().getSessionWithId(sessionId);
    }

    /**
     * Returns null while disconnected. With lookupActiveCallsOnly off, the first session from
     * getAllSessionsWithRemoteUri is used, which needs an exact remote URI match; with it on, only
     * the foreground and background calls are checked, and a call also matches when uri equals its
     * remote username run through ContactHelper.formatToSipUri.
     */
    public MMtelSession findSessionByRemoteUri(String uri) {
        if(OblafenController.getInstance().isConnected()) {
            if(!BeamApp.getConfig().lookupActiveCallsOnly) {
                MMtelSession[] sessions = this.getAllSessionsWithRemoteUri(uri);
                if(sessions != null && sessions.length > 0) {
                    return sessions[0];
                }
            } else {
                // Foreground is checked before background, so when both calls match the foreground
                // one is returned.
                MMtelSession s = getCallManager().getForegroundCall();
                if(s != null) {
                    try {
                        // Failures while parsing the remote URI are caught, so a malformed URI
                        // just moves the search on to the background call.
                        String remoteUri = s.getRemoteURI();
                        if(remoteUri != null && remoteUri.equals(uri) || uri.equals(ContactHelper.formatToSipUri((new Uri(remoteUri)).getUsername()))) {
                            return s;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                s = getCallManager().getBackgroundCall();
                if(s != null) {
                    try {
                        String remoteUri = s.getRemoteURI();
                        if(remoteUri != null && remoteUri.equals(uri)) {
                            return s;
                        }

                        // Second form of match: the remote username re-formatted with
                        // ContactHelper.formatToSipUri, for when the stored remote URI and the
                        // searched uri are written differently.
                        if(uri.equals(ContactHelper.formatToSipUri((new Uri(remoteUri)).getUsername()))) {
                            return s;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        return null;
    }

    /**
     * Looked up on every call rather than cached, so it follows whatever telephony service
     * OblafenController currently holds and may be null.
     */
    public static TelephonyService getCallManager() {
        return OblafenController.getInstance().getTelephonyService();
    }

    /**
     * True only when connected and the call state equals 1, the same value updateProximitySensor
     * treats as being in a call.
     */
    public boolean isCallActive() {
        return !OblafenController.getInstance().isConnected()?false:1 == getCallManager().getCallState();
    }

    /**
     * Synchronised with removeSessionListener and getListeners so the list never changes while a
     * snapshot is built; the loop only logs entries, including ones whose referent is already
     * gone.
     */
    public synchronized void addSessionListener(MMtelSessionListener sessionListener) {
        boolean added = WeakRefUtils.add(this.listeners, sessionListener);
        Log.a(new Object[]{"VoiceCallHandler: addMMtelSessionListener: -----", Boolean.valueOf(added), " sessionListener =", sessionListener});

        for(int index = 0; index < this.listeners.size(); ++index) {
            try {
                WeakReference item = (WeakReference)this.listeners.get(index);
                Log.a(new Object[]{"VoiceCallHandler: listener: ", item.get()});
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        Log.a(new Object[]{"VoiceCallHandler: addMMtelSessionListener: -----", Boolean.valueOf(added), " sessionListener =", sessionListener});
    }

    /**
     * Removal goes through WeakRefUtils so it matches the weak entry wrapping sessionListener
     * rather than the listener object itself.
     */
    public synchronized void removeSessionListener(MMtelSessionListener sessionListener) {
        boolean removed = WeakRefUtils.remove(this.listeners, sessionListener);
        Log.a(new Object[]{"VoiceCallHandler: removeMMtelSessionListener: ----- removed= ", Boolean.valueOf(removed), " sessionListener =", sessionListener});

        for(int index = 0; index < this.listeners.size(); ++index) {
            try {
                WeakReference item = (WeakReference)this.listeners.get(index);
                Log.a(new Object[]{"VoiceCallHandler: listener: ", item.get()});
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        Log.a(new Object[]{"VoiceCallHandler: removeMMtelSessionListener: ----- removed= ", Boolean.valueOf(removed), " sessionListener =", sessionListener});
    }

    /**
     * The availability check comes first, so a busy line fails with CallAlreadyActiveException
     * before makeCall is reached; the new session is then wired to this handler.
     */
    public MMtelSession createSession(String to, String subject, boolean inviteViaRefer, String localUri) throws OblafenException, CallAlreadyActiveException {
        Log.a(new Object[]{"VoiceCallHandler: createSession: to=", to, " subject : ", subject});
        checkCanMakeCall(to);
        MMtelSession session = getCallManager().makeCall(to, subject, inviteViaRefer, localUri);
        this.addListenerAndCheckStatus(session);
        return session;
    }

    /**
     * Same flow as createSession, but the call is placed through makeVideoCall.
     */
    public MMtelSession createVideoSession(String to, boolean bidirectionalVideo, boolean isInviteViaRefer, Object calledForToP2p, String localUri) throws OblafenException, CallAlreadyActiveException {
        Log.a(new Object[]{"VoiceCallHandler: createVideoSession: to=", to, ", twoWay=", Boolean.valueOf(bidirectionalVideo), ", videoOnly=", Boolean.valueOf(isInviteViaRefer), ", localUri=", localUri});
        checkCanMakeCall(to);
        MMtelSession session = getCallManager().makeVideoCall(to, localUri);
        this.addListenerAndCheckStatus(session);
        return session;
    }

    /**
     * Unlike the create methods, canMakeCall is not consulted; the session returned by
     * getBroadworksSca is attached to this handler the same way.
     */
    public MMtelSession bargeOrRetrieveSession(String privateAlias, int lineId) {
        MMtelSession session = OblafenController.getInstance().getTelephonyService().getBroadworksSca().bargeOrRetrieveCall(privateAlias, lineId);
        this.addListenerAndCheckStatus(session);
        return session;
    }

    /**
     * Returns false when the session was already terminated and its event was replayed, true
     * otherwise. Example: state 2 goes to onSessionStateChanged(session, 2), which runs the whole
     * termination path as a real event would.
     */
    private boolean addListenerAndCheckStatus(MMtelSession session) {
        boolean wasAdded = false;
        session.addListener(this);
        int state = session.getState();
        // The session may already have terminated before the listener was attached
        if(state == 2) {
            Log.a(new Object[]{"VoiceCallHandler: addListenerAndCheckStatus: misssed on session terminated event"});
            // Replaying the event also removes this handler from the session again at the end of
            // onSessionStateChanged.
            this.onSessionStateChanged(session, state);
        } else {
            // When outgoing sound is suppressed, pendingVideoSwitch is left set for a later
            // session; otherwise a pending switch swallows exactly one outgoing call sound.
            if(!OblafenController.isOutgoingSoundSuppressed()) {
                if(this.pendingVideoSwitch) {
                    this.pendingVideoSwitch = false;
                } else {
                    SoundEffectController.playOutgoingCallSound(this.ongoingNotificationId);
                }
            }

            wasAdded = true;
        }

        return wasAdded;
    }

    /**
     * Works only on the foreground call; with none, IllegalStateException is thrown rather than
     * OblafenException.
     */
    public void offerVideo(OrientationListener orientationListener, VideoOutput videoOutput) throws OblafenException {
        Log.a(new Object[]{"VoiceCallHandler: offerVideo"});
        MMtelSession session = this.getForegroundSession();
        if(session == null) {
            throw new IllegalStateException("No active session");
        } else {
            session.offerVideo(orientationListener, videoOutput);
        }
    }

    /**
     * When the replacement call (second) reaches state 1 the original (first) is hung up; any
     * non-zero state of the replacement ends tracking, and so does state 2 of the original.
     * Example: second goes 0 then 1, the original is hung up and the pair cleared; second goes
     * straight to 2, the pair is cleared with the original still up.
     */
    private void handlePendingTransfers(String sessionIdChanged, int newState) {
        if(this.pendingTransfer != null) {
            if(sessionIdChanged.equals(this.pendingTransfer.second)) {
                if(newState == 1) {
                    Log.b("VoiceCallHandler: handlePendingCallTransfers: transfer completed, hanging up original call");
                    getCallManager().hangUpCallWithId(this.pendingTransfer.first);
                }

                // State 0 keeps the pair pending so a later state 1 can still complete the
                // transfer.
                if(newState != 0) {
                    this.pendingTransfer = null;
                }
            } else if(sessionIdChanged.equals(this.pendingTransfer.first) && newState == 2) {
                this.pendingTransfer = null;
            }
        }

    }

    /**
     * The whole body runs inside catch Throwable so no failure reaches the caller. The order
     * matters: stop the sound, update transfers, run termination work, notify listeners, detach on
     * termination, then update the proximity lock.
     */
    @Override
    public void onSessionStateChanged(MMtelSession session, int newState) {
        try {
            Log.a(new Object[]{"VoiceCallHandler: onSessionStateChanged: newState=", Integer.valueOf(newState), ", statusCode=", Integer.valueOf(session.getResponseStatusCode()), ", isIncoming=", Boolean.valueOf(session.isIncoming())});
            // The same -100 sound id is also stopped when the telephony state returns to 0.
            SoundEffectController.getInstance().stopSound(-100);

            // A separate try keeps a failing transfer step from skipping the termination work and
            // listener fan-out below.
            try {
                String sessionId = session.getSessionId();
                if(sessionId != null) {
                    this.handlePendingTransfers(sessionId, newState);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            if(newState == 2) {
                try {
                    // Only outgoing calls that were ever active close the call composer for the
                    // remote username.
                    if(!session.isIncoming() && session.hasBeenActive()) {
                        String username = (new Uri(session.getRemoteURI())).getUsername();
                        OblafenController.getInstance().getCallPlusService().closeCallComposer(username);
                    }
                } catch (Throwable e) {
                    e.printStackTrace();
                }

                // The ended sound plays only for calls that connected, and a pending video hang-up
                // from onCallDiverted suppresses it once and clears the flag.
                if(session.hasBeenActive()) {
                    if(this.pendingVideoHangup) {
                        this.pendingVideoHangup = false;
                    } else {
                        SoundEffectController.getInstance().playSoundOnVoiceStream(this.endedNotificationId);
                    }
                }

                int responseStatusCode = session.getResponseStatusCode();
                // Outgoing failures are reported by final response status: 415 posts
                // ShowDialogTask2 to the UI handler, while 486 or 603 play the busy sound and
                // notify the UI. Any other status produces nothing here.
                if(!session.isIncoming()) {
                    if(responseStatusCode == 415) {
                        UIController.getUiHandler().post(new ShowDialogTask2(this, responseStatusCode));
                    } else if(responseStatusCode == 486 || responseStatusCode == 603) {
                        SoundEffectController.getInstance().playSound(this.busyNotificationId);
                        UIController.notifyNetwork();
                    }
                }

                // Feedback is offered only when the config enables it, the duration is above zero,
                // no call is still active and the no-remind preference is off; e.g. a rejected
                // call with duration 0 shows nothing.
                if(BeamApp.getConfig().callFeedbackEnabled) {
                    try {
                        Context applicationContext = BeamApp.getInstance().getApplicationContext();
                        boolean isCurrentInCall = this.isCallActive();
                        long duration = session.getDuration();
                        Log.b(new Object[]{"VoiceCallHandler: onSessionStateChanged: remoteuri=", session.getRemoteURI(), ", sessionId", session.getSessionId(), ", isCurrentInCall=", Boolean.valueOf(isCurrentInCall), ", duration=", Long.valueOf(duration)});
                        boolean noRemind = PreferencesController.getBooleanPreference(UIController.getAppContext(), "USER_PREF_CALL_FEEDBACK_NO_REMIND", false);
                        if(duration > 0L && !isCurrentInCall && !noRemind) {
                            FeedBackCallActivity.showFeedbackForSession(applicationContext, session);
                        }
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                }

                // Released on every termination, whether or not the call connected.
                UIController.releaseScreenLock();
            }

            // Listeners hear the event after the handler's own termination work. The snapshot is
            // taken under the lock, so a listener may add or remove listeners during its callback;
            // null slots are skipped and each callback has its own try.
            MMtelSessionListener[] listeners = this.getListeners();
            MMtelSessionListener[] snapshot = listeners;
            int count = listeners.length;

            for(int index = 0; index < count; ++index) {
                MMtelSessionListener listener = snapshot[index];
                if(listener != null) {
                    try {
                        Log.a(new Object[]{"VoiceCallHandler: onSessionStateChanged : listener=" + listener});
                        listener.onSessionStateChanged(session, newState);
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                }
            }

            // Detaching comes last so the listeners above still saw the terminated event; later
            // events for this session no longer reach this handler.
            if(newState == 2) {
                UIController.notifyFinish();
                session.removeListener(this);
            }

            // Re-evaluated after every state change, terminated or not, because any change can
            // start or end a plain voice call.
            this.updateProximitySensor();
        } catch (Throwable e) {
            e.printStackTrace();
        }

    }

    /**
     * Pure fan-out; a listener exception is logged through Log.b and the loop moves on.
     */
    @Override
    public void onVideoAccepted(MMtelSession session) {
        MMtelSessionListener[] listeners = this.getListeners();
        MMtelSessionListener[] snapshot = listeners;
        int count = listeners.length;

        for(int index = 0; index < count; ++index) {
            MMtelSessionListener listener = snapshot[index];
            if(listener != null) {
                try {
                    listener.onVideoAccepted(session);
                } catch (Throwable e) {
                    Log.b(e, new String[]{"VoiceCallHandler: exception in listener"});
                }
            }
        }

    }

    /**
     * The UI is notified of the offer only when the current activity is not an ActivityCallbacks
     * in default mode 1; listeners are told in every case.
     */
    @Override
    public void onVideoOffered(MMtelSession session, int videoMediaType) {
        Activity activity = UIController.getCurrentActivity();
        boolean isVideoCallScreenVisible = false;
        if(activity instanceof ActivityCallbacks) {
            int mode = ((ActivityCallbacks)activity).getDefaultMode();
            if(mode == 1) {
                isVideoCallScreenVisible = true;
            } else {
                isVideoCallScreenVisible = false;
            }
        }

        Log.a(new Object[]{"VoiceCallHandler: onVideoOffered: videoMediaType=", Integer.valueOf(videoMediaType), ", isVideoCallScreenVisible=", Boolean.valueOf(isVideoCallScreenVisible)});
        if(!isVideoCallScreenVisible) {
            UIController.notifyMMtelSession(session, videoMediaType);
        }

        MMtelSessionListener[] listeners = this.getListeners();
        MMtelSessionListener[] snapshot = listeners;
        int count = listeners.length;

        for(int index = 0; index < count; ++index) {
            MMtelSessionListener listener = snapshot[index];
            if(listener != null) {
                try {
                    listener.onVideoOffered(session, videoMediaType);
                } catch (Throwable e) {
                    Log.b(e, new String[]{"VoiceCallHandler: exception in listener"});
                }
            }
        }

    }

    /**
     * Each listener call sits in its own try, so a failure in one does not stop the rest.
     */
    @Override
    public void onVideoRejected(MMtelSession session) {
        MMtelSessionListener[] listeners = this.getListeners();
        MMtelSessionListener[] snapshot = listeners;
        int count = listeners.length;

        for(int index = 0; index < count; ++index) {
            MMtelSessionListener listener = snapshot[index];

            try {
                listener.onVideoRejected(session);
            } catch (Throwable e) {
                Log.b(e, new String[]{"VoiceCallHandler: exception in listener"});
            }
        }

    }

    @Override
    public void onVideoRemoved(MMtelSession session, int reason) {
        MMtelSessionListener[] listeners = this.getListeners();
        MMtelSessionListener[] snapshot = listeners;
        int count = listeners.length;

        for(int index = 0; index < count; ++index) {
            MMtelSessionListener listener = snapshot[index];
            if(listener != null) {
                try {
                    listener.onVideoRemoved(session, reason);
                } catch (Throwable e) {
                    Log.b(e, new String[]{"VoiceCallHandler: exception in listener"});
                }
            }
        }

    }

    @Override
    public void onCallHealthChanged(MMtelSession session, int health) {
        MMtelSessionListener[] listeners = this.getListeners();
        MMtelSessionListener[] snapshot = listeners;
        int count = listeners.length;

        for(int index = 0; index < count; ++index) {
            MMtelSessionListener listener = snapshot[index];
            if(listener != null) {
                try {
                    listener.onCallHealthChanged(session, health);
                } catch (Throwable e) {
                    Log.b(e, new String[]{"VoiceCallHandler: exception in listener"});
                }
            }
        }

    }

    /**
     * After the fan-out the hold tone follows the foreground call: it plays when the remote side
     * holds and the local side does not, and is stopped in every other case, including a local
     * hold.
     */
    @Override
    public void onCallPropertiesChanged() {
        MMtelSessionListener[] listeners = this.getListeners();
        MMtelSessionListener[] snapshot = listeners;
        int count = listeners.length;

        for(int index = 0; index < count; ++index) {
            MMtelSessionListener listener = snapshot[index];
            if(listener != null) {
                try {
                    listener.onCallPropertiesChanged();
                } catch (Throwable e) {
                    Log.b(e, new String[]{"VoiceCallHandler: exception in listener"});
                }
            }
        }

        MMtelSession ses = this.getForegroundSession();
        if(ses != null) {
            if(!this.isOnHold(ses) && ses.isRemoteOnHold()) {
                SoundEffectController.playVoiceSoundNoVibrate(this.onHoldNotificationId);
            } else {
                SoundEffectController.getInstance().stopSound(this.onHoldNotificationId);
            }
        }

    }

    // Snapshot of the registered listeners; cleared references leave null slots
    private synchronized MMtelSessionListener[] getListeners() {
        // A fresh array is built on each call, so callers can iterate outside the lock while the
        // list changes, and array indices line up with list entries.
        int size = this.listeners.size();
        MMtelSessionListener[] result = new MMtelSessionListener[this.listeners.size()];

        for(int i = 0; i < size; ++i) {
            try {
                MMtelSessionListener listener = (MMtelSessionListener)((WeakReference)this.listeners.get(i)).get();
                if(listener != null) {
                    result[i] = listener;
                }
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }

        return result;
    }

    /**
     * The file-transfer list is refreshed on every change. In state 2 this handler attaches to the
     * ringing call, or, when nothing rings and the config allows, to the foreground call; with a
     * ringing call, an existing foreground call triggers notifyStop, otherwise
     * notifyEnduserConfirmation with the caller's URI. State 0 stops the -100 sound and hides the
     * back-to-call window.
     */
    @Override
    public void onTelephonyStateChanged(int state) {
        Log.a(new Object[]{"VoiceCallHandler: onTelephonyStateChanged: state=", Integer.valueOf(state)});
        this.refreshOngoingFileTransfers();
        if(2 == state) {
            TelephonyService callManager = OblafenController.getInstance().getTelephonyService();
            MMtelSession ringingSession = callManager.getRingingCall();
            if(ringingSession == null && BeamApp.getConfig().listenToForegroundWithoutRinging) {
                // This early return also skips updateProximitySensor for this event.
                callManager.getForegroundCall().addListener(this);
                return;
            }

            if(ringingSession != null) {
                ringingSession.addListener(this);
                if(callManager.hasForegroundCall()) {
                    UIController.notifyStop();
                } else {
                    UIController.notifyEnduserConfirmation(ringingSession.getRemoteURI());
                }
            }
        } else if(state == 0) {
            SoundEffectController.getInstance().stopSound(-100);
            BackToCallWindow.hide(UIController.getAppContext());
        }

        this.updateProximitySensor();
    }

    /**
     * Looks at the video share service, not the file-transfer list: either direction in a non-zero
     * state counts, and any exception, including a missing service, counts as no transfer.
     */
    private boolean hasActiveFileTransfer() {
        boolean hasActiveFileTransfer = false;

        try {
            CallService videoShareService = OblafenController.getInstance().getVideoShareService();
            if(videoShareService.getIncomingState() != 0 || videoShareService.getOutgoingState() != 0) {
                hasActiveFileTransfer = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return hasActiveFileTransfer;
    }

    /**
     * The proximity lock is held only for a plain voice call: call state 1, a foreground session
     * in state 1, no video media and no video-share activity. Example: call state 1 with a video
     * foreground call makes isVideoCall true, so stopProximitySensor runs. An exception leaves the
     * lock as it was.
     */
    private void updateProximitySensor() {
        try {
            boolean isInVoiceCall = true;
            int callState = getCallManager().getCallState();
            Log.b(new Object[]{"VoiceCallHandler: takeOrReleasePowerLock: callState=", Integer.valueOf(callState)});
            if(callState != 1) {
                isInVoiceCall = false;
            } else {
                MMtelSession foregroundSession = this.getForegroundSession();
                if(foregroundSession != null) {
                    boolean isVideoCall = this.isVideoCall(foregroundSession);
                    int state = foregroundSession.getState();
                    Log.b(new Object[]{"VoiceCallHandler: takeOrReleasePowerLock: isVideoCall=", Boolean.valueOf(isVideoCall), ", state=", Integer.valueOf(state)});
                    if(isVideoCall || state != 1 || this.hasActiveFileTransfer()) {
                        isInVoiceCall = false;
                    }
                } else {
                    isInVoiceCall = false;
                }
            }

            Log.b(new Object[]{"VoiceCallHandler: takeOrReleasePowerLock: isInVoiceCall=", Boolean.valueOf(isInVoiceCall)});
            if(isInVoiceCall) {
                this.startProximitySensor();
            } else {
                this.stopProximitySensor();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public void acceptVideoOffer(MMtelSession session, OrientationListener orientationListener, VideoOutput videoOutput) throws OblafenException {
        session.acceptVideoOffer(orientationListener, videoOutput, true);
    }

    /**
     * Compares by session id; false when either argument is null, so two nulls are not the same
     * session.
     */
    public boolean isSameSession(MMtelSession session1, MMtelSession session2) {
        return session1 != null && session2 != null?session1.getSessionId().equals(session2.getSessionId()):false;
    }

    /**
     * Any non-zero video media type counts as video; a null session or a failing lookup counts as
     * voice.
     */
    public boolean isVideoCall(MMtelSession session) {
        boolean isVideoCall = false;
        if(session != null) {
            try {
                isVideoCall = session.getVideoMediaType() != 0;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return isVideoCall;
    }

    /**
     * Returns false while disconnected without touching session; when connected, session must be
     * non-null.
     */
    public boolean isOnHold(MMtelSession session) {
        return !OblafenController.getInstance().isConnected()?false:getCallManager().isCallOnHold(session.getSessionId());
    }

    /**
     * A null localUri yields null, but no matching sessions yields an empty array. Matching uses
     * Uri.isSameUser rather than string equality, and unlike the remote-URI lookup the online
     * state is not checked.
     */
    public MMtelSession[] getAllSessionsWithLocalUri(String localUri) {
        Log.a(new Object[]{"VoiceCallHandler: getAllSessionWithLocalUri: localUri=", localUri});
        if(localUri == null) {
            return null;
        } else {
            String[] allIds = OblafenController.getInstance().getTelephonyService().getAllIds();
            Log.a(new Object[]{"VoiceCallHandler: getAllSessionWithLocalUri: sessionIds =", Integer.valueOf(allIds == null?0:allIds.length)});
            ArrayList matchingSessions = new ArrayList();
            int idCount = allIds == null ? 0 : allIds.length;

            for(int index = 0; index < idCount; ++index) {
                String sessionId = allIds[index];
                MMtelSession session = OblafenController.getInstance().getTelephonyService().getSessionWithId(sessionId);
                Log.a(new Object[]{"VoiceCallHandler: getAllSessionWithLocalUri: session.getLocalURI() =", session == null?null:session.getLocalURI()});
                if(session != null && Uri.isSameUser(localUri, session.getLocalURI())) {
                    matchingSessions.add(session);
                }
            }

            MMtelSession[] result = (MMtelSession[])matchingSessions.toArray(new MMtelSession[matchingSessions.size()]);
            Log.a(new Object[]{"VoiceCallHandler: getAllSessionWithLocalUri: result =", Integer.valueOf(result != null?result.length:0)});
            return result;
        }
    }

    /**
     * Returns null for a null URI, when offline or when there are no session ids; otherwise an
     * array, possibly empty, of sessions whose remote URI equals remoteUri exactly.
     * findSessionByRemoteUri handles both null and empty.
     */
    public MMtelSession[] getAllSessionsWithRemoteUri(String remoteUri) {
        Log.a(new Object[]{"VoiceCallHandler: getAllSessionWithRemoteUri: remoteUri =", remoteUri});
        if(remoteUri == null) {
            return null;
        } else if(!OblafenController.getInstance().isOnline()) {
            return null;
        } else {
            String[] allIds = OblafenController.getInstance().getTelephonyService().getAllIds();
            Log.a(new Object[]{"VoiceCallHandler: getAllSessionWithRemoteUri: sessionIds =", Integer.valueOf(allIds == null?0:allIds.length)});
            if(allIds != null && allIds.length != 0) {
                ArrayList matchingSessions = new ArrayList();
                int idCount = allIds.length;

                for(int index = 0; index < idCount; ++index) {
                    String sessionId = allIds[index];
                    MMtelSession session = OblafenController.getInstance().getTelephonyService().getSessionWithId(sessionId);
                    Log.a(new Object[]{"VoiceCallHandler: getAllSessionWithRemoteUri: session.getRemoteURI() =", session == null?null:session.getRemoteURI(), " ."});
                    if(session != null && remoteUri.equals(session.getRemoteURI())) {
                        matchingSessions.add(session);
                    }
                }

                MMtelSession[] result = (MMtelSession[])matchingSessions.toArray(new MMtelSession[matchingSessions.size()]);
                Log.a(new Object[]{"VoiceCallHandler: getAllSessionWithRemoteUri: result =", Integer.valueOf(result != null?result.length:0)});
                return result;
            } else {
                return null;
            }
        }
    }

    /**
     * An audio hold takes precedence: a held call is unheld, and only otherwise is a held video
     * stream resumed. Returns false when neither applies.
     */
    public boolean resumeSession(MMtelSession session) {
        boolean result = false;
        String sessionId = session.getSessionId();
        if(this.isOnHold(session)) {
            result = getCallManager().unholdCallWithId(sessionId);
        } else if(getCallManager().isVideoOnHold(sessionId, false)) {
            result = getCallManager().unholdVideoCallWithId(sessionId);
        }

        return result;
    }

    /**
     * Ignored when no call manager is available, and any error is printed rather than thrown;
     * answerAsRegularCall follows the same pattern.
     */
    public void setSpeakerOn(boolean onNotOff) {
        try {
            TelephonyService callManager = getCallManager();
            if(callManager != null) {
                callManager.setSpeakerMode(onNotOff);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }

    }

    public void answerAsRegularCall() {
        try {
            TelephonyService callManager = getCallManager();
            if(callManager != null) {
                callManager.answerAsRegularCall();
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }

    }

    /**
     * The list is cleared first, so if the service or its list is unavailable it ends up empty
     * rather than stale; ids from addOngoingFileTransfer are dropped on each refresh.
     */
    private void refreshOngoingFileTransfers() {
        try {
            this.ongoingFileTransfers.clear();
            String[] transferIds = OblafenController.getInstance().getFt2Service().getOngoingFileTransferList();
            String[] snapshot = transferIds;
            int count = transferIds.length;

            for(int index = 0; index < count; ++index) {
                String sessionId = snapshot[index];
                this.ongoingFileTransfers.add(sessionId);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Backed by a list, so duplicate ids are kept; hasOngoingFileTransfer only checks membership.
     */
    public void addOngoingFileTransfer(String fileTransferSessionId) {
        this.ongoingFileTransfers.add(fileTransferSessionId);
    }

    public boolean hasOngoingFileTransfer(String fileTransferSessionId) {
        return this.ongoingFileTransfers.contains(fileTransferSessionId);
    }

    @Override
    public void onRemoteIsRecording(boolean isRecording) {
    }

    @Override
    public void onCallHealthChanged(int health) {
    }

    /**
     * Video: with a current activity, both pending flags are set, the original call is hung up and
     * OpenComposerTask starts a video call to localUri on the UI thread; without an activity
     * nothing happens. Voice: a new call to localUri is placed from the original's local URI, and
     * the pair is recorded so handlePendingTransfers hangs up the original once the new call
     * reaches state 1.
     */
    @Override
    public void onCallDiverted(String screenNameOrOptionalSipUri, String originalSessionId, String localUri) {
        try {
            Activity activity = UIController.getCurrentActivity();
            MMtelSession origSession = getCallManager().getSessionWithId(originalSessionId);
            String origLocalUri = origSession.getLocalURI();
            boolean isVideo = this.isVideoCall(origSession);
            Log.b(new Object[]{"VoiceCallHandler: onCallDiverted: originalUri=", screenNameOrOptionalSipUri, ", originalSessionId=", originalSessionId, " localUri=", origLocalUri, ", isVideoCall=", Boolean.valueOf(isVideo)});
            if(isVideo) {
                if(activity != null) {
                    // Both flags are set before the hang-up, so the coming terminated event skips
                    // the ended sound and the next attached session skips the outgoing sound.
                    this.pendingVideoHangup = true;
                    this.pendingVideoSwitch = true;
                    getCallManager().hangUpCallWithId(originalSessionId);
                    activity.runOnUiThread(new OpenComposerTask(this, activity, localUri));
                }
            } else {
                // A CallAlreadyActiveException from createSession lands in the outer catch,
                // leaving pendingTransfer unset and the original call untouched.
                MMtelSession session = this.createSession(localUri, (String)null, false, origLocalUri);
                if(session != null) {
                    TextPair pendingTrans = new TextPair();
                    pendingTrans.second = session.getSessionId();
                    pendingTrans.first = originalSessionId;
                    this.pendingTransfer = pendingTrans;
                    if(activity instanceof DialerInCallActivity) {
                        ((DialerInCallActivity)activity).adoptCurrentForegroundSession(originalSessionId);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onRemoteCallStateChanged() {
        Log.b(new Object[]{"VoiceCallHandler: onRemoteCallStateChanged"});
        UIController.notifyFinish();
    }

    /**
     * Acts only when the in-call activity is current, and passes null where onCallDiverted passes
     * the original session id.
     */
    @Override
    public void onCallReplaced() {
        Activity activity = UIController.getCurrentActivity();
        if(activity instanceof DialerInCallActivity) {
            ((DialerInCallActivity)activity).adoptCurrentForegroundSession((String)null);
        }

    }

    /**
     * Works only when DialerInCallActivity.usePowerManagerAsSensor is true. The proximity
     * screen-off lock is created once and acquired only if not already held, so repeated calls
     * from updateProximitySensor never stack acquisitions.
     */
    private void startProximitySensor() {
        try {
            boolean isProximitySensorEnabled = DialerInCallActivity.usePowerManagerAsSensor();
            Log.b(new Object[]{"VoiceCallHandler: startProximitySensor: isProximitySensorEnabled=", Boolean.valueOf(isProximitySensorEnabled), ", mProximityWakeLock=", this.proximityWakeLock});
            if(isProximitySensorEnabled) {
                if(this.proximityWakeLock == null) {
                    PowerManager powerManager = (PowerManager)UIController.getAppContext().getSystemService(Context.POWER_SERVICE);
                    this.proximityWakeLock = powerManager.newWakeLock(PowerManager.PROXIMITY_SCREEN_OFF_WAKE_LOCK, "VoiceCallHandler");
                }

                if(!this.proximityWakeLock.isHeld()) {
                    Log.b(new Object[]{"VoiceCallHandler: startProximitySensor: acquire"});
                    this.proximityWakeLock.acquire();
                }

                Log.b(new Object[]{"VoiceCallHandler: startProximitySensor: wakeLockAcquired"});
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * The lock is nulled in finally even when release throws, so the next start always builds a
     * new lock.
     */
    private void stopProximitySensor() {
        try {
            Log.b(new Object[]{"VoiceCallHandler: stopProximitySensor"});
            if(this.proximityWakeLock != null) {
                this.proximityWakeLock.release();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            this.proximityWakeLock = null;
        }

    }

    /**
     * Video-share activity feeds hasActiveFileTransfer, so the proximity decision is recomputed on
     * every share state change.
     */
    @Override
    public void onVideoShareStateChanged(boolean sending, int state) {
        this.updateProximitySensor();
    }
}
