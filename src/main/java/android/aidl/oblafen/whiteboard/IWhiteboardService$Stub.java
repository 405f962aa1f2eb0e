package android.aidl.oblafen.whiteboard;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Service side of IWhiteboardService: an implementation extends this class and is handed out as the binder.
 * onTransact unpacks each call in the order the Proxy writes it.
 */
public abstract class IWhiteboardService$Stub extends Binder implements IWhiteboardService
{
    private static final String DESCRIPTOR = "android.aidl.oblafen.whiteboard.IWhiteboardService";

    /**
     * Codes are positional from FIRST_CALL_TRANSACTION; Proxy and Stub share them.
     */
    static final int TRANSACTION_createSession = (IBinder.FIRST_CALL_TRANSACTION + 0);
    static final int TRANSACTION_getSession = (IBinder.FIRST_CALL_TRANSACTION + 1);
    static final int TRANSACTION_setListener = (IBinder.FIRST_CALL_TRANSACTION + 2);

    public IWhiteboardService$Stub() {
        this.attachInterface(this, DESCRIPTOR);
    }

    /**
     * A null binder gives null; a binder of this process gives the implementation itself; any
     * other binder is wrapped in a Proxy.
     */
    public static IWhiteboardService asInterface(final IBinder binder) {
        if (binder == null) {
            return null;
        }
        final IInterface localInterface = binder.queryLocalInterface(DESCRIPTOR);
        if (localInterface != null && localInterface instanceof IWhiteboardService) {
            return (IWhiteboardService) localInterface;
        }
        return new IWhiteboardService$Stub$Proxy(binder);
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
                final String sessionUri = data.readString();
                final IWhiteboardSession result = this.createSession(sessionUri);
                reply.writeNoException();
                reply.writeStrongBinder(result != null ? result.asBinder() : null);
                return true;
            }
            case TRANSACTION_getSession: {
                data.enforceInterface(DESCRIPTOR);
                final String sessionUri = data.readString();
                final IWhiteboardSession result = this.getSession(sessionUri);
                reply.writeNoException();
                reply.writeStrongBinder(result != null ? result.asBinder() : null);
                return true;
            }
            case TRANSACTION_setListener: {
                data.enforceInterface(DESCRIPTOR);
                final IWhiteboardServiceListener iListener = IWhiteboardServiceListener$Stub.asInterface(data.readStrongBinder());
                this.setListener(iListener);
                reply.writeNoException();
                return true;
            }
            default:
                return super.onTransact(code, data, reply, flags);
        }
    }
}
