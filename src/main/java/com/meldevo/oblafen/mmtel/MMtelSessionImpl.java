/*
 * Java side of one multimedia call session: it keeps the call state and Java-side flags, and
 * passes media and signalling queries to native methods or to the telephony service. Event methods
 * such as onSessionEstablished, onVideoOffered and onSessionEnded update fields and then go
 * through setStateAndNotify, which tells a snapshot of the registered listeners about each state
 * change. Termination clears the listeners and releases the video and tone resources. initSession
 * must run before any method that uses telephonyService, because that is the only place the
 * service is assigned. For video, offerVideo records a bitmask and enters the offer-sent state,
 * and onVideoStateUpdated compares the resulting video direction against that mask to decide
 * between acceptance and rejection.
 */
package com.meldevo.oblafen.mmtel;

import android.content.Context;
import android.media.AudioManager;
import android.media.ToneGenerator;

import com.meldevo.media.VideoIn;
import com.meldevo.media.VideoOut;
import com.meldevo.media.WaveOut;
import com.meldevo.oblafen.NetworkAccessHelper;
import com.meldevo.oblafen.buddylist.BuddyListServiceImpl;
import com.meldevo.oblafen.telephony.TelephonyServiceImpl;
import com.meldevo.utils.Log;
import com.meldevo.utils.SafeRunnable;

import java.util.ArrayList;
import java.util.List;

import oblafen.OblafenException;
import oblafen.Uri;
import oblafen.callsetup.OrientationListener;
import oblafen.callsetup.VideoOutput;
import oblafen.mmtel.MMtelCallSession;
import oblafen.mmtel.MMtelSessionListener;

public class MMtelSessionImpl implements MMtelCallSession {
    public static final int ALT_EMERGENCY = 1;
    /**
     * When non-null, getCallStatistic answers "A_PacketLossRatio" from this value instead of
     * asking the telephony service.
     */
    private String audioPacketLossRation;
    private BuddyListServiceImpl buddyListService;
    /**
     * Wall-clock milliseconds set on every onSessionEstablished; getDuration counts from it and
     * reports zero while it is still zero.
     */
    private long callEstablishmentTs;
    private String forcedDisplayName;
    /**
     * When set, this overrides both the native remote URI and the remote display name.
     */
    private Uri forcedRemoteUri;
    private boolean hasBeenAcceptedAsCsCall;
    private boolean hasBeenActived;
    private long historyEntryRowId;
    private boolean isHoldPending;
    private boolean isInitiatedAsVideoCall;
    private boolean isOnHold;
    private boolean isRemoteOnHold;
    private String localUri;
    /**
     * Offer bitmask built in offerVideo, where bit 1 means a video input and bit 2 a video output.
     * onVideoStateUpdated compares it with the current video direction, and setStateAndNotify
     * resets it to MEDIA_NONE when leaving the offer-sent state.
     */
    private int outgoingOfferedMedia;
    private long peer;
    private TelephonyServiceImpl telephonyService;
    private ToneGenerator toneGenerator;
    /**
     * Held as plain Object: setVideoOut compares videoOut by identity, and cleanUpVideoOut
     * detaches a surface only when it is a VideoOut.
     */
    Object videoIn = null;
    Object videoOut = null;
    /**
     * -1 means not yet recorded. onSessionEnded fills it only while it is still -1, so a code from
     * onSessionFailed takes precedence.
     */
    private int failureStatusCode = -1;
    private int endReason = -1;
    private boolean incoming = true;
    private boolean hadAudio = false;
    /**
     * Stays -1 until onSessionEstablished or onSessionEnded reads the network type.
     */
    private int callConnectionType = -1;
    /**
     * Guarded by this object's monitor; notifications iterate over a copy from getListenersArray,
     * never over the list itself.
     */
    private final ArrayList<MMtelSessionListener> listeners = new ArrayList<>(4);
    /**
     * -1 while not active. It is set only on the first establishment (while it is <= 0) and reset
     * to -1 by failure, end or cancel.
     */
    private long activeTimestamp = -1;
    private int state = STATE_INITIALIZING;
    private int callHealth = CALL_HEALTH_FINE;
    /**
     * Set by onMarkCallAlt; getResponseStatusCode folds it into a 380 status code.
     */
    private int responseAltType = 0;
    /**
     * Holds the creation time from initSession, then is replaced by activeTimestamp once the
     * session is established.
     */
    private long startCallTime = -1L;

    private native void nativeAddParticipant(String uri);

    private native void nativeDelete();

    private native void nativeEndDTMF();

    private native int nativeGetCallPrivacy();

    private native String nativeGetCallSubject();

    private native String nativeGetCodec(boolean isOutgoing, String mediaType);

    private native String nativeGetDebugStats();

    private native String nativeGetLocalURI();

    private native int nativeGetMediaDirection(String mediaType);

    private native boolean nativeGetMute();

    private native String[] nativeGetOfferedCodecs(boolean isCaller, String mediaType);

    private native String nativeGetRemoteDisplayName();

    private native String nativeGetRemoteURI();

    private native String nativeGetSessionId();

    private static native boolean nativeInit();

    private native void nativeRemoveParticipant(String uri);

    private native void nativeSetMute(boolean isEnabled);

    final native void nativeSetSpeakerMode(boolean isEnabled);

    private native void nativeStartDTMF(int digit);

    static {
        // Runs once when the class loads, before any instance exists; its boolean result is
        // ignored.
        nativeInit();
    }

    /**
     * Private, so dependencies come only through initSession; methods using telephonyService fail
     * until that has run.
     */
    private MMtelSessionImpl() {
    }

    /**
     * Stores the direction and both services and stamps the start time. The video check at the end
     * calls getVideoMediaType, which goes through telephonyService, so the service has to be
     * assigned before that check.
     */
    public void initSession(boolean incoming, BuddyListServiceImpl buddyListService, TelephonyServiceImpl telephonyService) {
        this.incoming = incoming;
        this.buddyListService = buddyListService;
        this.telephonyService = telephonyService;
        this.startCallTime = System.currentTimeMillis();
        if (getVideoMediaType() != MEDIA_NONE) {
            this.isInitiatedAsVideoCall = true;
        }
    }

    @Override // java.lang.Object
    protected void finalize() {
        // Frees the native session when the object is collected; no native method may be used
        // after this.
        nativeDelete();
    }

    public boolean isInitiatedAsVideoCall() {
        return this.isInitiatedAsVideoCall;
    }

    public void setHistoryRowId(long rowId) {
        this.historyEntryRowId = rowId;
    }

    public void setAcceptedAsCsCall() {
        this.hasBeenAcceptedAsCsCall = true;
    }

    public boolean isAcceptedAsCsCall() {
        return this.hasBeenAcceptedAsCsCall;
    }

    public long getHistoryRowId() {
        return this.historyEntryRowId;
    }

    /**
     * A copied array lets listeners add or remove themselves during a callback, and lets callbacks
     * run without holding the lock.
     */
    private synchronized MMtelSessionListener[] getListenersArray() {
        return this.listeners.toArray(new MMtelSessionListener[0]);
    }

    @Override // oblafen.mmtel.MMtelCallSession
    public String getSessionId() {
        return nativeGetSessionId();
    }

    public void setForcedRemoteUri(Uri remoteUri) {
        Log.logDebug("MMtelSessionImpl: setForcedRemoteUri: ", remoteUri);
        this.forcedRemoteUri = remoteUri;
    }

    public void setForcedDisplayName(String displayName) {
        Log.logDebug("MMtelSessionImpl: forcedDisplayName: ", displayName);
        this.forcedDisplayName = displayName;
    }

    /**
     * The new state is stored under the lock, but listeners are called outside it. A listener that
     * throws is logged and the remaining listeners still run.
     */
    private void setStateAndNotify(int state) {
        synchronized (this) {
            // Leaving offer-sent discards the recorded offer, so a later onVideoStateUpdated never
            // compares against a stale mask. Re-entering the same state keeps it.
            if ((this.state == STATE_ACTIVE_OFFER_SENT) && this.state != state) {
                this.outgoingOfferedMedia = MEDIA_NONE;
            }
            this.state = state;
            Log.log("MMtelSessionImpl: setStateAndNotify: state=", Integer.valueOf(this.state));
            // Video references are dropped before listeners hear of termination.
            if (state == STATE_TERMINATED) {
                this.videoIn = null;
                cleanUpVideoOut();
            }
        }
        for (MMtelSessionListener sessionListener : getListenersArray()) {
            try {
                sessionListener.onSessionStateChanged(this, state);
            } catch (Throwable t) {
                Log.logException(t, new String[]{"MMtelSessionImpl: EXCEPTION IN LISTENER"});
            }
        }
        // cleanUp runs after the loop, so the listeners still receive the terminated state before
        // the list is cleared.
        if (state == STATE_TERMINATED) {
            cleanUp();
        }
    }

    @Override // oblafen.mmtel.MMtelCallSession
    public boolean hasBeenActive() {
        return this.hasBeenActived;
    }

    @Override // oblafen.mmtel.MMtelCallSession
    public long getActiveTimestamp() {
        return this.activeTimestamp;
    }

    public long getStartCallTimestamp() {
        return this.startCallTime;
    }

    @Override // oblafen.mmtel.MMtelCallSession
    public int getState() {
        return this.state;
    }

    @Override // oblafen.mmtel.MMtelCallSession
    public int getCallConnectionType() {
        return this.callConnectionType;
    }

    @Override // oblafen.mmtel.MMtelCallSession
    public boolean isIncoming() {
        return this.incoming;
    }

    @Override // oblafen.mmtel.MMtelCallSession
    public synchronized void addListener(MMtelSessionListener l) {
        // A listener registered twice is kept once and is therefore notified once.
        if (!this.listeners.contains(l)) {
            this.listeners.add(l);
        }
    }

    @Override // oblafen.mmtel.MMtelCallSession
    public synchronized void removeListener(MMtelSessionListener l) {
        this.listeners.remove(l);
    }

    @Override // oblafen.mmtel.MMtelCallSession
    public String getRemoteURI() {
        return this.forcedRemoteUri != null ? this.forcedRemoteUri.getUri() : nativeGetRemoteURI();
    }

    @Override // oblafen.mmtel.MMtelCallSession
    public String getLocalURI() {
        // Cached lazily. A null native answer is not cached, so the next call asks the native
        // layer again.
        if (this.localUri == null) {
            this.localUri = nativeGetLocalURI();
        }
        Log.logDebug("MMtelSessionImpl: localUri=", this.localUri);
        return this.localUri;
    }

    @Override // oblafen.mmtel.MMtelCallSession
    public String getRemoteDisplayName() {
        // Priority is the forced URI's display name (used even if it is null), then forced display
        // name, then the native value.
        return this.forcedRemoteUri != null ? this.forcedRemoteUri.displayName : this.forcedDisplayName != null ? this.forcedDisplayName : nativeGetRemoteDisplayName();
    }

    @Override // oblafen.mmtel.MMtelCallSession
    public void offerVideo(OrientationListener videoIn, VideoOutput videoOut) {
        Log.logDebug("MMtelSessionImpl: offerVideo");
        VideoIn src = VideoWrapper.getVideoIn(videoIn);
        VideoOut dst = VideoWrapper.getVideoOut(videoOut);
        // If both wrappers yield null, nothing is offered and the state is unchanged.
        if (src != null || dst != null) {
            // Example: with input and output both present the mask is 1|2 = 3; with only an output
            // it is 2; with only an input it is 1.
            int videoOffer = src != null ? 0 | 1 : 0;
            if (dst != null) {
                videoOffer |= 2;
            }
            this.videoIn = src;
            this.outgoingOfferedMedia = videoOffer;
            // The offer is sent before the output is attached and before listeners see the
            // offer-sent state.
            this.telephonyService.offerVideo(getSessionId(), videoOffer);
            if (dst != null) {
                setVideoOut(videoOut);
            }
            setStateAndNotify(STATE_ACTIVE_OFFER_SENT);
        }
    }

    @Override // oblafen.mmtel.MMtelCallSession
    public void removeVideo() {
        int audioMedia = nativeGetMediaDirection("audio");
        int videoMedia = nativeGetMediaDirection("video");
        Log.logDebug("MMtelSessionImpl: removeVideo: audioMedia=", Integer.valueOf(audioMedia), ", videoMedia=", Integer.valueOf(videoMedia));
        // With no audio direction, dropping video would leave the call without media, so the call
        // is hung up and the state is left untouched here.
        if (audioMedia == 0) {
            this.telephonyService.hangUpCallWithId(getSessionId());
            return;
        }
        this.videoIn = null;
        // The current state picks how video is dropped: a pending incoming offer is rejected, our
        // own pending offer is cancelled, and otherwise the active video is removed. In the
        // offer-received case rejectVideoOffer already sets ACTIVE, so listeners hear ACTIVE
        // twice.
        if (this.state == STATE_ACTIVE_OFFER_RECEIVED) {
            rejectVideoOffer();
        } else if (this.state == STATE_ACTIVE_OFFER_SENT) {
            this.telephonyService.cancelOutgoingOffer(getSessionId());
        } else {
            this.telephonyService.removeVideo(getSessionId());
        }
        setStateAndNotify(STATE_ACTIVE);
    }

    @Override // oblafen.mmtel.MMtelCallSession
    public void acceptVideoOffer(OrientationListener videoIn, VideoOutput videoOut, boolean forceAudio) throws OblafenException {
        Log.logDebug("MMtelSessionImpl: acceptVideoOffer: state=", Integer.valueOf(getState()));
        this.videoIn = VideoWrapper.getVideoIn(videoIn);
        setVideoOut(videoOut);
        // In state 0 the video is accepted by answering the call. In other states a refused
        // acceptVideoOffer throws OblafenException(-1) before any state change, but the video input
        // and output have already been set.
        if (getState() == STATE_INITIALIZING) {
            // Before the call is answered, accepting video means answering the call itself;
            // forceAudio is passed through.
            this.telephonyService.answerCall(forceAudio, false);
        } else if (!this.telephonyService.acceptVideoOffer(getSessionId())) {
            throw new OblafenException(-1);
        }
        setStateAndNotify(STATE_ACTIVE);
    }

    @Override // oblafen.mmtel.MMtelCallSession
    public void rejectVideoOffer() {
        Log.logDebug("MMtelSessionImpl: rejectVideoOffer");
        this.telephonyService.rejectVideoOffer(getSessionId());
        // Only a pending received offer moves the state to ACTIVE; in any other state only the
        // telephony request is sent.
        if (this.state == STATE_ACTIVE_OFFER_RECEIVED) {
            setStateAndNotify(STATE_ACTIVE);
        }
    }

    @Override // oblafen.mmtel.MMtelCallSession
    public int getResponseStatusCode() {
        // A 380 response carries the alternative service type in the thousands
        if (this.failureStatusCode != 380 || this.responseAltType <= 0) {
            return this.failureStatusCode;
        }
        // Example: status 380 with alternative type 1 yields 1380, while status 486 is returned
        // unchanged whatever the type.
        return (this.responseAltType * 1000) + this.failureStatusCode;
    }

    @Override // oblafen.mmtel.MMtelCallSession
    public int getEndReason() {
        return this.endReason;
    }

    @Override // oblafen.mmtel.MMtelCallSession
    public boolean isSpeakerOn() {
        return WaveOut.isSpeakerOn();
    }

    @Override // oblafen.mmtel.MMtelCallSession
    public void setSpeaker(final boolean isEnabled) {
        Log.logDebug("MMtelSessionImpl: setSpeaker: isEnabled=", Boolean.valueOf(isEnabled));
        // The native speaker switch runs on a new thread so the caller does not block. isSpeakerOn
        // may report the old mode until that thread has run.
        new Thread(new SafeRunnable() {
            @Override // com.meldevo.utils.SafeRunnable
            public void doRun() {
                MMtelSessionImpl.this.nativeSetSpeakerMode(isEnabled);
            }
        }).start();
    }

    @Override // oblafen.mmtel.MMtelCallSession
    public int getVideoMediaType() {
        // Video direction comes from the telephony service by session id, while audio direction
        // comes from the native layer.
        return this.telephonyService.getVideoDirectionById(getSessionId());
    }

    @Override // oblafen.mmtel.MMtelCallSession
    public int getAudioMediaType() {
        return nativeGetMediaDirection("audio");
    }

    @Override // oblafen.mmtel.MMtelCallSession
    public boolean isVideoActive() {
        return getVideoMediaType() != MEDIA_NONE;
    }

    @Override // oblafen.mmtel.MMtelCallSession
    public void setVideoOut(VideoOutput videoOut) {
        VideoOut vo = VideoWrapper.getVideoOut(videoOut);
        Log.logDebug("MMtelSessionImpl: setVideoOut: videoOut=", vo);
        // Passing the same object again, including null twice, does nothing; otherwise the service
        // receives the output and its class, or null for both.
        if (this.videoOut == vo) {
            Log.logDebug("MMtelSessionImpl: setVideoOut: ignored");
            return;
        }
        this.videoOut = vo;
        this.telephonyService.setVideoOut(getSessionId(), vo, vo != null ? vo.getClass() : null);
    }

    private void cleanUp() {
        synchronized (this) {
            // Only the listener list needs the lock; the tone generator and video fields are
            // released outside it.
            this.listeners.clear();
        }
        if (this.toneGenerator != null) {
            this.toneGenerator.release();
            this.toneGenerator = null;
        }
        this.videoIn = null;
        cleanUpVideoOut();
    }

    private void cleanUpVideoOut() {
        // Only VideoOut instances get detachSurface. A failure there is printed, and the reference
        // is cleared anyway.
        if (this.videoOut != null) {
            if (this.videoOut instanceof VideoOut) {
                try {
                    ((VideoOut) this.videoOut).detachSurface();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            this.videoOut = null;
        }
    }

    @Override // oblafen.mmtel.MMtelCallSession
    public boolean isMuteEnabled() {
        boolean muted = nativeGetMute();
        Log.logDebug("MMtelSessionImpl: isMuteEnabled: ", Boolean.valueOf(muted));
        return muted;
    }

    @Override // oblafen.mmtel.MMtelCallSession
    public boolean isRemoteOnHold() {
        Log.logDebug("MMtelSessionImpl: isRemoteOnHold: ", Boolean.valueOf(this.isRemoteOnHold));
        return this.isRemoteOnHold;
    }

    @Override // oblafen.mmtel.MMtelCallSession
    public void setMuteEnabled(boolean isEnabled) {
        Log.logDebug("MMtelSessionImpl: setMuteEnabled: isEnabled=", Boolean.valueOf(isEnabled));
        nativeSetMute(isEnabled);
    }

    @Override // oblafen.mmtel.MMtelCallSession
    public int getCallHealth() {
        return this.callHealth;
    }

    @Override // oblafen.mmtel.MMtelCallSession
    public String getAudioCodec(boolean isOutGoing) {
        return getCodec(isOutGoing, "audio");
    }

    @Override // oblafen.mmtel.MMtelCallSession
    public String getVideoCodec(boolean isOutGoing) {
        return getCodec(isOutGoing, "video");
    }

    private String getCodec(boolean isOutgoing, String mediaType) {
        String result = nativeGetCodec(isOutgoing, mediaType);
        Log.logDebug("MMtelSessionImpl: getCodec: type=", mediaType, ", isOutgoing=", Boolean.valueOf(isOutgoing), ", codec=", result);
        return result;
    }

    @Override // oblafen.mmtel.MMtelCallSession
    public void startDTMF(int digit) throws OblafenException {
        // DTMF is refused with OblafenException(5) while the state is 0 or 2.
        if (this.state == STATE_INITIALIZING || this.state == STATE_TERMINATED) {
            throw new OblafenException(5);
        }
        Log.logDebug("MMtelSessionImpl: startDTMF: dtmf=", Integer.valueOf(digit));
        nativeStartDTMF(digit);
    }

    @Override // oblafen.mmtel.MMtelCallSession
    public void endDTMF() throws OblafenException {
        // Same guard as startDTMF, so ending a tone is refused in the same states.
        if (this.state == STATE_INITIALIZING || this.state == STATE_TERMINATED) {
            throw new OblafenException(5);
        }
        Log.logDebug("MMtelSessionImpl: endDTMF");
        nativeEndDTMF();
    }

    private void triggerServiceDiscovery(boolean b, boolean b2) {
        // Discovery runs only if the call had audio when it was established or has audio now. Any
        // error is printed and the call is not affected.
        if (this.hadAudio || getAudioMediaType() != MEDIA_NONE) {
            try {
                if (this.buddyListService != null) {
                    String remoteURI = getRemoteURI();
                    this.buddyListService.discoverServiceCapsForMMTelCall(remoteURI);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override // oblafen.mmtel.MMtelCallSession
    public String[] getOfferedCodecs(boolean isCaller, String mediaType) {
        return nativeGetOfferedCodecs(isCaller, mediaType);
    }

    public void addParticipant(String uri) {
        Log.logDebug("MMtelSessionImpl: addParticipant: remoteUri=", uri);
        nativeAddParticipant(uri);
    }

    public List getParticipants() {
        return null;
    }

    public void removeParticipant(String uri) {
        Log.logDebug("MMtelSessionImpl: addParticipant: remoteUri=", uri);
        nativeRemoveParticipant(uri);
    }

    @Override // oblafen.mmtel.MMtelCallSession
    public int getCallPrivacy() {
        return nativeGetCallPrivacy();
    }

    public boolean isInitiator() {
        return false;
    }

    public void onSessionEstablished(Context context, int audioMediaType, int videoMediaType) {
        // getLocalURI is called here for the log message, which also fills the local URI cache.
        Log.logDebug("MMtelSessionImpl: onSessionEstablished: videoMediaType=", Integer.valueOf(videoMediaType), " localUri =", getLocalURI());
        this.hasBeenActived = true;
        // Keeps the first activation time across repeated establishments, while
        // callEstablishmentTs below restarts each time, so getDuration counts from the latest one.
        if (this.activeTimestamp <= 0) {
            this.activeTimestamp = System.currentTimeMillis();
        }
        this.callEstablishmentTs = System.currentTimeMillis();
        this.startCallTime = this.activeTimestamp;
        this.hadAudio = audioMediaType != MEDIA_NONE;
        this.callConnectionType = NetworkAccessHelper.getConnectionType(context);
        // Discovery and the recorded flags come before listeners hear ACTIVE, so they can already
        // read hadAudio and the connection type.
        triggerServiceDiscovery(false, false);
        setStateAndNotify(STATE_ACTIVE);
    }

    public void onSessionFailed(int failureStatusCode, int endReason) {
        Log.logDebug("MMtelSessionImpl: onSessionFailed: endReason=", Integer.valueOf(endReason), ", statusCode=" + failureStatusCode);
        // Failure overwrites any earlier codes without condition, unlike onSessionEnded.
        this.failureStatusCode = failureStatusCode;
        this.endReason = endReason;
        this.activeTimestamp = -1L;
        setStateAndNotify(STATE_TERMINATED);
    }

    public void onSessionEnded(Context context, int statusCode, int endReason) {
        Log.logDebug("MMtelSessionImpl: onSessionEnded: endReason=", Integer.valueOf(endReason), ", statusCode=", Integer.valueOf(statusCode));
        // Example: a failure with 486 followed by an end with 200 leaves getResponseStatusCode at
        // 486.
        if (this.failureStatusCode == -1) {
            this.failureStatusCode = statusCode;
        }
        if (this.endReason == -1) {
            this.endReason = endReason;
        }
        this.activeTimestamp = -1L;
        if (this.callConnectionType == -1) {
            this.callConnectionType = NetworkAccessHelper.getConnectionType(context);
        }
        setStateAndNotify(STATE_TERMINATED);
    }

    public void onSessionHasEarlyMedia() {
        Log.logDebug("MMtelSessionImpl: onSessionHasEarlyMedia");
        setStateAndNotify(STATE_EARLY_MEDIA);
    }

    private void onSessionCanceled() {
        Log.logDebug("MMtelSessionImpl: onSessionCanceled");
        // No status code or end reason is recorded here, so both stay -1 unless set earlier.
        this.activeTimestamp = -1L;
        setStateAndNotify(STATE_TERMINATED);
    }

    public void onVideoAccepted() {
        Log.logDebug("MMtelSessionImpl: onVideoAccepted");
        // Listeners hear the ACTIVE state before the onVideoAccepted callback.
        setStateAndNotify(STATE_ACTIVE);
        for (MMtelSessionListener sessionListener : getListenersArray()) {
            try {
                sessionListener.onVideoAccepted(this);
            } catch (Throwable t) {
                Log.logDebug("MMtelSessionImpl: onVideoAccepted: EXCEPTION IN LISTENER", t);
            }
        }
    }

    public void onVideoStateUpdated() {
        if (this.state == STATE_ACTIVE_OFFER_SENT) {
            // Exact equality is required. Example: an offered mask of 3 matched by a direction of
            // 3 counts as accepted, while any other direction, including a partial one, counts as
            // rejected.
            if (getVideoMediaType() == this.outgoingOfferedMedia) {
                onVideoAccepted();
            } else {
                onVideoRejected();
            }
        } else if (this.state == STATE_ACTIVE_OFFER_RECEIVED) {
            // A received offer resolved by the remote side returns to ACTIVE without any accepted
            // or rejected callback.
            setStateAndNotify(STATE_ACTIVE);
        } else {
            Log.log("MMtelSessionImpl: onVideoDirectionUpdated: unexpected state ", Integer.valueOf(this.state));
        }
    }

    public void onMarkCallAlt(int altType) {
        this.responseAltType = altType;
    }

    public void onVideoRejected() {
        Log.logDebug("MMtelSessionImpl: onVideoRejected");
        // Only the input is dropped; the video output stays attached.
        this.videoIn = null;
        setStateAndNotify(STATE_ACTIVE);
        for (MMtelSessionListener sessionListener : getListenersArray()) {
            try {
                sessionListener.onVideoRejected(this);
            } catch (Throwable t) {
                Log.logDebug("MMtelSessionImpl: onVideoRejected: EXCEPTION IN LISTENER", t);
            }
        }
    }

    public void onVideoOffered(int videoDirection) {
        Log.logDebug("MMtelSessionImpl: onVideoOffered: direction=" + videoDirection);
        setStateAndNotify(STATE_ACTIVE_OFFER_RECEIVED);
        for (MMtelSessionListener sessionListener : getListenersArray()) {
            try {
                sessionListener.onVideoOffered(this, videoDirection);
            } catch (Throwable t) {
                Log.logDebug("MMtelSessionImpl: onVideoOffered: EXCEPTION IN LISTENER", t);
            }
        }
    }

    public void onVideoRemoved(int videoDirection) {
        Log.logDebug("MMtelSessionImpl: onVideoRemoved: videoDirection=", Integer.valueOf(videoDirection));
        // The reference is cleared without calling detachSurface, unlike cleanUpVideoOut.
        this.videoOut = null;
        if (this.state == STATE_ACTIVE_OFFER_RECEIVED || this.state == STATE_ACTIVE_OFFER_SENT) {
            setStateAndNotify(STATE_ACTIVE);
        }
        for (MMtelSessionListener sessionListener : getListenersArray()) {
            try {
                sessionListener.onVideoRemoved(this, videoDirection);
            } catch (Throwable t) {
                Log.logDebug("MMtelSessionImpl: onVideoRemoved: EXCEPTION IN LISTENER", t);
            }
        }
    }

    private void onCallHealth(String type, int txNoHealthReportCnt, int rxNoHealthReportCnt, int rtcpTerminationReportCnt) {
        try {
            // Example: tx 0 and rx 2 sum to 2, which gives POOR; 0 and 0 give FINE. A negative sum
            // leaves the health unchanged, and type and the RTCP count play no part.
            int rxTxNoHealthReportCnt = txNoHealthReportCnt + rxNoHealthReportCnt;
            if (rxTxNoHealthReportCnt == 0) {
                setCallHealth(CALL_HEALTH_FINE);
            } else if (rxTxNoHealthReportCnt > 0) {
                setCallHealth(CALL_HEALTH_POOR);
            }
        } catch (Throwable ex) {
            ex.printStackTrace();
        }
    }

    private void setCallHealth(int callHealth) {
        // Listeners are notified only when the value actually changes, so repeated reports of the
        // same level are silent.
        if (callHealth != this.callHealth) {
            this.callHealth = callHealth;
            Log.logDebug("MMtelSession: setCallHealth: callHealth=", Integer.valueOf(this.callHealth));
            for (MMtelSessionListener sessionListener : getListenersArray()) {
                try {
                    sessionListener.onCallHealthChanged(this, this.callHealth);
                } catch (Throwable t) {
                    t.printStackTrace();
                }
            }
        }
    }

    private void onVideoPacketLoss() {
        try {
            // Acts only while health is FINE, so a poorer level set by onCallHealth is never
            // lowered here.
            if (getCallHealth() == CALL_HEALTH_FINE) {
                setCallHealth(Math.max(getCallHealth(), CALL_HEALTH_MEDIUM));
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    private void onCallHealthRaw(String remoteUri, int ssrc, float packetLossRatio, int inboundJitterDelay, boolean isVideo) {
    }

    public void onCallHold(boolean isHoldIndication, boolean isRemote) {
        // Remote hold changes always notify; local ones only when the state differs
        boolean propertiesChanged = true;
        try {
            Log.logDebug("MMtelSessionImpl: onCallHold: isOnHold=", Boolean.valueOf(isHoldIndication), ", isRemote=", Boolean.valueOf(isRemote));
            synchronized (this) {
                if (isRemote) {
                    this.isRemoteOnHold = isHoldIndication;
                } else {
                    // A repeated identical local indication sends no event, but any local
                    // indication clears the pending-hold flag.
                    if (this.isOnHold == isHoldIndication) {
                        propertiesChanged = false;
                    }
                    this.isOnHold = isHoldIndication;
                    this.isHoldPending = false;
                }
            }
            if (propertiesChanged) {
                fireCallPropertiesChangedEvent();
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    @Override // oblafen.mmtel.MMtelCallSession
    public String getDebugStats() {
        return nativeGetDebugStats();
    }

    public void fireCallPropertiesChangedEvent() {
        for (MMtelSessionListener sessionListener : getListenersArray()) {
            try {
                sessionListener.onCallPropertiesChanged();
            } catch (Throwable t) {
                t.printStackTrace();
            }
        }
    }

    private void onMediaTimeout(String mediaType) {
        Log.logDebug("MMtelSessionImpl: onMediaTimeout: mediaType=", mediaType);
    }

    private void onDTMFReceived(int digit, boolean isIncoming, int volume, float durationMs) {
        try {
            Log.logDebug("MMtelSessionImpl: onDTMFReceived: dtmf=", Integer.valueOf(digit), ", duration=", Float.valueOf(durationMs));
            // Created on the first received digit, on the DTMF stream at volume 50, then reused;
            // cleanUp releases it.
            if (this.toneGenerator == null) {
                this.toneGenerator = new ToneGenerator(AudioManager.STREAM_DTMF, 50);
            }
            int toneType = getToneType(digit);
            // Digits outside 0 to 11 map to -1 and play nothing. The float duration is truncated,
            // so 120.7 ms plays for 120 ms.
            if (toneType > -1) {
                this.toneGenerator.startTone(toneType, (int) durationMs);
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    /**
     * Maps 0 to 9 to the matching DTMF tones, 10 to star and 11 to pound.
     */
    private int getToneType(int digit) {
        switch (digit) {
            case 0:
                return ToneGenerator.TONE_DTMF_0;
            case 1:
                return ToneGenerator.TONE_DTMF_1;
            case 2:
                return ToneGenerator.TONE_DTMF_2;
            case 3:
                return ToneGenerator.TONE_DTMF_3;
            case 4:
                return ToneGenerator.TONE_DTMF_4;
            case 5:
                return ToneGenerator.TONE_DTMF_5;
            case 6:
                return ToneGenerator.TONE_DTMF_6;
            case 7:
                return ToneGenerator.TONE_DTMF_7;
            case 8:
                return ToneGenerator.TONE_DTMF_8;
            case 9:
                return ToneGenerator.TONE_DTMF_9;
            case 10:
                return ToneGenerator.TONE_DTMF_S;
            case 11:
                return ToneGenerator.TONE_DTMF_P;
            default:
                return -1;
        }
    }

    private void onParticipantStateChanged(String remoteUri, String displayName, int state) {
        try {
            Log.logDebug("MMtelSessionImpl: onParticipantStateChanged: uri=", remoteUri, ", displayName=", displayName, ", event=", Integer.valueOf(state));
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    @Override // oblafen.mmtel.MMtelCallSession
    public String getSubject() {
        String subject = nativeGetCallSubject();
        Log.logDebug("MMtelSessionImpl: getSubject: subject=", subject);
        return subject;
    }

    @Override // oblafen.mmtel.MMtelCallSession
    public long getDuration() {
        long result = 0;
        // Whole seconds since the latest establishment, truncated; for example 65,900 ms gives 65.
        // Nothing resets the timestamp at the end, so the count continues after termination.
        if (this.callEstablishmentTs > 0) {
            result = (System.currentTimeMillis() - this.callEstablishmentTs) / 1000;
        }
        Log.logDebug("MMtelSessionImpl: getDuration: duration=", Long.valueOf(result));
        return result;
    }

    @Override // oblafen.mmtel.MMtelCallSession
    public String getCallStatistic(String statName) {
        if ("A_PacketLossRatio".equals(statName)) {
            // A locally held audio loss ratio takes precedence; every other statistic goes to the
            // telephony service.
            return this.audioPacketLossRation == null ? this.telephonyService.getCallStatistic(getSessionId(), statName) : this.audioPacketLossRation;
        }
        return this.telephonyService.getCallStatistic(getSessionId(), statName);
    }
}
