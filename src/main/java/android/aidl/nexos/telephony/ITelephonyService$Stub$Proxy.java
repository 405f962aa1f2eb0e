/*
 * Client side of a Binder call interface for phone-call control. Each method packs its arguments
 * into a Parcel, sends it through the held IBinder with a numeric code from
 * ITelephonyService$Stub, and unpacks the reply. Every call first writes the interface descriptor,
 * which the Stub checks before it reads any argument. Every call reads the reply's exception
 * header before its value, so an error in the service is thrown here. Arguments must be written in
 * exactly the order and types that the Stub's onTransact reads them, and booleans travel as int 1
 * or 0.
 */
package android.aidl.nexos.telephony;

import android.aidl.nexos.mmtel.IMMTelSession;
import android.aidl.nexos.mmtel.IMMTelSession$Stub;
import android.aidl.nexos.mmtel.ITasXdms;
import android.aidl.nexos.mmtel.ITasXdms$Stub;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Built by ITelephonyService$Stub.asInterface only when the binder has no local ITelephonyService,
 * so each method here crosses a process boundary. Any method can throw RemoteException from
 * transact, for example when the service process has died.
 */
class ITelephonyService$Stub$Proxy implements ITelephonyService {
    /**
     * The only state this object holds. It is set once by the constructor and every transact goes
     * to it; Parcels are obtained per call, so no data is shared between calls.
     */
    private IBinder mRemote;
    
    ITelephonyService$Stub$Proxy(IBinder mRemote) {
        this.mRemote = mRemote;
    }
    
    /**
     * Returns the wrapped remote binder rather than a new one. Passing this proxy onward therefore
     * hands on the original service object.
     */
    public IBinder asBinder() {
        return this.mRemote;
    }
    
    /**
     * Must be identical to DESCRIPTOR in ITelephonyService$Stub. Each method repeats the same
     * literal in writeInterfaceToken, so a change has to be made in every one of them.
     */
    public String getInterfaceDescriptor() {
        return "android.aidl.nexos.telephony.ITelephonyService";
    }
    
    /**
     * The service's int is passed through as it is; this side gives its values no meaning.
     */
    public int getCallState() throws RemoteException {
        final Parcel data = Parcel.obtain();
        final Parcel reply = Parcel.obtain();
        try {
            // The token must be the first thing in the parcel, because onTransact calls
            // enforceInterface before it reads any argument.
            data.writeInterfaceToken("android.aidl.nexos.telephony.ITelephonyService");
            // Flags 0 make the call synchronous, so transact blocks until the service has filled
            // reply. The code must equal the case label that onTransact handles, here 1.
            mRemote.transact(ITelephonyService$Stub.TRANSACTION_getCallState, data, reply, 0);
            // Must come before the value is read. If the service wrote an exception header instead
            // of the no-exception marker, readException throws it here rather than letting readInt
            // misread the header.
            reply.readException();
            return reply.readInt();
        }
        finally {
            // Recycling happens in finally, so both pooled parcels go back even when transact or
            // readException throws. Neither parcel may be touched after this point.
            reply.recycle();
            data.recycle();
        }
    }
    
    /**
     * The service sends a binder, not data. The Stub writes a null binder when its implementation
     * returns no session.
     */
    public IMMTelSession getForegroundCall() throws RemoteException {
        final Parcel data = Parcel.obtain();
        final Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("android.aidl.nexos.telephony.ITelephonyService");
            mRemote.transact(ITelephonyService$Stub.TRANSACTION_getForegroundCall, data, reply, 0);
            reply.readException();
            // readStrongBinder yields the raw binder object, and IMMTelSession$Stub.asInterface
            // turns it into a callable session interface.
            return IMMTelSession$Stub.asInterface(reply.readStrongBinder());
        }
        finally {
            reply.recycle();
            data.recycle();
        }
    }
    
    /**
     * Same pattern as getForegroundCall, on the code that onTransact handles as case 3.
     */
    public IMMTelSession getBackgroundCall() throws RemoteException {
        final Parcel data = Parcel.obtain();
        final Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("android.aidl.nexos.telephony.ITelephonyService");
            mRemote.transact(ITelephonyService$Stub.TRANSACTION_getBackgroundCall, data, reply, 0);
            reply.readException();
            return IMMTelSession$Stub.asInterface(reply.readStrongBinder());
        }
        finally {
            reply.recycle();
            data.recycle();
        }
    }
    
    /**
     * Same pattern as getForegroundCall, on the code that onTransact handles as case 4.
     */
    public IMMTelSession getRingingCall() throws RemoteException {
        final Parcel data = Parcel.obtain();
        final Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("android.aidl.nexos.telephony.ITelephonyService");
            mRemote.transact(ITelephonyService$Stub.TRANSACTION_getRingingCall, data, reply, 0);
            reply.readException();
            return IMMTelSession$Stub.asInterface(reply.readStrongBinder());
        }
        finally {
            reply.recycle();
            data.recycle();
        }
    }
    
    /**
     * Writes callId as the only argument after the token; onTransact reads it back with one
     * readString.
     */
    public IMMTelSession getSessionWithId(final String callId) throws RemoteException {
        final Parcel data = Parcel.obtain();
        final Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("android.aidl.nexos.telephony.ITelephonyService");
            data.writeString(callId);
            mRemote.transact(ITelephonyService$Stub.TRANSACTION_getSessionWithId, data, reply, 0);
            reply.readException();
            return IMMTelSession$Stub.asInterface(reply.readStrongBinder());
        }
        finally {
            reply.recycle();
            data.recycle();
        }
    }
    
    /**
     * createStringArray reads the length-prefixed array that writeStringArray produced on the
     * service side. It yields null when the service returned a null array.
     */
    public String[] getAllIds() throws RemoteException {
        final Parcel data = Parcel.obtain();
        final Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("android.aidl.nexos.telephony.ITelephonyService");
            mRemote.transact(ITelephonyService$Stub.TRANSACTION_getAllIds, data, reply, 0);
            reply.readException();
            return reply.createStringArray();
        }
        finally {
            reply.recycle();
            data.recycle();
        }
    }
    
    /**
     * Gets its result from an int: any nonzero value becomes true. The Stub writes 1 for true and
     * 0 for false, so a reply of 1 gives true.
     */
    public boolean hasBackgroundCall() throws RemoteException {
        boolean result = false;
        final Parcel data = Parcel.obtain();
        final Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("android.aidl.nexos.telephony.ITelephonyService");
            mRemote.transact(ITelephonyService$Stub.TRANSACTION_hasBackgroundCall, data, reply, 0);
            reply.readException();
            final int replyValue = reply.readInt();
            if (replyValue != 0) {
                result = true;
            }
            return result;
        }
        finally {
            reply.recycle();
            data.recycle();
        }
    }
    
    /**
     * Decodes the reply the same way as hasBackgroundCall.
     */
    public boolean hasRingingCall() throws RemoteException {
        boolean result = false;
        final Parcel data = Parcel.obtain();
        final Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("android.aidl.nexos.telephony.ITelephonyService");
            mRemote.transact(ITelephonyService$Stub.TRANSACTION_hasRingingCall, data, reply, 0);
            reply.readException();
            final int replyValue = reply.readInt();
            if (replyValue != 0) {
                result = true;
            }
            return result;
        }
        finally {
            reply.recycle();
            data.recycle();
        }
    }
    
    /**
     * Decodes the reply the same way as hasBackgroundCall.
     */
    public boolean hasForegroundCall() throws RemoteException {
        boolean result = false;
        final Parcel data = Parcel.obtain();
        final Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("android.aidl.nexos.telephony.ITelephonyService");
            mRemote.transact(ITelephonyService$Stub.TRANSACTION_hasForegroundCall, data, reply, 0);
            reply.readException();
            final int replyValue = reply.readInt();
            if (replyValue != 0) {
                result = true;
            }
            return result;
        }
        finally {
            reply.recycle();
            data.recycle();
        }
    }
    
    /**
     * Sends target as one string and decodes a nonzero reply int as true.
     */
    public boolean canMakeCall(final String target) throws RemoteException {
        boolean result = false;
        final Parcel data = Parcel.obtain();
        final Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("android.aidl.nexos.telephony.ITelephonyService");
            data.writeString(target);
            mRemote.transact(ITelephonyService$Stub.TRANSACTION_canMakeCall, data, reply, 0);
            reply.readException();
            final int replyValue = reply.readInt();
            if (replyValue != 0) {
                result = true;
            }
            return result;
        }
        finally {
            reply.recycle();
            data.recycle();
        }
    }
    
    /**
     * Sends callId and returns true only when the service answers with a nonzero int.
     */
    public boolean canUnholdCall(final String callId) throws RemoteException {
        boolean result = false;
        final Parcel data = Parcel.obtain();
        final Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("android.aidl.nexos.telephony.ITelephonyService");
            data.writeString(callId);
            mRemote.transact(ITelephonyService$Stub.TRANSACTION_canUnholdCall, data, reply, 0);
            reply.readException();
            final int replyValue = reply.readInt();
            if (replyValue != 0) {
                result = true;
            }
            return result;
        }
        finally {
            reply.recycle();
            data.recycle();
        }
    }
    
    /**
     * The write order is target, line, the enabled flag as an int, then extra, which matches
     * onTransact's readString, readString, readInt != 0, readString. For example, makeCall("a",
     * "b", true, null) writes "a", "b", 1 and a null string.
     */
    public IMMTelSession makeCall(final String target, final String line, final boolean enabled, final String extra) throws RemoteException {
        boolean enabledValue = false;
        final Parcel data = Parcel.obtain();
        final Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("android.aidl.nexos.telephony.ITelephonyService");
            data.writeString(target);
            data.writeString(line);
            if (enabled) {
                enabledValue = true;
            }
            // The boolean becomes 1 or 0 because Parcel has no boolean write used here; the Stub
            // turns it back with != 0.
            data.writeInt(enabledValue ? 1 : 0);
            data.writeString(extra);
            mRemote.transact(ITelephonyService$Stub.TRANSACTION_makeCall, data, reply, 0);
            reply.readException();
            return IMMTelSession$Stub.asInterface(reply.readStrongBinder());
        }
        finally {
            reply.recycle();
            data.recycle();
        }
    }
    
    /**
     * Has no arguments and no result, but it still reads the reply so that an exception thrown by
     * the service reaches the caller.
     */
    public void answerAsRegularCall() throws RemoteException {
        final Parcel data = Parcel.obtain();
        final Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("android.aidl.nexos.telephony.ITelephonyService");
            mRemote.transact(ITelephonyService$Stub.TRANSACTION_answerAsRegularCall, data, reply, 0);
            reply.readException();
        }
        finally {
            reply.recycle();
            data.recycle();
        }
    }
    
    /**
     * Sends target then line, the same first two fields as makeCall, without the flag or extra,
     * and wraps the returned binder as a session.
     */
    public IMMTelSession makeVideoCall(final String target, final String line) throws RemoteException {
        final Parcel data = Parcel.obtain();
        final Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("android.aidl.nexos.telephony.ITelephonyService");
            data.writeString(target);
            data.writeString(line);
            mRemote.transact(ITelephonyService$Stub.TRANSACTION_makeVideoCall, data, reply, 0);
            reply.readException();
            return IMMTelSession$Stub.asInterface(reply.readStrongBinder());
        }
        finally {
            reply.recycle();
            data.recycle();
        }
    }
    
    /**
     * Sends the two flags as two separate ints, firstFlag first. onTransact reads them in that
     * order, so answerCall(false, true) writes 0 then 1.
     */
    public void answerCall(final boolean firstFlag, final boolean secondFlag) throws RemoteException {
        int trueValue = 1;
        int firstValue = 0;
        final Parcel data = Parcel.obtain();
        final Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("android.aidl.nexos.telephony.ITelephonyService");
            if (firstFlag) {
                firstValue = 1;
            }
            else {
                firstValue = 0;
            }
            data.writeInt(firstValue);
            int secondValue;
            if (secondFlag) {
                secondValue = trueValue;
            }
            else {
                secondValue = 0;
            }
            data.writeInt(secondValue);
            mRemote.transact(ITelephonyService$Stub.TRANSACTION_answerCall, data, reply, 0);
            reply.readException();
        }
        finally {
            reply.recycle();
            data.recycle();
        }
    }
    
    /**
     * Carries no call id; the service picks the call to reject.
     */
    public void rejectCall() throws RemoteException {
        final Parcel data = Parcel.obtain();
        final Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("android.aidl.nexos.telephony.ITelephonyService");
            mRemote.transact(ITelephonyService$Stub.TRANSACTION_rejectCall, data, reply, 0);
            reply.readException();
        }
        finally {
            reply.recycle();
            data.recycle();
        }
    }
    
    /**
     * Sends callId and expects no value back, only the exception header.
     */
    public void hangUpCallWithId(final String callId) throws RemoteException {
        final Parcel data = Parcel.obtain();
        final Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("android.aidl.nexos.telephony.ITelephonyService");
            data.writeString(callId);
            mRemote.transact(ITelephonyService$Stub.TRANSACTION_hangUpCallWithId, data, reply, 0);
            reply.readException();
        }
        finally {
            reply.recycle();
            data.recycle();
        }
    }
    
    /**
     * Hold and unhold calls, including their video variants, each send one callId and turn a
     * nonzero reply int into true.
     */
    public boolean holdCallWithId(final String callId) throws RemoteException {
        boolean result = false;
        final Parcel data = Parcel.obtain();
        final Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("android.aidl.nexos.telephony.ITelephonyService");
            data.writeString(callId);
            mRemote.transact(ITelephonyService$Stub.TRANSACTION_holdCallWithId, data, reply, 0);
            reply.readException();
            final int replyValue = reply.readInt();
            if (replyValue != 0) {
                result = true;
            }
            return result;
        }
        finally {
            reply.recycle();
            data.recycle();
        }
    }
    
    public boolean unholdCallWithId(final String callId) throws RemoteException {
        boolean result = false;
        final Parcel data = Parcel.obtain();
        final Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("android.aidl.nexos.telephony.ITelephonyService");
            data.writeString(callId);
            mRemote.transact(ITelephonyService$Stub.TRANSACTION_unholdCallWithId, data, reply, 0);
            reply.readException();
            final int replyValue = reply.readInt();
            if (replyValue != 0) {
                result = true;
            }
            return result;
        }
        finally {
            reply.recycle();
            data.recycle();
        }
    }
    
    public boolean holdVideoCallWithId(final String callId) throws RemoteException {
        boolean result = false;
        final Parcel data = Parcel.obtain();
        final Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("android.aidl.nexos.telephony.ITelephonyService");
            data.writeString(callId);
            mRemote.transact(ITelephonyService$Stub.TRANSACTION_holdVideoCallWithId, data, reply, 0);
            reply.readException();
            final int replyValue = reply.readInt();
            if (replyValue != 0) {
                result = true;
            }
            return result;
        }
        finally {
            reply.recycle();
            data.recycle();
        }
    }
    
    public boolean unholdVideoCallWithId(final String callId) throws RemoteException {
        boolean result = false;
        final Parcel data = Parcel.obtain();
        final Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("android.aidl.nexos.telephony.ITelephonyService");
            data.writeString(callId);
            mRemote.transact(ITelephonyService$Stub.TRANSACTION_unholdVideoCallWithId, data, reply, 0);
            reply.readException();
            final int replyValue = reply.readInt();
            if (replyValue != 0) {
                result = true;
            }
            return result;
        }
        finally {
            reply.recycle();
            data.recycle();
        }
    }
    
    /**
     * Writes callId, then the flag as 1 or 0; the Stub reads a string followed by an int in that
     * order.
     */
    public boolean isVideoOnHold(final String callId, final boolean flag) throws RemoteException {
        boolean result = false;
        final Parcel data = Parcel.obtain();
        final Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("android.aidl.nexos.telephony.ITelephonyService");
            data.writeString(callId);
            final int flagValue = flag ? 1 : 0;
            data.writeInt(flagValue);
            mRemote.transact(ITelephonyService$Stub.TRANSACTION_isVideoOnHold, data, reply, 0);
            reply.readException();
            final int replyValue = reply.readInt();
            if (replyValue != 0) {
                result = true;
            }
            return result;
        }
        finally {
            reply.recycle();
            data.recycle();
        }
    }
    
    /**
     * Sends callId and decodes a nonzero reply int as true.
     */
    public boolean isCallOnHold(final String callId) throws RemoteException {
        boolean result = false;
        final Parcel data = Parcel.obtain();
        final Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("android.aidl.nexos.telephony.ITelephonyService");
            data.writeString(callId);
            mRemote.transact(ITelephonyService$Stub.TRANSACTION_isCallOnHold, data, reply, 0);
            reply.readException();
            final int replyValue = reply.readInt();
            if (replyValue != 0) {
                result = true;
            }
            return result;
        }
        finally {
            reply.recycle();
            data.recycle();
        }
    }
    
    /**
     * A null listener is sent as a null binder. Otherwise the listener's own binder is sent, which
     * gives the service an object it can call back into this process.
     */
    public void addTelephonyServiceListener(final ITelephonyServiceListener telephonyServiceListener) throws RemoteException {
        IBinder listenerBinder = null;
        final Parcel data = Parcel.obtain();
        final Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("android.aidl.nexos.telephony.ITelephonyService");
            if (telephonyServiceListener != null) {
                listenerBinder = telephonyServiceListener.asBinder();
            }
            // writeStrongBinder passes the binder object itself, so the service receives a
            // reference to it rather than a copy of any data.
            data.writeStrongBinder(listenerBinder);
            mRemote.transact(ITelephonyService$Stub.TRANSACTION_addTelephonyServiceListener, data, reply, 0);
            reply.readException();
        }
        finally {
            reply.recycle();
            data.recycle();
        }
    }
    
    /**
     * Encodes the listener exactly as addTelephonyServiceListener does, including the null case,
     * but under the code for removal.
     */
    public void removeTelephonyServiceListener(final ITelephonyServiceListener telephonyServiceListener) throws RemoteException {
        IBinder listenerBinder = null;
        final Parcel data = Parcel.obtain();
        final Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("android.aidl.nexos.telephony.ITelephonyService");
            if (telephonyServiceListener != null) {
                listenerBinder = telephonyServiceListener.asBinder();
            }
            data.writeStrongBinder(listenerBinder);
            mRemote.transact(ITelephonyService$Stub.TRANSACTION_removeTelephonyServiceListener, data, reply, 0);
            reply.readException();
        }
        finally {
            reply.recycle();
            data.recycle();
        }
    }
    
    /**
     * Returns the service's int without interpreting it.
     */
    public int getCallPrivacy() throws RemoteException {
        final Parcel data = Parcel.obtain();
        final Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("android.aidl.nexos.telephony.ITelephonyService");
            mRemote.transact(ITelephonyService$Stub.TRANSACTION_getCallPrivacy, data, reply, 0);
            reply.readException();
            return reply.readInt();
        }
        finally {
            reply.recycle();
            data.recycle();
        }
    }
    
    /**
     * The privacy value goes over the wire unchanged as one int; any range check is left to the
     * service.
     */
    public void setCallPrivacy(final int privacy) throws RemoteException {
        final Parcel data = Parcel.obtain();
        final Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("android.aidl.nexos.telephony.ITelephonyService");
            data.writeInt(privacy);
            mRemote.transact(ITelephonyService$Stub.TRANSACTION_setCallPrivacy, data, reply, 0);
            reply.readException();
        }
        finally {
            reply.recycle();
            data.recycle();
        }
    }
    
    /**
     * Sends callId and turns a nonzero reply int into true; removeVideo below follows the same
     * pattern on its own code.
     */
    public boolean acceptVideoOffer(final String callId) throws RemoteException {
        boolean result = false;
        final Parcel data = Parcel.obtain();
        final Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("android.aidl.nexos.telephony.ITelephonyService");
            data.writeString(callId);
            mRemote.transact(ITelephonyService$Stub.TRANSACTION_acceptVideoOffer, data, reply, 0);
            reply.readException();
            final int replyValue = reply.readInt();
            if (replyValue != 0) {
                result = true;
            }
            return result;
        }
        finally {
            reply.recycle();
            data.recycle();
        }
    }
    
    public boolean removeVideo(final String callId) throws RemoteException {
        boolean result = false;
        final Parcel data = Parcel.obtain();
        final Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("android.aidl.nexos.telephony.ITelephonyService");
            data.writeString(callId);
            mRemote.transact(ITelephonyService$Stub.TRANSACTION_removeVideo, data, reply, 0);
            reply.readException();
            final int replyValue = reply.readInt();
            if (replyValue != 0) {
                result = true;
            }
            return result;
        }
        finally {
            reply.recycle();
            data.recycle();
        }
    }
    
    /**
     * This and rejectVideoOffer send one callId and expect only the exception header back.
     */
    public void cancelOutgoingOffer(final String callId) throws RemoteException {
        final Parcel data = Parcel.obtain();
        final Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("android.aidl.nexos.telephony.ITelephonyService");
            data.writeString(callId);
            mRemote.transact(ITelephonyService$Stub.TRANSACTION_cancelOutgoingOffer, data, reply, 0);
            reply.readException();
        }
        finally {
            reply.recycle();
            data.recycle();
        }
    }
    
    public void rejectVideoOffer(final String callId) throws RemoteException {
        final Parcel data = Parcel.obtain();
        final Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("android.aidl.nexos.telephony.ITelephonyService");
            data.writeString(callId);
            mRemote.transact(ITelephonyService$Stub.TRANSACTION_rejectVideoOffer, data, reply, 0);
            reply.readException();
        }
        finally {
            reply.recycle();
            data.recycle();
        }
    }
    
    /**
     * Sends the flag as 1 or 0; onTransact turns it back with != 0.
     */
    public void setSpeakerMode(final boolean enabled) throws RemoteException {
        int enabledValue = 0;
        final Parcel data = Parcel.obtain();
        final Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("android.aidl.nexos.telephony.ITelephonyService");
            if (enabled) {
                enabledValue = 1;
            }
            data.writeInt(enabledValue);
            mRemote.transact(ITelephonyService$Stub.TRANSACTION_setSpeakerMode, data, reply, 0);
            reply.readException();
        }
        finally {
            reply.recycle();
            data.recycle();
        }
    }
    
    /**
     * Sends the two ids in argument order; onTransact reads them in the same order, so swapping
     * them here would swap them in the service.
     */
    public boolean canMergeCall(final String callId, final String otherCallId) throws RemoteException {
        boolean result = false;
        final Parcel data = Parcel.obtain();
        final Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("android.aidl.nexos.telephony.ITelephonyService");
            data.writeString(callId);
            data.writeString(otherCallId);
            mRemote.transact(ITelephonyService$Stub.TRANSACTION_canMergeCall, data, reply, 0);
            reply.readException();
            final int replyValue = reply.readInt();
            if (replyValue != 0) {
                result = true;
            }
            return result;
        }
        finally {
            reply.recycle();
            data.recycle();
        }
    }
    
    /**
     * Sends both ids in the same order as canMergeCall and wraps the returned binder as a session.
     */
    public IMMTelSession mergeCall(final String callId, final String otherCallId) throws RemoteException {
        final Parcel data = Parcel.obtain();
        final Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("android.aidl.nexos.telephony.ITelephonyService");
            data.writeString(callId);
            data.writeString(otherCallId);
            mRemote.transact(ITelephonyService$Stub.TRANSACTION_mergeCall, data, reply, 0);
            reply.readException();
            return IMMTelSession$Stub.asInterface(reply.readStrongBinder());
        }
        finally {
            reply.recycle();
            data.recycle();
        }
    }
    
    /**
     * Sends conferenceId first, then participant, and decodes a nonzero reply int as true.
     */
    public boolean addToConferenceCall(final String conferenceId, final String participant) throws RemoteException {
        boolean result = false;
        final Parcel data = Parcel.obtain();
        final Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("android.aidl.nexos.telephony.ITelephonyService");
            data.writeString(conferenceId);
            data.writeString(participant);
            mRemote.transact(ITelephonyService$Stub.TRANSACTION_addToConferenceCall, data, reply, 0);
            reply.readException();
            final int replyValue = reply.readInt();
            if (replyValue != 0) {
                result = true;
            }
            return result;
        }
        finally {
            reply.recycle();
            data.recycle();
        }
    }
    
    /**
     * Sends one callId and reads back a string array, which is null when the service returned
     * null.
     */
    public String[] getParticipants(final String callId) throws RemoteException {
        final Parcel data = Parcel.obtain();
        final Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("android.aidl.nexos.telephony.ITelephonyService");
            data.writeString(callId);
            mRemote.transact(ITelephonyService$Stub.TRANSACTION_getParticipants, data, reply, 0);
            reply.readException();
            return reply.createStringArray();
        }
        finally {
            reply.recycle();
            data.recycle();
        }
    }
    
    /**
     * Sends callId and decodes a nonzero reply int as true.
     */
    public boolean isConferenceCall(final String callId) throws RemoteException {
        boolean result = false;
        final Parcel data = Parcel.obtain();
        final Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("android.aidl.nexos.telephony.ITelephonyService");
            data.writeString(callId);
            mRemote.transact(ITelephonyService$Stub.TRANSACTION_isConferenceCall, data, reply, 0);
            reply.readException();
            final int replyValue = reply.readInt();
            if (replyValue != 0) {
                result = true;
            }
            return result;
        }
        finally {
            reply.recycle();
            data.recycle();
        }
    }
    
    /**
     * Wraps the returned binder with ITasXdms$Stub.asInterface instead of the session wrapper.
     */
    public ITasXdms getTasXdms() throws RemoteException {
        final Parcel data = Parcel.obtain();
        final Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("android.aidl.nexos.telephony.ITelephonyService");
            mRemote.transact(ITelephonyService$Stub.TRANSACTION_getTasXdms, data, reply, 0);
            reply.readException();
            return ITasXdms$Stub.asInterface(reply.readStrongBinder());
        }
        finally {
            reply.recycle();
            data.recycle();
        }
    }
    
    /**
     * Sends callId then target, in that order, and decodes a nonzero reply int as true.
     */
    public boolean forwardCall(final String callId, final String target) throws RemoteException {
        boolean result = false;
        final Parcel data = Parcel.obtain();
        final Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("android.aidl.nexos.telephony.ITelephonyService");
            data.writeString(callId);
            data.writeString(target);
            mRemote.transact(ITelephonyService$Stub.TRANSACTION_forwardCall, data, reply, 0);
            reply.readException();
            final int replyValue = reply.readInt();
            if (replyValue != 0) {
                result = true;
            }
            return result;
        }
        finally {
            reply.recycle();
            data.recycle();
        }
    }
    
    /**
     * Sends lineName then displayName; onTransact reads two strings in the same order.
     */
    public boolean addLineToCallGroup(final String lineName, final String displayName) throws RemoteException {
        boolean result = false;
        final Parcel data = Parcel.obtain();
        final Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("android.aidl.nexos.telephony.ITelephonyService");
            data.writeString(lineName);
            data.writeString(displayName);
            mRemote.transact(ITelephonyService$Stub.TRANSACTION_addLineToCallGroup, data, reply, 0);
            reply.readException();
            final int replyValue = reply.readInt();
            if (replyValue != 0) {
                result = true;
            }
            return result;
        }
        finally {
            reply.recycle();
            data.recycle();
        }
    }
    
    /**
     * Sends a single lineName and decodes a nonzero reply int as true.
     */
    public boolean removeLineFromCallGroup(final String lineName) throws RemoteException {
        boolean result = false;
        final Parcel data = Parcel.obtain();
        final Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("android.aidl.nexos.telephony.ITelephonyService");
            data.writeString(lineName);
            mRemote.transact(ITelephonyService$Stub.TRANSACTION_removeLineFromCallGroup, data, reply, 0);
            reply.readException();
            final int replyValue = reply.readInt();
            if (replyValue != 0) {
                result = true;
            }
            return result;
        }
        finally {
            reply.recycle();
            data.recycle();
        }
    }
    
    /**
     * This and the next two methods take no arguments. Each reads a string array built by
     * writeStringArray on the service side.
     */
    public String[] getCallGroupLines() throws RemoteException {
        final Parcel data = Parcel.obtain();
        final Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("android.aidl.nexos.telephony.ITelephonyService");
            mRemote.transact(ITelephonyService$Stub.TRANSACTION_getCallGroupLines, data, reply, 0);
            reply.readException();
            return reply.createStringArray();
        }
        finally {
            reply.recycle();
            data.recycle();
        }
    }
    
    public String[] getCallGroupLabels() throws RemoteException {
        final Parcel data = Parcel.obtain();
        final Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("android.aidl.nexos.telephony.ITelephonyService");
            mRemote.transact(ITelephonyService$Stub.TRANSACTION_getCallGroupLabels, data, reply, 0);
            reply.readException();
            return reply.createStringArray();
        }
        finally {
            reply.recycle();
            data.recycle();
        }
    }
    
    public String[] getCallGroupOngoingCalls() throws RemoteException {
        final Parcel data = Parcel.obtain();
        final Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("android.aidl.nexos.telephony.ITelephonyService");
            mRemote.transact(ITelephonyService$Stub.TRANSACTION_getCallGroupOngoingCalls, data, reply, 0);
            reply.readException();
            return reply.createStringArray();
        }
        finally {
            reply.recycle();
            data.recycle();
        }
    }
    
    /**
     * Sends callId and returns the service's binder wrapped as a session.
     */
    public IMMTelSession pullCall(final String callId) throws RemoteException {
        final Parcel data = Parcel.obtain();
        final Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("android.aidl.nexos.telephony.ITelephonyService");
            data.writeString(callId);
            mRemote.transact(ITelephonyService$Stub.TRANSACTION_pullCall, data, reply, 0);
            reply.readException();
            return IMMTelSession$Stub.asInterface(reply.readStrongBinder());
        }
        finally {
            reply.recycle();
            data.recycle();
        }
    }
    
    /**
     * Uses the highest code in the table, 46. The returned binder is wrapped with
     * IBroadworksSca$Stub.asInterface.
     */
    public IBroadworksSca getBroadworksSca() throws RemoteException {
        final Parcel data = Parcel.obtain();
        final Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("android.aidl.nexos.telephony.ITelephonyService");
            mRemote.transact(ITelephonyService$Stub.TRANSACTION_getBroadworksSca, data, reply, 0);
            reply.readException();
            return IBroadworksSca$Stub.asInterface(reply.readStrongBinder());
        }
        finally {
            reply.recycle();
            data.recycle();
        }
    }
}
