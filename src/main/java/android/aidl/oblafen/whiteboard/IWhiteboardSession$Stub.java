package android.aidl.oblafen.whiteboard;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Service side of IWhiteboardSession: an implementation extends this class and is handed out as the binder.
 * onTransact unpacks each call in the order the Proxy writes it.
 */
public abstract class IWhiteboardSession$Stub extends Binder implements IWhiteboardSession
{
    private static final String DESCRIPTOR = "android.aidl.oblafen.whiteboard.IWhiteboardSession";

    /**
     * Codes are positional from FIRST_CALL_TRANSACTION; Proxy and Stub share them.
     */
    static final int TRANSACTION_getSessionId = (IBinder.FIRST_CALL_TRANSACTION + 0);
    static final int TRANSACTION_getRemoteUri = (IBinder.FIRST_CALL_TRANSACTION + 1);
    static final int TRANSACTION_getRemoteDisplayName = (IBinder.FIRST_CALL_TRANSACTION + 2);

    public IWhiteboardSession$Stub() {
        this.attachInterface(this, DESCRIPTOR);
    }

    /**
     * A null binder gives null; a binder of this process gives the implementation itself; any
     * other binder is wrapped in a Proxy.
     */
    public static IWhiteboardSession asInterface(final IBinder binder) {
        if (binder == null) {
            return null;
        }
        final IInterface localInterface = binder.queryLocalInterface(DESCRIPTOR);
        if (localInterface != null && localInterface instanceof IWhiteboardSession) {
            return (IWhiteboardSession) localInterface;
        }
        return new IWhiteboardSession$Stub$Proxy(binder);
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
            case TRANSACTION_getRemoteUri: {
                data.enforceInterface(DESCRIPTOR);
                final String result = this.getRemoteUri();
                reply.writeNoException();
                reply.writeString(result);
                return true;
            }
            case TRANSACTION_getRemoteDisplayName: {
                data.enforceInterface(DESCRIPTOR);
                final String result = this.getRemoteDisplayName();
                reply.writeNoException();
                reply.writeString(result);
                return true;
            }
            default:
                return super.onTransact(code, data, reply, flags);
        }
    }
}
