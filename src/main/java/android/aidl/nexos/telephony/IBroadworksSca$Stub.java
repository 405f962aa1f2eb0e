package android.aidl.nexos.telephony;

import android.aidl.nexos.mmtel.IMMTelSession;
import android.aidl.nexos.mmtel.IMMTelSession$Stub;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Service side of IBroadworksSca: an implementation extends this class and is handed out as the binder.
 * onTransact unpacks each call in the order the Proxy writes it.
 */
public abstract class IBroadworksSca$Stub extends Binder implements IBroadworksSca
{
    private static final String DESCRIPTOR = "android.aidl.nexos.telephony.IBroadworksSca";

    /**
     * Codes are positional from FIRST_CALL_TRANSACTION; Proxy and Stub share them.
     */
    static final int TRANSACTION_getScaLineIndex = (IBinder.FIRST_CALL_TRANSACTION + 0);
    static final int TRANSACTION_bargeOrRetrieveCall = (IBinder.FIRST_CALL_TRANSACTION + 1);

    public IBroadworksSca$Stub() {
        this.attachInterface(this, DESCRIPTOR);
    }

    /**
     * A null binder gives null; a binder of this process gives the implementation itself; any
     * other binder is wrapped in a Proxy.
     */
    public static IBroadworksSca asInterface(final IBinder binder) {
        if (binder == null) {
            return null;
        }
        final IInterface localInterface = binder.queryLocalInterface(DESCRIPTOR);
        if (localInterface != null && localInterface instanceof IBroadworksSca) {
            return (IBroadworksSca) localInterface;
        }
        return new IBroadworksSca$Stub$Proxy(binder);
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
            case TRANSACTION_getScaLineIndex: {
                data.enforceInterface(DESCRIPTOR);
                final String aor = data.readString();
                final int result = this.getScaLineIndex(aor);
                reply.writeNoException();
                reply.writeInt(result);
                return true;
            }
            case TRANSACTION_bargeOrRetrieveCall: {
                data.enforceInterface(DESCRIPTOR);
                final String aor = data.readString();
                final int type = data.readInt();
                final IMMTelSession result = this.bargeOrRetrieveCall(aor, type);
                reply.writeNoException();
                reply.writeStrongBinder(result != null ? result.asBinder() : null);
                return true;
            }
            default:
                return super.onTransact(code, data, reply, flags);
        }
    }
}
