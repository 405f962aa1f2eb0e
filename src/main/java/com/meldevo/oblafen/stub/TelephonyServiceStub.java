/*
 * Simulates a telephony service with three call slots (foreground, background, ringing) held in
 * package-visible fields that session stubs and the delayed ringing task also replace. makeCall
 * and answerCall move sessions between slots, and sessions report back through onCallEstablished
 * and onCallEnded, which reshuffle the slots and publish a new state. Every state change goes
 * through setState, which notifies a snapshot of the listeners on the calling thread. Hold, unhold
 * and hang-up match session ids against the slots, while the video, conference, merge and
 * call-group operations return fixed values or do nothing.
 */
package com.meldevo.oblafen.stub;

import com.meldevo.utils.Log;

import java.util.ArrayList;

import oblafen.OblafenException;
import oblafen.mmtel.MMtelSession;
import oblafen.mmtel.MMtelSessionListener;
import oblafen.mmtel.MMtelSupplementaryServices;
import oblafen.telephony.BroadworksScaManager;
import oblafen.telephony.TelephonyService;
import oblafen.telephony.TelephonyServiceListener;

/**
 * Stub implementation of {@link TelephonyService}.
 */
public class TelephonyServiceStub implements TelephonyService {
    // Current call if any
    /*package*/ MMTelSessionStub backgroundCall;
    /*package*/ MMTelSessionStub foregroundCall;
    /*package*/ MMTelSessionStub ringingCall;

    /**
     * Raw list of TelephonyServiceListener; all access goes through synchronized methods, so this
     * object's monitor guards it.
     */
    private final ArrayList listeners = new ArrayList(3);
    // 0 = idle, 1 = in call, 2 = ringing
    private int state = 0;

    /**
     * Does nothing; session listeners are not stored by this service.
     */
    public void addMMtelSessionListener(MMtelSessionListener listener) {
    }

    @Override
    public synchronized void addTelephonyServiceListener(TelephonyServiceListener listener) {
        // The contains check keeps each listener in the list once, so it gets exactly one callback
        // per setState.
        if( !listeners.contains(listener) ) {
            listeners.add(listener);
        }
    }

    @Override
    public void answerCall(boolean terminateExisting, boolean enableVideo) {
        Log.logDebug("TelephonyServiceStub: answerCall: terminateExisting=", Boolean.valueOf(terminateExisting));
        // Whatever sits in the foreground is either ended or held and moved to the background, and
        // the slot is cleared in both cases before the ringing call takes it.
        if( foregroundCall != null ) {
            if( terminateExisting ) {
                // Terminate
                foregroundCall.leave();
            } else {
                // Put it on hold
                foregroundCall.setOnHold( true  ) ;
                backgroundCall = foregroundCall;
            }
            foregroundCall = null;
        }

        // Move ringing call in place
        foregroundCall = ringingCall;
        // Needs a ringing call: with none, foregroundCall becomes null and accept() throws
        // NullPointerException. ringingCall is not cleared here; onCallEstablished clears it when
        // called with this same session.
        foregroundCall.accept();
    }

    @Override
    public boolean canMakeCall(String num) {
        // The number is not checked. A foreground call alone does not block a new call, because
        // makeCall holds it and moves it to the background.
        return (backgroundCall == null) && (ringingCall == null);
    }

    @Override
    public MMtelSession getBackgroundCall() {
        return backgroundCall;
    }

    @Override
    public MMtelSession getForegroundCall() {
        return foregroundCall;
    }

    @Override
    public MMtelSession getRingingCall() {
        return ringingCall;
    }

    @Override
    public MMtelSession getSessionWithId(String sessionId) {
        // No lookup by id is done; the result is always null.
        return null;
    }

    @Override
    public int getCallState() {
        return state;
    }

    @Override
    public boolean hasBackgroundCall() {
        return backgroundCall != null;
    }

    @Override
    public boolean hasForegroundCall() {
        return foregroundCall != null;
    }

    @Override
    public boolean hasRingingCall() {
        return ringingCall != null;
    }

    /**
     * Slots are reordered only when the established session is the ringing one. Example:
     * foreground A, ringing B; B is established, so A moves to background, B to foreground, and
     * the ringing slot is emptied. The foregroundCall != whichCall check covers answerCall having
     * already moved B to the foreground, so B is not copied into the background.
     */
    void onCallEstablished(MMTelSessionStub whichCall) {
        Log.logDebug("TelephonyServiceStub: onCallEstablished");

        if( ringingCall == whichCall ) {
            // Move ringing to foreground
            ringingCall = null;

            if( foregroundCall != null && foregroundCall != whichCall ) {
                // Move foreground to background
                backgroundCall = foregroundCall;
            }

            foregroundCall = whichCall;
        }

        // Reports "in call" whichever slot the session was in, even if it matched none.
        setState(1);
    }

    /**
     * Clears only the first slot that holds the session. When the foreground call ends while a
     * background call exists, the background call is promoted and taken off hold.
     */
    void onCallEnded(MMTelSessionStub whichCall) {
        Log.logDebug("TelephonyServiceStub: onCallEnded");
        // Remove from wherever it was
        if( ringingCall == whichCall ) {
            ringingCall = null;
        } else if( backgroundCall == whichCall ) {
            backgroundCall = null;
        } else if( foregroundCall == whichCall ) {
            foregroundCall = null;
            if( backgroundCall != null ) {
                // Move background to foreground
                foregroundCall = backgroundCall;
                backgroundCall = null;
                if( foregroundCall.isOnHold() ) {
                    foregroundCall.setOnHold(false);
                }
            }
        }

        // The ringing slot is ignored here, so a call that is only ringing still gives state 0.
        if( foregroundCall == null && backgroundCall == null ) {
            setState(0);
        } else {
            setState(1);
        }
    }

    @Override
    public MMtelSession makeCall(String uri, String subject, boolean isSmartCall, String localUri) throws OblafenException {
        Log.logDebug("TelephonyServiceStub: makeCall: uri=", uri);
        // With both slots full there is no room to hold the current call, so the request fails
        // with error code 5.
        if( foregroundCall != null && backgroundCall != null ) {
            throw new OblafenException(5);
        }

        // The current call is held and moved to the background so the new call can take the
        // foreground.
        if( foregroundCall != null ) {
            // Put it on hold
            foregroundCall.setOnHold(true) ;
            backgroundCall = foregroundCall;
        }

        // setup a call accept cycle
        foregroundCall = new MMTelSessionStub( uri, false, this);
        // The subject, isSmartCall and localUri arguments are not used. The started thread sets a
        // ringing call and state 2 about two seconds later.
        foregroundCall.triggerAcceptCycle();
        (new Thread( new StartOutgoingSequence( this ) )).start();

        // Listeners get 1 right away and then 2 from the background thread once its sleep ends.
        setState(1);
        return foregroundCall;
    }

    @Override
    public MMtelSession makeVideoCall(String uri, String localUri) throws OblafenException {
        // Goes through the voice path with isSmartCall false and no subject.
        return makeCall(uri, null, false, localUri);
    }

    @Override
    public void rejectCall() {
        // Only leave() is called; the ringing slot is not cleared here.
        Log.logDebug("TelephonyServiceStub: rejectCall");
        if( ringingCall != null ) {
            ringingCall.leave();
        }
    }

    public void removeMMtelSessionListener(MMtelSessionListener listener) {
    }

    @Override
    public synchronized void removeTelephonyServiceListener(TelephonyServiceListener listener) {
        listeners.remove(listener);
    }

    /**
     * Copies the listeners under the lock so that setState can call them without holding it, and a
     * callback may add or remove listeners without disturbing the loop.
     */
    private synchronized TelephonyServiceListener[] getListeners(){
        return (TelephonyServiceListener[]) listeners.toArray(new TelephonyServiceListener[listeners.size()]);
    }

    public String getName() {
        // Fixed name under which this service identifies itself.
        return "telephony";
    }

    @Override
    public void terminate() {
    }

    /**
     * Stores the value first and then notifies listeners in registration order on the caller's
     * thread, which may be the StartOutgoingSequence thread.
     */
    final void setState(int newState) {
        Log.logDebug("TelephonyServiceStub: setState: newState=", Integer.valueOf(newState));
        this.state = newState;
        TelephonyServiceListener[] array = getListeners();
        for( int i = 0; i < array.length; i++ ) {
            array[i].onTelephonyStateChanged(newState);
        }
    }

    @Override
    public void hangUpCallWithId(String id) {
        // Each slot is checked on its own, so a session id found in several slots ends each of
        // them. The ringing slot is left set after leave().
        Log.logDebug("TelephonyServiceStub: handUpWithId: sessionId=", id);        
        if( ringingCall != null &&
        		ringingCall.getSessionId().equals(id)) {
            ringingCall.leave();
            Log.logDebug("TelephonyServiceStub: handUpWithId: terminated ringing call");
        }
        
        if( backgroundCall != null &&
        		backgroundCall.getSessionId().equals(id) ) {
            backgroundCall.leave();
            backgroundCall = null;
            Log.logDebug("TelephonyServiceStub: handUpWithId: terminated background call");
        }
        
        if( foregroundCall != null &&
        		foregroundCall.getSessionId().equals(id) ) {
        	// The old reference is kept because the foreground slot may be refilled from the
        	// background before this session is ended.
        	MMTelSessionStub oldFg = foregroundCall;
        	
            // The held background call is promoted and taken off hold before the old foreground
            // call is ended.
            if( backgroundCall != null ) {
                foregroundCall = backgroundCall;
                backgroundCall = null;
                
                if( foregroundCall.isOnHold() ) {
                    foregroundCall.setOnHold(false);
                }
            }
            oldFg.leave();
            Log.logDebug("TelephonyServiceStub: handUpWithId: terminated foreground call");
        }
    }

    @Override
    public boolean holdCallWithId(String id) {
        // Only the foreground call can be held; an id in any other slot is ignored, and the result
        // is true either way.
        if( foregroundCall != null && foregroundCall.getSessionId().equals(id) ) {
            foregroundCall.setOnHold(true);
        }
        return true;
    }

    @Override
    public boolean unholdCallWithId(String id) {
        if( foregroundCall != null && foregroundCall.getSessionId().equals(id) ) {
            foregroundCall.setOnHold(false);
        }
        // Unholding the background call swaps it with the foreground call. Example: foreground A,
        // background B on hold; unholdCallWithId(B) puts A on hold, takes B off hold, and leaves B
        // in the foreground with A in the background.
        if( backgroundCall != null && backgroundCall.getSessionId().equals(id) ) {
            if( ! foregroundCall.isOnHold() ) {
                foregroundCall.setOnHold(true);
            }
            backgroundCall.setOnHold(false);
            MMTelSessionStub temp = foregroundCall;
            foregroundCall = backgroundCall;
            backgroundCall = temp;
        }

        return true;
    }

    @Override
    public int getState() {
        // Fixed value, whatever the calls are doing.
        return 4;
    }
    
    @Override
    public boolean isCallOnHold( String sessionId ) {
        // Only the foreground and background calls are checked; a ringing call or an unknown id
        // gives false.
        if( foregroundCall != null && foregroundCall.getSessionId().equals( sessionId ) ) {
            return foregroundCall.isOnHold();
        } else if( backgroundCall != null && backgroundCall.getSessionId().equals(sessionId) ) {
            return backgroundCall.isOnHold();
        }
        return false;
    }

    @Override
    public int getCallPrivacy() {
        return 0;
    }

    @Override
    public void setCallPrivacy(int privacy) {
    }

    /**
     * Video operations do nothing: queries give false and actions return without effect.
     */
    @Override
    public boolean acceptVideoOffer(String sessionID) {
        return false;
    }

    @Override
    public boolean removeVideo(String sessionID) {
        return false;
    }

    @Override
    public boolean holdVideoCallWithId(String sessionId) {
        return false;
    }

    @Override
    public boolean isVideoOnHold(String sessionId, boolean includePending) {
        return false;
    }

    @Override
    public boolean unholdVideoCallWithId(String sessionId) {
        return false;
    }

    @Override
    public void cancelOutgoingOffer( String sessionID ) {
    }

    @Override
    public void rejectVideoOffer(String sessionID) {
    }

    @Override
    public boolean canUnholdCall(String sessionId) {
        return true;
    }

    @Override
    public void setSpeakerMode(boolean enabled) {
    }

    @Override
    public void answerAsRegularCall() {
    }

    /**
     * Merge, conference, forwarding, call-group and call-pull features are not simulated and
     * return false, null or nothing.
     */
    @Override
    public boolean canMergeCall(String s1, String s2) {
        return false;
    }

    @Override
    public MMtelSession mergeCall(String s1, String s2) {
        return null;
    }

    @Override
    public boolean addToConferenceCall(String sessionID, String number) {
        return false;
    }

    @Override
    public String[] getParticipants(String s) {
        return null;
    }

    @Override
    public boolean isConferenceCall(String s) {
        return false;
    }

    @Override
    public MMtelSupplementaryServices getTasXdms() {
        return null;
    }

    @Override
    public boolean forwardCall(String s1, String s2) {
        return false;
    }

    @Override
    public boolean addLineToCallGroup(String s1, String s2) {
        return false;
    }
    @Override
    public String[] getCallGroupLines() {
        return null;
    }
    @Override
    public String[] getCallGroupLabels() {
        return null;
    }
    @Override
    public boolean removeLineFromCallGroup(String s) {
        return false;
    }
    @Override
    public String[] getCallGroupOngoingCalls() {
        return null;
    }
    @Override
    public MMtelSession pullCall(String s) {
        return null;
    }
    @Override
    public String[] getAllIds(){
    	return null;
    }
    
	/**
	 * No shared-call manager exists in this stub, so the result is always null.
	 */
	@Override
	public BroadworksScaManager getBroadworksSca() {
		return null;
	}
}
