package android.aidl.nexos.session;

import oblafen.session.SessionInfo;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Service side of ISessionService: an implementation extends this class and is handed out as the binder.
 * onTransact unpacks each call in the order the Proxy writes it.
 */
public abstract class ISessionService$Stub extends Binder implements ISessionService
{
    private static final String DESCRIPTOR = "android.aidl.nexos.session.ISessionService";

    /**
     * Codes are positional from FIRST_CALL_TRANSACTION; Proxy and Stub share them.
     */
    static final int TRANSACTION_createSession = (IBinder.FIRST_CALL_TRANSACTION + 0);
    static final int TRANSACTION_acceptSession = (IBinder.FIRST_CALL_TRANSACTION + 1);
    static final int TRANSACTION_rejectSession = (IBinder.FIRST_CALL_TRANSACTION + 2);
    static final int TRANSACTION_leaveSession = (IBinder.FIRST_CALL_TRANSACTION + 3);
    static final int TRANSACTION_sendData = (IBinder.FIRST_CALL_TRANSACTION + 4);
    static final int TRANSACTION_getSessionInfo = (IBinder.FIRST_CALL_TRANSACTION + 5);
    static final int TRANSACTION_getOngoingSession = (IBinder.FIRST_CALL_TRANSACTION + 6);
    static final int TRANSACTION_getMySelfUri = (IBinder.FIRST_CALL_TRANSACTION + 7);
    static final int TRANSACTION_addListener = (IBinder.FIRST_CALL_TRANSACTION + 8);
    static final int TRANSACTION_removeListener = (IBinder.FIRST_CALL_TRANSACTION + 9);

    public ISessionService$Stub() {
        this.attachInterface(this, DESCRIPTOR);
    }

    /**
     * A null binder gives null; a binder of this process gives the implementation itself; any
     * other binder is wrapped in a Proxy.
     */
    public static ISessionService asInterface(final IBinder binder) {
        if (binder == null) {
            return null;
        }
        final IInterface localInterface = binder.queryLocalInterface(DESCRIPTOR);
        if (localInterface != null && localInterface instanceof ISessionService) {
            return (ISessionService) localInterface;
        }
        return new ISessionService$Stub$Proxy(binder);
    }

    @Override
    public IBinder asBinder() {
        return this;
    }

    @Override
    public boolean onTransact(final int code, final Parcel data, final Parcel reply, final int flags) throws RemoteException {
        switch (code) {
            case INTERFACE_TRANSACTION:
                reply.writeString(DESCRIPTOR);
                return true;
            case TRANSACTION_createSession: {
                data.enforceInterface(DESCRIPTOR);
                final String[] participants = data.createStringArray();
                final String featureTag = data.readString();
                final String result = this.createSession(participants, featureTag);
                reply.writeNoException();
                reply.writeString(result);
                return true;
            }
            case TRANSACTION_acceptSession: {
                data.enforceInterface(DESCRIPTOR);
                final String sessionId = data.readString();
                this.acceptSession(sessionId);
                reply.writeNoException();
                return true;
            }
            case TRANSACTION_rejectSession: {
                data.enforceInterface(DESCRIPTOR);
                final String sessionId = data.readString();
                this.rejectSession(sessionId);
                reply.writeNoException();
                return true;
            }
            case TRANSACTION_leaveSession: {
                data.enforceInterface(DESCRIPTOR);
                final String sessionId = data.readString();
                this.leaveSession(sessionId);
                reply.writeNoException();
                return true;
            }
            case TRANSACTION_sendData: {
                data.enforceInterface(DESCRIPTOR);
                final String sessionId = data.readString();
                final String featureTag = data.readString();
                final byte[] payload = data.createByteArray();
                this.sendData(sessionId, featureTag, payload);
                reply.writeNoException();
                return true;
            }
            case TRANSACTION_getSessionInfo: {
                data.enforceInterface(DESCRIPTOR);
                final String sessionId = data.readString();
                final SessionInfo result = this.getSessionInfo(sessionId);
                reply.writeNoException();
                if (result != null) {
                    reply.writeInt(1);
                    result.writeToParcel(reply, 0);
                }
                else {
                    reply.writeInt(0);
                }
                return true;
            }
            case TRANSACTION_getOngoingSession: {
                data.enforceInterface(DESCRIPTOR);
                final String[] result = this.getOngoingSession();
                reply.writeNoException();
                reply.writeStringArray(result);
                return true;
            }
            case TRANSACTION_getMySelfUri: {
                data.enforceInterface(DESCRIPTOR);
                final String result = this.getMySelfUri();
                reply.writeNoException();
                reply.writeString(result);
                return true;
            }
            case TRANSACTION_addListener: {
                data.enforceInterface(DESCRIPTOR);
                final ISessionServiceListener listener = ISessionServiceListener$Stub.asInterface(data.readStrongBinder());
                this.addListener(listener);
                reply.writeNoException();
                return true;
            }
            case TRANSACTION_removeListener: {
                data.enforceInterface(DESCRIPTOR);
                final ISessionServiceListener listener = ISessionServiceListener$Stub.asInterface(data.readStrongBinder());
                this.removeListener(listener);
                reply.writeNoException();
                return true;
            }
            default:
                return super.onTransact(code, data, reply, flags);
        }
    }
}
