package android.aidl.nexos.telephony;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Service side of ITelephonyServiceListener: an implementation extends this class and is handed out as the binder.
 * onTransact unpacks each call in the order the Proxy writes it.
 */
public abstract class ITelephonyServiceListener$Stub extends Binder implements ITelephonyServiceListener
{
    private static final String DESCRIPTOR = "android.aidl.nexos.telephony.ITelephonyServiceListener";

    /**
     * Codes are positional from FIRST_CALL_TRANSACTION; Proxy and Stub share them.
     */
    static final int TRANSACTION_onTelephonyStateChanged = (IBinder.FIRST_CALL_TRANSACTION + 0);
    static final int TRANSACTION_onCallDiverted = (IBinder.FIRST_CALL_TRANSACTION + 1);
    static final int TRANSACTION_onCallReplaced = (IBinder.FIRST_CALL_TRANSACTION + 2);
    static final int TRANSACTION_onRemoteCallStateChanged = (IBinder.FIRST_CALL_TRANSACTION + 3);

    public ITelephonyServiceListener$Stub() {
        this.attachInterface(this, DESCRIPTOR);
    }

    /**
     * A null binder gives null; a binder of this process gives the implementation itself; any
     * other binder is wrapped in a Proxy.
     */
    public static ITelephonyServiceListener asInterface(final IBinder binder) {
        if (binder == null) {
            return null;
        }
        final IInterface localInterface = binder.queryLocalInterface(DESCRIPTOR);
        if (localInterface != null && localInterface instanceof ITelephonyServiceListener) {
            return (ITelephonyServiceListener) localInterface;
        }
        return new ITelephonyServiceListener$Stub$Proxy(binder);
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
            case TRANSACTION_onTelephonyStateChanged: {
                data.enforceInterface(DESCRIPTOR);
                final int state = data.readInt();
                this.onTelephonyStateChanged(state);
                reply.writeNoException();
                return true;
            }
            case TRANSACTION_onCallDiverted: {
                data.enforceInterface(DESCRIPTOR);
                final String elementName = data.readString();
                final String identity = data.readString();
                final String state = data.readString();
                this.onCallDiverted(elementName, identity, state);
                reply.writeNoException();
                return true;
            }
            case TRANSACTION_onCallReplaced: {
                data.enforceInterface(DESCRIPTOR);
                this.onCallReplaced();
                reply.writeNoException();
                return true;
            }
            case TRANSACTION_onRemoteCallStateChanged: {
                data.enforceInterface(DESCRIPTOR);
                this.onRemoteCallStateChanged();
                reply.writeNoException();
                return true;
            }
            default:
                return super.onTransact(code, data, reply, flags);
        }
    }
}
