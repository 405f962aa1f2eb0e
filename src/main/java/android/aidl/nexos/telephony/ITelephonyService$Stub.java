/*
 * Service side of the same Binder interface, together with the factory that hands callers either a
 * local object or a proxy. A concrete subclass implements the ITelephonyService methods, and
 * Binder dispatches each incoming call to onTransact. onTransact checks the descriptor, reads the
 * arguments in the order the proxy wrote them, calls the matching abstract method on this object,
 * then writes a no-exception header followed by any result. The TRANSACTION constants, the case
 * labels and the proxy's write order together form the wire contract, and all three must change
 * together.
 */
package android.aidl.nexos.telephony;

import android.aidl.nexos.mmtel.IMMTelSession;
import android.aidl.nexos.mmtel.ITasXdms;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Subclasses supply the call logic. Because the constructor attaches this object under DESCRIPTOR,
 * a caller in the same process gets it directly and skips parceling.
 */
public abstract class ITelephonyService$Stub extends Binder implements ITelephonyService
{
    /**
     * Checked by enforceInterface against the token each proxy writes first. It is also the key
     * that attachInterface and queryLocalInterface use to find a local implementation.
     */
    private static final String DESCRIPTOR = "android.aidl.nexos.telephony.ITelephonyService";
    /**
     * The codes 1 through 46 each appear exactly once, and each one matches a case label in
     * onTransact. The switch uses the literal numbers rather than these names, so renumbering a
     * constant without editing the matching case breaks dispatch.
     */
    static final int TRANSACTION_acceptVideoOffer = 28;
    static final int TRANSACTION_addLineToCallGroup = 40;
    static final int TRANSACTION_addTelephonyServiceListener = 24;
    static final int TRANSACTION_addToConferenceCall = 35;
    static final int TRANSACTION_answerAsRegularCall = 13;
    static final int TRANSACTION_answerCall = 15;
    static final int TRANSACTION_canMakeCall = 10;
    static final int TRANSACTION_canMergeCall = 33;
    static final int TRANSACTION_canUnholdCall = 11;
    static final int TRANSACTION_cancelOutgoingOffer = 30;
    static final int TRANSACTION_forwardCall = 39;
    static final int TRANSACTION_getAllIds = 6;
    static final int TRANSACTION_getBackgroundCall = 3;
    static final int TRANSACTION_getBroadworksSca = 46;
    static final int TRANSACTION_getCallGroupLabels = 43;
    static final int TRANSACTION_getCallGroupLines = 42;
    static final int TRANSACTION_getCallGroupOngoingCalls = 44;
    static final int TRANSACTION_getCallPrivacy = 26;
    static final int TRANSACTION_getCallState = 1;
    static final int TRANSACTION_getForegroundCall = 2;
    static final int TRANSACTION_getParticipants = 36;
    static final int TRANSACTION_getRingingCall = 4;
    static final int TRANSACTION_getSessionWithId = 5;
    static final int TRANSACTION_getTasXdms = 38;
    static final int TRANSACTION_hangUpCallWithId = 17;
    static final int TRANSACTION_hasBackgroundCall = 7;
    static final int TRANSACTION_hasForegroundCall = 9;
    static final int TRANSACTION_hasRingingCall = 8;
    static final int TRANSACTION_holdCallWithId = 18;
    static final int TRANSACTION_holdVideoCallWithId = 20;
    static final int TRANSACTION_isCallOnHold = 23;
    static final int TRANSACTION_isConferenceCall = 37;
    static final int TRANSACTION_isVideoOnHold = 22;
    static final int TRANSACTION_makeCall = 12;
    static final int TRANSACTION_makeVideoCall = 14;
    static final int TRANSACTION_mergeCall = 34;
    static final int TRANSACTION_pullCall = 45;
    static final int TRANSACTION_rejectCall = 16;
    static final int TRANSACTION_rejectVideoOffer = 31;
    static final int TRANSACTION_removeLineFromCallGroup = 41;
    static final int TRANSACTION_removeTelephonyServiceListener = 25;
    static final int TRANSACTION_removeVideo = 29;
    static final int TRANSACTION_setCallPrivacy = 27;
    static final int TRANSACTION_setSpeakerMode = 32;
    static final int TRANSACTION_unholdCallWithId = 19;
    static final int TRANSACTION_unholdVideoCallWithId = 21;
    
    /**
     * Registering this object under DESCRIPTOR is what makes queryLocalInterface in asInterface
     * return it when the binder lives in the caller's own process.
     */
    public ITelephonyService$Stub() {
        this.attachInterface(this, DESCRIPTOR);
    }
    
    /**
     * A null binder gives null. A binder with a local ITelephonyService under DESCRIPTOR is
     * returned as that object, and calls on it are direct method calls. Any other binder gets a
     * new proxy, so each call with a remote binder creates a fresh proxy object.
     */
    public static ITelephonyService asInterface(final IBinder binder) {
        ITelephonyService telephonyService;
        if (binder == null) {
            telephonyService = null;
        }
        else {
            final IInterface localInterface = binder.queryLocalInterface(DESCRIPTOR);
            // The instanceof test keeps an object that is registered under the same descriptor but
            // of another type from being cast; such a binder is wrapped in a proxy instead.
            if (localInterface != null && localInterface instanceof ITelephonyService) {
                telephonyService = (ITelephonyService)localInterface;
            }
            else {
                telephonyService = new ITelephonyService$Stub$Proxy(binder);
            }
        }
        return telephonyService;
    }
    
    /**
     * Returns this object because it is itself the Binder.
     */
    public IBinder asBinder() {
        return this;
    }
    
    @Override
    public boolean onTransact(final int code, final Parcel data, final Parcel reply, final int flags) throws RemoteException {
        boolean handled = false;
        // Used only by the getCallState case. Each of the other cases declares its own local
        // variable.
        int callState = 0;
        switch (code) {
            default:
                // Codes outside the table go to Binder's own handling.
                handled = super.onTransact(code, data, reply, flags);
                break;
            // Answers with the bare descriptor string. Unlike every other case, it does not call
            // enforceInterface and writes no exception header.
            case 1598968902:
                reply.writeString(DESCRIPTOR);
                handled = true;
                break;
            case 1:
                // Runs before any argument is read. A data parcel whose token is not DESCRIPTOR is
                // rejected with a SecurityException, so no implementation method runs.
                data.enforceInterface(DESCRIPTOR);
                callState = this.getCallState();
                // Written before the value, because the proxy calls readException and only then
                // reads the result.
                reply.writeNoException();
                reply.writeInt(callState);
                handled = true;
                break;
            case 2:
                data.enforceInterface(DESCRIPTOR);
                final IMMTelSession foregroundCall = this.getForegroundCall();
                reply.writeNoException();
                IBinder foregroundBinder;
                // A null session is sent as a null binder rather than calling asBinder on null;
                // the same guard appears in every case that returns an interface.
                if (foregroundCall != null) {
                    foregroundBinder = foregroundCall.asBinder();
                }
                else {
                    foregroundBinder = null;
                }
                reply.writeStrongBinder(foregroundBinder);
                handled = true;
                break;
            case 3:
                data.enforceInterface(DESCRIPTOR);
                final IMMTelSession backgroundCall = this.getBackgroundCall();
                reply.writeNoException();
                IBinder backgroundBinder;
                if (backgroundCall != null) {
                    backgroundBinder = backgroundCall.asBinder();
                }
                else {
                    backgroundBinder = null;
                }
                reply.writeStrongBinder(backgroundBinder);
                handled = true;
                break;
            case 4:
                data.enforceInterface(DESCRIPTOR);
                final IMMTelSession ringingCall = this.getRingingCall();
                reply.writeNoException();
                IBinder ringingBinder;
                if (ringingCall != null) {
                    ringingBinder = ringingCall.asBinder();
                }
                else {
                    ringingBinder = null;
                }
                reply.writeStrongBinder(ringingBinder);
                handled = true;
                break;
            case 5:
                data.enforceInterface(DESCRIPTOR);
                // The single string read here is the callId that the proxy wrote straight after
                // the token.
                final IMMTelSession sessionWithId = this.getSessionWithId(data.readString());
                reply.writeNoException();
                IBinder sessionBinder;
                if (sessionWithId != null) {
                    sessionBinder = sessionWithId.asBinder();
                }
                else {
                    sessionBinder = null;
                }
                reply.writeStrongBinder(sessionBinder);
                handled = true;
                break;
            case 6:
                data.enforceInterface(DESCRIPTOR);
                final String[] allIds = this.getAllIds();
                reply.writeNoException();
                reply.writeStringArray(allIds);
                handled = true;
                break;
            case 7:
                data.enforceInterface(DESCRIPTOR);
                final boolean hasBackgroundCall = this.hasBackgroundCall();
                reply.writeNoException();
                // Booleans go back as 1 or 0; the proxy treats any nonzero value as true.
                reply.writeInt(hasBackgroundCall ? 1 : 0);
                handled = true;
                break;
            case 8:
                data.enforceInterface(DESCRIPTOR);
                final boolean hasRingingCall = this.hasRingingCall();
                reply.writeNoException();
                reply.writeInt(hasRingingCall ? 1 : 0);
                handled = true;
                break;
            case 9:
                data.enforceInterface(DESCRIPTOR);
                final boolean hasForegroundCall = this.hasForegroundCall();
                reply.writeNoException();
                reply.writeInt(hasForegroundCall ? 1 : 0);
                handled = true;
                break;
            case 10:
                data.enforceInterface(DESCRIPTOR);
                final boolean canMakeCall = this.canMakeCall(data.readString());
                reply.writeNoException();
                reply.writeInt(canMakeCall ? 1 : 0);
                handled = true;
                break;
            case 11:
                data.enforceInterface(DESCRIPTOR);
                final boolean canUnholdCall = this.canUnholdCall(data.readString());
                reply.writeNoException();
                reply.writeInt(canUnholdCall ? 1 : 0);
                handled = true;
                break;
            case 12:
                data.enforceInterface(DESCRIPTOR);
                // Java evaluates arguments from left to right, so the reads happen as string,
                // string, int, string, which is the order in which the proxy's makeCall writes
                // them.
                final IMMTelSession newCall = this.makeCall(data.readString(), data.readString(), data.readInt() != 0, data.readString());
                reply.writeNoException();
                IBinder newCallBinder;
                if (newCall != null) {
                    newCallBinder = newCall.asBinder();
                }
                else {
                    newCallBinder = null;
                }
                reply.writeStrongBinder(newCallBinder);
                handled = true;
                break;
            case 13:
                data.enforceInterface(DESCRIPTOR);
                // For void methods only the exception header goes into the reply. The proxy still
                // reads it so that service errors reach the caller.
                this.answerAsRegularCall();
                reply.writeNoException();
                handled = true;
                break;
            case 14:
                data.enforceInterface(DESCRIPTOR);
                final IMMTelSession videoCall = this.makeVideoCall(data.readString(), data.readString());
                reply.writeNoException();
                IBinder videoCallBinder;
                if (videoCall != null) {
                    videoCallBinder = videoCall.asBinder();
                }
                else {
                    videoCallBinder = null;
                }
                reply.writeStrongBinder(videoCallBinder);
                handled = true;
                break;
            case 15:
                data.enforceInterface(DESCRIPTOR);
                // The first int read becomes firstFlag and the second becomes secondFlag, matching
                // the proxy's write order; for example, 0 then 1 gives answerCall(false, true).
                this.answerCall(data.readInt() != 0, data.readInt() != 0);
                reply.writeNoException();
                handled = true;
                break;
            case 16:
                data.enforceInterface(DESCRIPTOR);
                this.rejectCall();
                reply.writeNoException();
                handled = true;
                break;
            case 17:
                data.enforceInterface(DESCRIPTOR);
                this.hangUpCallWithId(data.readString());
                reply.writeNoException();
                handled = true;
                break;
            case 18:
                data.enforceInterface(DESCRIPTOR);
                final boolean holdCallWithId = this.holdCallWithId(data.readString());
                reply.writeNoException();
                reply.writeInt(holdCallWithId ? 1 : 0);
                handled = true;
                break;
            case 19:
                data.enforceInterface(DESCRIPTOR);
                final boolean unholdCallWithId = this.unholdCallWithId(data.readString());
                reply.writeNoException();
                reply.writeInt(unholdCallWithId ? 1 : 0);
                handled = true;
                break;
            case 20:
                data.enforceInterface(DESCRIPTOR);
                final boolean holdVideoCallWithId = this.holdVideoCallWithId(data.readString());
                reply.writeNoException();
                reply.writeInt(holdVideoCallWithId ? 1 : 0);
                handled = true;
                break;
            case 21:
                data.enforceInterface(DESCRIPTOR);
                final boolean unholdVideoCallWithId = this.unholdVideoCallWithId(data.readString());
                reply.writeNoException();
                reply.writeInt(unholdVideoCallWithId ? 1 : 0);
                handled = true;
                break;
            case 22:
                data.enforceInterface(DESCRIPTOR);
                // Reads the callId string before the flag int, the same order in which the proxy
                // writes them.
                final boolean videoOnHold = this.isVideoOnHold(data.readString(), data.readInt() != 0);
                reply.writeNoException();
                reply.writeInt(videoOnHold ? 1 : 0);
                handled = true;
                break;
            case 23:
                data.enforceInterface(DESCRIPTOR);
                final boolean callOnHold = this.isCallOnHold(data.readString());
                reply.writeNoException();
                reply.writeInt(callOnHold ? 1 : 0);
                handled = true;
                break;
            case 24:
                data.enforceInterface(DESCRIPTOR);
                // The incoming binder is wrapped with ITelephonyServiceListener$Stub.asInterface
                // before the implementation sees it, so the implementation gets a callable
                // listener rather than a raw binder.
                this.addTelephonyServiceListener(ITelephonyServiceListener$Stub.asInterface(data.readStrongBinder()));
                reply.writeNoException();
                handled = true;
                break;
            case 25:
                data.enforceInterface(DESCRIPTOR);
                this.removeTelephonyServiceListener(ITelephonyServiceListener$Stub.asInterface(data.readStrongBinder()));
                reply.writeNoException();
                handled = true;
                break;
            case 26:
                data.enforceInterface(DESCRIPTOR);
                final int callPrivacy = this.getCallPrivacy();
                reply.writeNoException();
                reply.writeInt(callPrivacy);
                handled = true;
                break;
            case 27:
                data.enforceInterface(DESCRIPTOR);
                // The int is handed to the implementation unchanged; this layer checks no range.
                this.setCallPrivacy(data.readInt());
                reply.writeNoException();
                handled = true;
                break;
            case 28:
                data.enforceInterface(DESCRIPTOR);
                final boolean acceptVideoOffer = this.acceptVideoOffer(data.readString());
                reply.writeNoException();
                reply.writeInt(acceptVideoOffer ? 1 : 0);
                handled = true;
                break;
            case 29:
                data.enforceInterface(DESCRIPTOR);
                final boolean removeVideo = this.removeVideo(data.readString());
                reply.writeNoException();
                reply.writeInt(removeVideo ? 1 : 0);
                handled = true;
                break;
            case 30:
                data.enforceInterface(DESCRIPTOR);
                this.cancelOutgoingOffer(data.readString());
                reply.writeNoException();
                handled = true;
                break;
            case 31:
                data.enforceInterface(DESCRIPTOR);
                this.rejectVideoOffer(data.readString());
                reply.writeNoException();
                handled = true;
                break;
            case 32:
                data.enforceInterface(DESCRIPTOR);
                // A nonzero int becomes true, matching the 1 or 0 that the proxy writes.
                this.setSpeakerMode(data.readInt() != 0);
                reply.writeNoException();
                handled = true;
                break;
            case 33:
                data.enforceInterface(DESCRIPTOR);
                // The two ids are passed in the order read, so the first argument is the first
                // string the proxy wrote.
                final boolean canMergeCall = this.canMergeCall(data.readString(), data.readString());
                reply.writeNoException();
                reply.writeInt(canMergeCall ? 1 : 0);
                handled = true;
                break;
            case 34:
                data.enforceInterface(DESCRIPTOR);
                final IMMTelSession mergedCall = this.mergeCall(data.readString(), data.readString());
                reply.writeNoException();
                IBinder mergedCallBinder;
                if (mergedCall != null) {
                    mergedCallBinder = mergedCall.asBinder();
                }
                else {
                    mergedCallBinder = null;
                }
                reply.writeStrongBinder(mergedCallBinder);
                handled = true;
                break;
            case 35:
                data.enforceInterface(DESCRIPTOR);
                final boolean addToConferenceCall = this.addToConferenceCall(data.readString(), data.readString());
                reply.writeNoException();
                reply.writeInt(addToConferenceCall ? 1 : 0);
                handled = true;
                break;
            case 36:
                data.enforceInterface(DESCRIPTOR);
                // The array is written with writeStringArray, which the proxy reads back with
                // createStringArray; a null array survives the trip as null.
                final String[] participants = this.getParticipants(data.readString());
                reply.writeNoException();
                reply.writeStringArray(participants);
                handled = true;
                break;
            case 37:
                data.enforceInterface(DESCRIPTOR);
                final boolean conferenceCall = this.isConferenceCall(data.readString());
                reply.writeNoException();
                reply.writeInt(conferenceCall ? 1 : 0);
                handled = true;
                break;
            case 38:
                data.enforceInterface(DESCRIPTOR);
                // Goes back as a binder, with a null result sent as a null binder.
                final ITasXdms tasXdms = this.getTasXdms();
                reply.writeNoException();
                IBinder tasXdmsBinder;
                if (tasXdms != null) {
                    tasXdmsBinder = tasXdms.asBinder();
                }
                else {
                    tasXdmsBinder = null;
                }
                reply.writeStrongBinder(tasXdmsBinder);
                handled = true;
                break;
            case 39:
                data.enforceInterface(DESCRIPTOR);
                final boolean forwardCall = this.forwardCall(data.readString(), data.readString());
                reply.writeNoException();
                reply.writeInt(forwardCall ? 1 : 0);
                handled = true;
                break;
            case 40:
                data.enforceInterface(DESCRIPTOR);
                final boolean addLineToCallGroup = this.addLineToCallGroup(data.readString(), data.readString());
                reply.writeNoException();
                reply.writeInt(addLineToCallGroup ? 1 : 0);
                handled = true;
                break;
            case 41:
                data.enforceInterface(DESCRIPTOR);
                final boolean removeLineFromCallGroup = this.removeLineFromCallGroup(data.readString());
                reply.writeNoException();
                reply.writeInt(removeLineFromCallGroup ? 1 : 0);
                handled = true;
                break;
            case 42:
                data.enforceInterface(DESCRIPTOR);
                final String[] callGroupLines = this.getCallGroupLines();
                reply.writeNoException();
                reply.writeStringArray(callGroupLines);
                handled = true;
                break;
            case 43:
                data.enforceInterface(DESCRIPTOR);
                final String[] callGroupLabels = this.getCallGroupLabels();
                reply.writeNoException();
                reply.writeStringArray(callGroupLabels);
                handled = true;
                break;
            case 44:
                data.enforceInterface(DESCRIPTOR);
                final String[] callGroupOngoingCalls = this.getCallGroupOngoingCalls();
                reply.writeNoException();
                reply.writeStringArray(callGroupOngoingCalls);
                handled = true;
                break;
            case 45:
                data.enforceInterface(DESCRIPTOR);
                // Reads one callId and returns the pulled session's binder, or a null binder.
                final IMMTelSession pulledCall = this.pullCall(data.readString());
                reply.writeNoException();
                IBinder pulledCallBinder;
                if (pulledCall != null) {
                    pulledCallBinder = pulledCall.asBinder();
                }
                else {
                    pulledCallBinder = null;
                }
                reply.writeStrongBinder(pulledCallBinder);
                handled = true;
                break;
            case 46:
                data.enforceInterface(DESCRIPTOR);
                // Handles the last code in the table and guards against null in the same way as
                // the other interface-returning cases.
                final IBroadworksSca broadworksSca = this.getBroadworksSca();
                reply.writeNoException();
                IBinder broadworksScaBinder;
                if (broadworksSca != null) {
                    broadworksScaBinder = broadworksSca.asBinder();
                }
                else {
                    broadworksScaBinder = null;
                }
                reply.writeStrongBinder(broadworksScaBinder);
                handled = true;
                break;
        }
        // False only when Binder.onTransact did not handle an unknown code; every case listed here
        // sets true.
        return handled;
    }
}
