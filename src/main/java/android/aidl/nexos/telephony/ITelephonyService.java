/*
 * Call-control contract shared by the two sides of the Binder link. ITelephonyService$Stub
 * subclasses implement it inside the service, and ITelephonyService$Stub$Proxy implements it for
 * callers in other processes. It extends IInterface so that any implementation can give back the
 * binder that carries it. Adding a method needs a new code in the Stub, a matching case in
 * onTransact, and a proxy method that writes its arguments in the same order the case reads them.
 */
package android.aidl.nexos.telephony;

import android.aidl.nexos.mmtel.IMMTelSession;
import android.aidl.nexos.mmtel.ITasXdms;
import android.os.IInterface;
import android.os.RemoteException;

/**
 * The order of declarations here has no effect on the wire. Each method's code is fixed only by
 * its TRANSACTION constant in the Stub.
 */
public interface ITelephonyService
    extends IInterface
{
    /**
     * The listener crosses the link as its binder; a null listener is sent as a null binder.
     */
    public abstract void addTelephonyServiceListener(final ITelephonyServiceListener listener) throws RemoteException;
    
    public abstract boolean addToConferenceCall(final String conferenceId, final String participant) throws RemoteException;
    
    public abstract void answerAsRegularCall() throws RemoteException;
    
    /**
     * The two flags travel as separate ints in parameter order, so swapping them changes their
     * meaning on the service side.
     */
    public abstract void answerCall(final boolean firstFlag, final boolean secondFlag) throws RemoteException;
    
    public abstract boolean canMakeCall(final String target) throws RemoteException;
    
    public abstract boolean canMergeCall(final String callId, final String otherCallId) throws RemoteException;
    
    public abstract boolean canUnholdCall(final String callId) throws RemoteException;
    
    public abstract void cancelOutgoingOffer(final String callId) throws RemoteException;
    
    public abstract boolean forwardCall(final String callId, final String target) throws RemoteException;
    
    public abstract String[] getAllIds() throws RemoteException;
    
    public abstract IMMTelSession getBackgroundCall() throws RemoteException;
    
    /**
     * The int travels unchanged in both directions; neither side shown here interprets it.
     */
    public abstract int getCallPrivacy() throws RemoteException;
    
    public abstract int getCallState() throws RemoteException;
    
    public abstract IMMTelSession getForegroundCall() throws RemoteException;
    
    public abstract String[] getParticipants(final String callId) throws RemoteException;
    
    public abstract IMMTelSession getRingingCall() throws RemoteException;
    
    public abstract IMMTelSession getSessionWithId(final String callId) throws RemoteException;
    
    public abstract ITasXdms getTasXdms() throws RemoteException;
    
    public abstract void hangUpCallWithId(final String callId) throws RemoteException;
    
    public abstract boolean hasBackgroundCall() throws RemoteException;
    
    public abstract boolean hasForegroundCall() throws RemoteException;
    
    public abstract boolean hasRingingCall() throws RemoteException;
    
    public abstract boolean holdCallWithId(final String callId) throws RemoteException;
    
    public abstract boolean holdVideoCallWithId(final String callId) throws RemoteException;
    
    public abstract boolean isCallOnHold(final String callId) throws RemoteException;
    
    public abstract boolean isConferenceCall(final String callId) throws RemoteException;
    
    public abstract boolean isVideoOnHold(final String callId, final boolean flag) throws RemoteException;
    
    /**
     * The enabled flag is sent as an int between line and extra, so the order of the parameters is
     * part of the wire format.
     */
    public abstract IMMTelSession makeCall(final String target, final String line, final boolean enabled, final String extra) throws RemoteException;
    
    public abstract IMMTelSession makeVideoCall(final String target, final String line) throws RemoteException;
    
    public abstract IMMTelSession mergeCall(final String callId, final String otherCallId) throws RemoteException;
    
    public abstract IMMTelSession pullCall(final String callId) throws RemoteException;
    
    public abstract void rejectCall() throws RemoteException;
    
    public abstract void rejectVideoOffer(final String callId) throws RemoteException;
    
    public abstract void removeTelephonyServiceListener(final ITelephonyServiceListener listener) throws RemoteException;
    
    public abstract boolean removeVideo(final String callId) throws RemoteException;
    
    public abstract void setCallPrivacy(final int privacy) throws RemoteException;
    
    public abstract void setSpeakerMode(final boolean enabled) throws RemoteException;
    
    public abstract boolean unholdCallWithId(final String callId) throws RemoteException;
    
    public abstract boolean unholdVideoCallWithId(final String callId) throws RemoteException;
    
    public abstract boolean acceptVideoOffer(String callId) throws RemoteException;

    public abstract boolean addLineToCallGroup(String lineName,String displayName) throws RemoteException;
    public abstract boolean removeLineFromCallGroup(String lineName) throws RemoteException;
    public abstract String[] getCallGroupLines() throws RemoteException;
    public abstract String[] getCallGroupLabels() throws RemoteException;
    public abstract String[] getCallGroupOngoingCalls() throws RemoteException;

    /**
     * Returned to remote callers as a binder wrapped with IBroadworksSca$Stub.asInterface, under
     * the highest transaction code.
     */
    public abstract IBroadworksSca getBroadworksSca() throws RemoteException;
}
