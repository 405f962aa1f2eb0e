package android.aidl.nexos.mmtel;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Service side of IMMTelSession: an implementation extends this class and is handed out as the binder.
 * onTransact unpacks each call in the order the Proxy writes it.
 */
public abstract class IMMTelSession$Stub extends Binder implements IMMTelSession
{
    private static final String DESCRIPTOR = "android.aidl.nexos.mmtel.IMMTelSession";

    /**
     * Codes are positional from FIRST_CALL_TRANSACTION; Proxy and Stub share them.
     */
    static final int TRANSACTION_getSessionId = (IBinder.FIRST_CALL_TRANSACTION + 0);
    static final int TRANSACTION_getRemoteURI = (IBinder.FIRST_CALL_TRANSACTION + 1);
    static final int TRANSACTION_getLocalURI = (IBinder.FIRST_CALL_TRANSACTION + 2);
    static final int TRANSACTION_isIncoming = (IBinder.FIRST_CALL_TRANSACTION + 3);
    static final int TRANSACTION_getState = (IBinder.FIRST_CALL_TRANSACTION + 4);
    static final int TRANSACTION_isRemoteOnHold = (IBinder.FIRST_CALL_TRANSACTION + 5);
    static final int TRANSACTION_isVideoActive = (IBinder.FIRST_CALL_TRANSACTION + 6);

    public IMMTelSession$Stub() {
        this.attachInterface(this, DESCRIPTOR);
    }

    /**
     * A null binder gives null; a binder of this process gives the implementation itself; any
     * other binder is wrapped in a Proxy.
     */
    public static IMMTelSession asInterface(final IBinder binder) {
        if (binder == null) {
            return null;
        }
        final IInterface localInterface = binder.queryLocalInterface(DESCRIPTOR);
        if (localInterface != null && localInterface instanceof IMMTelSession) {
            return (IMMTelSession) localInterface;
        }
        return new IMMTelSession$Stub$Proxy(binder);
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
            case TRANSACTION_getSessionId: {
                data.enforceInterface(DESCRIPTOR);
                final String result = this.getSessionId();
                reply.writeNoException();
                reply.writeString(result);
                return true;
            }
            case TRANSACTION_getRemoteURI: {
                data.enforceInterface(DESCRIPTOR);
                final String result = this.getRemoteURI();
                reply.writeNoException();
                reply.writeString(result);
                return true;
            }
            case TRANSACTION_getLocalURI: {
                data.enforceInterface(DESCRIPTOR);
                final String result = this.getLocalURI();
                reply.writeNoException();
                reply.writeString(result);
                return true;
            }
            case TRANSACTION_isIncoming: {
                data.enforceInterface(DESCRIPTOR);
                final boolean result = this.isIncoming();
                reply.writeNoException();
                reply.writeInt(result ? 1 : 0);
                return true;
            }
            case TRANSACTION_getState: {
                data.enforceInterface(DESCRIPTOR);
                final int result = this.getState();
                reply.writeNoException();
                reply.writeInt(result);
                return true;
            }
            case TRANSACTION_isRemoteOnHold: {
                data.enforceInterface(DESCRIPTOR);
                final boolean result = this.isRemoteOnHold();
                reply.writeNoException();
                reply.writeInt(result ? 1 : 0);
                return true;
            }
            case TRANSACTION_isVideoActive: {
                data.enforceInterface(DESCRIPTOR);
                final boolean result = this.isVideoActive();
                reply.writeNoException();
                reply.writeInt(result ? 1 : 0);
                return true;
            }
            default:
                return super.onTransact(code, data, reply, flags);
        }
    }
}
