package android.aidl.oblafen.whiteboard;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Service side of IWhiteboardServiceListener: an implementation extends this class and is handed out as the binder.
 * onTransact unpacks each call in the order the Proxy writes it.
 */
public abstract class IWhiteboardServiceListener$Stub extends Binder implements IWhiteboardServiceListener
{
    private static final String DESCRIPTOR = "android.aidl.oblafen.whiteboard.IWhiteboardServiceListener";

    /**
     * Codes are positional from FIRST_CALL_TRANSACTION; Proxy and Stub share them.
     */
    static final int TRANSACTION_onWhiteboardSessionReceived = (IBinder.FIRST_CALL_TRANSACTION + 0);

    public IWhiteboardServiceListener$Stub() {
        this.attachInterface(this, DESCRIPTOR);
    }

    /**
     * A null binder gives null; a binder of this process gives the implementation itself; any
     * other binder is wrapped in a Proxy.
     */
    public static IWhiteboardServiceListener asInterface(final IBinder binder) {
        if (binder == null) {
            return null;
        }
        final IInterface localInterface = binder.queryLocalInterface(DESCRIPTOR);
        if (localInterface != null && localInterface instanceof IWhiteboardServiceListener) {
            return (IWhiteboardServiceListener) localInterface;
        }
        return new IWhiteboardServiceListener$Stub$Proxy(binder);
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
            case TRANSACTION_onWhiteboardSessionReceived: {
                data.enforceInterface(DESCRIPTOR);
                final IWhiteboardSession session = IWhiteboardSession$Stub.asInterface(data.readStrongBinder());
                this.onWhiteboardSessionReceived(session);
                reply.writeNoException();
                return true;
            }
            default:
                return super.onTransact(code, data, reply, flags);
        }
    }
}
