/*
 * Simulates a multimedia call by moving its state through fixed steps on background threads with
 * fixed sleeps, announcing each step to registered session listeners. With the telephony-service
 * constructor, fireStateChangedEvent also tells that service, before the listeners, when the call
 * becomes active or ends. Mute, hold, speaker and video values are plain fields set and read
 * directly. Video acceptance is reported after a delay, and codec queries return fixed values.
 */
package com.meldevo.oblafen.stub;

import com.meldevo.utils.SafeRunnable;

import java.util.ArrayList;

import oblafen.callsetup.OrientationListener;
import oblafen.callsetup.VideoOutput;
import oblafen.mmtel.MMtelSession;
import oblafen.mmtel.MMtelSessionListener;

// <debug>
public class MMTelSessionStub implements MMtelSession {

    private final String sessionId;
    private final String remoteUri;
    private final boolean isIncoming;
    private final ArrayList listeners = new ArrayList(3);
    /**
     * state is written by the background threads below and read through getState on other threads,
     * and volatile makes each write visible. Nothing in this class assigns activeSince, so it
     * stays 0 unless code in the package sets it.
     */
    volatile long activeSince;
    volatile int state;
    int responseStatusCode;
    private boolean isSpeakerOn;
    private String localUri;
    private int videoState;
    private boolean onHold;
    private boolean onMute;
    private TelephonyServiceStub telephonyServiceStub;

    MMTelSessionStub(String remoteUri, boolean isIncoming, TelephonyServiceStub telephonyService) {
        state = STATE_INITIALIZING;
        responseStatusCode = -1;
        isSpeakerOn = false;
        localUri = null;
        videoState = 0;
        onHold = false;
        onMute = false;
        this.remoteUri = remoteUri;
        this.isIncoming = isIncoming;
        telephonyServiceStub = telephonyService;
        // The id is millisecond time as text, so sessions created in the same millisecond share an
        // id.
        sessionId = String.valueOf(System.currentTimeMillis());
    }

    /**
     * This constructor leaves telephonyServiceStub null, so state changes reach only the session
     * listeners. The initial localUri and videoState values are overwritten by the arguments.
     */
    MMTelSessionStub(String remoteUri, boolean isIncoming, int videoState, String localUri) {
        state = STATE_INITIALIZING;
        responseStatusCode = -1;
        isSpeakerOn = false;
        this.localUri = null;
        this.videoState = 0;
        onHold = false;
        onMute = false;
        this.remoteUri = remoteUri;
        this.isIncoming = isIncoming;
        this.videoState = videoState;
        this.localUri = localUri;
        sessionId = String.valueOf(System.currentTimeMillis());
    }

    public void triggerCycle() {
        (new Thread() {

            
            public void run() {
                // The first event repeats the current state, STATE_INITIALIZING for a new session.
                // Then comes early media, then active after 500 ms. Reaching active also calls
                // onCallEstablished when a service is set.
                fireStateChangedEvent();
                state = STATE_EARLY_MEDIA;
                fireStateChangedEvent();
                sleepDelay(500);
                state = STATE_ACTIVE;
                fireStateChangedEvent();
            }
        }).start();
    }

    public void triggerAcceptCycle() {
        (new Thread() {

            
            public void run() {
                // Holds the raw state 4 for three seconds before the session turns active.
                state = 4;
                fireStateChangedEvent();
                sleepDelay(3000);
                state = STATE_ACTIVE;
                fireStateChangedEvent();
            }
        }).start();
    }

    public int getState() {
        return state;
    }

    public int getCallHealth() {
        return CALL_HEALTH_FINE;
    }

    public void leave() {
        // Set on the caller's thread so getState reports termination at once. The thread then
        // fires the terminated event twice, 1.5 s apart, so onCallEnded runs twice when a service
        // is set.
        state = STATE_TERMINATED;
        (new Thread() {

            
            public void run() {
                fireStateChangedEvent();
                sleepDelay(1500);
                fireStateChangedEvent();
            }
        }).start();
    }

    final void sleepDelay(int time) {
        try {
            Thread.sleep(time);
        } catch (InterruptedException ignore) {
        }
    }

    final void fireStateChangedEvent() {
        if (telephonyServiceStub != null) {
            if (state == STATE_ACTIVE) {
                telephonyServiceStub.onCallEstablished(this);
            } else if (state == STATE_TERMINATED) {
                telephonyServiceStub.onCallEnded(this);
            }
        }
        // Listeners are called from a snapshot, so one may remove itself during its callback.
        MMtelSessionListener snapshot[] = getListeners();
        for (int i = 0; i < snapshot.length; i++)
        snapshot[i].onSessionStateChanged(this, state);

    }

    public String getRemoteURI() {
        return remoteUri;
    }

    public String getLocalURI() {
        return localUri;
    }

    public void rejectVideoOffer() {
    }

    public void removeVideo() {
        videoState = 0;
    }

    public int getResponseStatusCode() {
        return responseStatusCode;
    }

    public boolean isSpeakerOn() {
        return isSpeakerOn;
    }

    public void setSpeaker(boolean isActive) {
        isSpeakerOn = isActive;
    }

    public boolean isVideoActive() {
        return videoState != 0;
    }

    public long getActiveTimestamp() {
        return activeSince;
    }

    public boolean isIncoming() {
        return isIncoming;
    }

    public int getVideoMediaType() {
        return videoState;
    }

    public void acceptVideoOffer(OrientationListener in, VideoOutput out, boolean enabled) {
    }

    public synchronized void addListener(MMtelSessionListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public boolean isMuteEnabled() {
        return onMute;
    }

    public boolean isOnHold() {
        return onHold;
    }

    public void offerVideo(OrientationListener in, VideoOutput out) {
        // With no video output the state is 1, otherwise 3. isVideoActive treats any non-zero
        // value as active.
        if (out == null) {
            videoState = 1;
        } else {
            videoState = 3;
        }
        // Reports the video offer as accepted after a delay
        new Thread(new SafeRunnable() {

            
            public void doRun() {
                try {
                    Thread.sleep(2000L);
                } catch (Exception e) {
                }
                // After about two seconds every listener is told the offer was accepted, without
                // waiting for any remote answer.
                MMtelSessionListener snapshot[] = getListeners();
                for (int x = 0; x < snapshot.length; x++)
                snapshot[x].onVideoAccepted(MMTelSessionStub.this);

            }
        }).start();
    }

    final synchronized MMtelSessionListener[] getListeners() {
        return (MMtelSessionListener[]) listeners.toArray(new MMtelSessionListener[listeners.size()]);
    }

    public synchronized void removeListener(MMtelSessionListener listener) {
        listeners.remove(listener);
    }

    public void setMuteEnabled(boolean on) {
        onMute = on;
    }

    public void setOnHold(boolean on) {
        onHold = on;
    }

    public void setVideoOut(VideoOutput out) {
    }

    public String getVideoCodec(boolean local) {
        return null;
    }

    public void startDTMF(int digit) {
    }

    public void endDTMF() {
    }

    public void accept() {
        // Acceptance takes effect 500 ms later on a new thread, so getState still returns the old
        // value right after accept returns.
        new Thread(new SafeRunnable() {

            
            public void doRun() {
                sleepDelay(500);
                state = STATE_ACTIVE;
                fireStateChangedEvent();
            }
        }).start();
    }

    public int getAudioMediaType() {
        return 0;
    }

    public String getRemoteDisplayName() {
        return null;
    }

    public String getSessionId() {
        return sessionId;
    }

    public int getCallPrivacy() {
        return 0;
    }

    public String[] getOfferedCodecs(boolean local, String media) {
        // Returns a new one-element array on each call; both arguments are ignored.
        return (new String[]{
            "AMR-WB/"
        });
    }

    public boolean isRemoteOnHold() {
        return false;
    }

    public String getAudioCodec(boolean local) {
        return "AMR-WB/";
    }

    public String getSubject() {
        return null;
    }

    public boolean hasBeenActive() {
        return false;
    }

    public String getDebugStats() {
        return null;
    }

    public long getDuration() {
        return 0L;
    }

    public int getEndReason() {
        return 0;
    }

    public int getCallConnectionType() {
        return 0;

    }

    @Override
    public String getCallStatistic(String s) {
        return null;
    }


}
// </debug>
