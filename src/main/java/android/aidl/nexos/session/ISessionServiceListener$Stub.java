package android.aidl.nexos.session;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Service side of ISessionServiceListener: an implementation extends this class and is handed out as the binder.
 * onTransact unpacks each call in the order the Proxy writes it.
 */
public abstract class ISessionServiceListener$Stub extends Binder implements ISessionServiceListener
{
    private static final String DESCRIPTOR = "android.aidl.nexos.session.ISessionServiceListener";

    /**
     * Codes are positional from FIRST_CALL_TRANSACTION; Proxy and Stub share them.
     */
    static final int TRANSACTION_onSessionReceived = (IBinder.FIRST_CALL_TRANSACTION + 0);
    static final int TRANSACTION_onSessionStateChanged = (IBinder.FIRST_CALL_TRANSACTION + 1);
    static final int TRANSACTION_onSessionDataReceived = (IBinder.FIRST_CALL_TRANSACTION + 2);
    static final int TRANSACTION_onSessionBigDataReceived = (IBinder.FIRST_CALL_TRANSACTION + 3);

    public ISessionServiceListener$Stub() {
        this.attachInterface(this, DESCRIPTOR);
    }

    /**
     * A null binder gives null; a binder of this process gives the implementation itself; any
     * other binder is wrapped in a Proxy.
     */
    public static ISessionServiceListener asInterface(final IBinder binder) {
        if (binder == null) {
            return null;
        }
        final IInterface localInterface = binder.queryLocalInterface(DESCRIPTOR);
        if (localInterface != null && localInterface instanceof ISessionServiceListener) {
            return (ISessionServiceListener) localInterface;
        }
        return new ISessionServiceListener$Stub$Proxy(binder);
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
            case TRANSACTION_onSessionReceived: {
                data.enforceInterface(DESCRIPTOR);
                final String sessionId = data.readString();
                final String participant = data.readString();
                final String featureTag = data.readString();
                this.onSessionReceived(sessionId, participant, featureTag);
                reply.writeNoException();
                return true;
            }
            case TRANSACTION_onSessionStateChanged: {
                data.enforceInterface(DESCRIPTOR);
                final String sessionId = data.readString();
                final int state = data.readInt();
                this.onSessionStateChanged(sessionId, state);
                reply.writeNoException();
                return true;
            }
            case TRANSACTION_onSessionDataReceived: {
                data.enforceInterface(DESCRIPTOR);
                final String sessionId = data.readString();
                final String featureTag = data.readString();
                final byte[] payload = data.createByteArray();
                this.onSessionDataReceived(sessionId, featureTag, payload);
                reply.writeNoException();
                return true;
            }
            case TRANSACTION_onSessionBigDataReceived: {
                data.enforceInterface(DESCRIPTOR);
                final String sessionId = data.readString();
                final String featureTag = data.readString();
                final String path = data.readString();
                this.onSessionBigDataReceived(sessionId, featureTag, path);
                reply.writeNoException();
                return true;
            }
            default:
                return super.onTransact(code, data, reply, flags);
        }
    }
}
