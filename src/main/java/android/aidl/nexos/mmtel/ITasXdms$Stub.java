package android.aidl.nexos.mmtel;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Service side of ITasXdms: an implementation extends this class and is handed out as the binder.
 * onTransact unpacks each call in the order the Proxy writes it.
 */
public abstract class ITasXdms$Stub extends Binder implements ITasXdms
{
    private static final String DESCRIPTOR = "android.aidl.nexos.mmtel.ITasXdms";

    /**
     * Codes are positional from FIRST_CALL_TRANSACTION; Proxy and Stub share them.
     */
    static final int TRANSACTION_fetchDoc = (IBinder.FIRST_CALL_TRANSACTION + 0);
    static final int TRANSACTION_getOIR = (IBinder.FIRST_CALL_TRANSACTION + 1);
    static final int TRANSACTION_configureOIR = (IBinder.FIRST_CALL_TRANSACTION + 2);
    static final int TRANSACTION_getOIP = (IBinder.FIRST_CALL_TRANSACTION + 3);
    static final int TRANSACTION_configureOIP = (IBinder.FIRST_CALL_TRANSACTION + 4);
    static final int TRANSACTION_getTIR = (IBinder.FIRST_CALL_TRANSACTION + 5);
    static final int TRANSACTION_configureTIR = (IBinder.FIRST_CALL_TRANSACTION + 6);
    static final int TRANSACTION_getTIP = (IBinder.FIRST_CALL_TRANSACTION + 7);
    static final int TRANSACTION_configureTIP = (IBinder.FIRST_CALL_TRANSACTION + 8);

    public ITasXdms$Stub() {
        this.attachInterface(this, DESCRIPTOR);
    }

    /**
     * A null binder gives null; a binder of this process gives the implementation itself; any
     * other binder is wrapped in a Proxy.
     */
    public static ITasXdms asInterface(final IBinder binder) {
        if (binder == null) {
            return null;
        }
        final IInterface localInterface = binder.queryLocalInterface(DESCRIPTOR);
        if (localInterface != null && localInterface instanceof ITasXdms) {
            return (ITasXdms) localInterface;
        }
        return new ITasXdms$Stub$Proxy(binder);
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
            case TRANSACTION_fetchDoc: {
                data.enforceInterface(DESCRIPTOR);
                final boolean result = this.fetchDoc();
                reply.writeNoException();
                reply.writeInt(result ? 1 : 0);
                return true;
            }
            case TRANSACTION_getOIR: {
                data.enforceInterface(DESCRIPTOR);
                final int result = this.getOIR();
                reply.writeNoException();
                reply.writeInt(result);
                return true;
            }
            case TRANSACTION_configureOIR: {
                data.enforceInterface(DESCRIPTOR);
                final int activate = data.readInt();
                this.configureOIR(activate);
                reply.writeNoException();
                return true;
            }
            case TRANSACTION_getOIP: {
                data.enforceInterface(DESCRIPTOR);
                final int result = this.getOIP();
                reply.writeNoException();
                reply.writeInt(result);
                return true;
            }
            case TRANSACTION_configureOIP: {
                data.enforceInterface(DESCRIPTOR);
                final int activate = data.readInt();
                this.configureOIP(activate);
                reply.writeNoException();
                return true;
            }
            case TRANSACTION_getTIR: {
                data.enforceInterface(DESCRIPTOR);
                final int result = this.getTIR();
                reply.writeNoException();
                reply.writeInt(result);
                return true;
            }
            case TRANSACTION_configureTIR: {
                data.enforceInterface(DESCRIPTOR);
                final int activate = data.readInt();
                this.configureTIR(activate);
                reply.writeNoException();
                return true;
            }
            case TRANSACTION_getTIP: {
                data.enforceInterface(DESCRIPTOR);
                final int result = this.getTIP();
                reply.writeNoException();
                reply.writeInt(result);
                return true;
            }
            case TRANSACTION_configureTIP: {
                data.enforceInterface(DESCRIPTOR);
                final int activate = data.readInt();
                this.configureTIP(activate);
                reply.writeNoException();
                return true;
            }
            default:
                return super.onTransact(code, data, reply, flags);
        }
    }
}
