/*
 * Server-side base for IWebGatewayService, where a concrete subclass supplies connect, disconnect
 * and getConnectionState. onTransact decodes incoming binder transactions into those calls and
 * writes their results back into the reply. asInterface gives callers the local object itself when
 * the binder was created in the same process, and otherwise a Proxy that marshals each call. The
 * transaction codes and parcel layouts here must match those used by the Proxy.
 */
package android.aidl.oblafen.webgw;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Abstract Stub Declaration of the web gateway
 *
 */
public abstract class IWebGatewayService$Stub extends Binder implements IWebGatewayService {
    
    private static final String DESCRIPTOR = "android.aidl.oblafen.webgw.IWebGatewayService";
    
    /**
     * Construct the stub and attach it to the interface.
     */
    public IWebGatewayService$Stub() {
        // Registers this object under DESCRIPTOR so that queryLocalInterface in asInterface finds
        // it and same-process callers skip marshalling.
        attachInterface(this, DESCRIPTOR);
    }
    
    /**
     * Cast an IBinder object into an IWebGatewayService interface, 
     * generating a proxy if needed.
     */
    public static IWebGatewayService asInterface(IBinder obj) {

        IWebGatewayService proxy = null;

        // A null binder yields null rather than a proxy.
        if (obj == null) {
            proxy = null;
        } 
        else {
            // Non-null only for a local Binder that attached this descriptor; for a remote binder
            // it is null and a Proxy wraps it instead.
            IInterface iface = obj.queryLocalInterface(DESCRIPTOR);
            if ((iface != null) && (iface instanceof IWebGatewayService)) {
                proxy = (IWebGatewayService) iface;
            }
            else {
                proxy = new IWebGatewayService$Stub$Proxy(obj);
            }
        }

        return proxy;
    }

    /**
     * return the internal IBinder interface.
     * 
     * @return the binder interface
     */
    @Override
    public IBinder asBinder() {
        return this;
    }

    /* (non-Javadoc)
     * @see android.os.Binder#onTransact(int, android.os.Parcel, android.os.Parcel, int)
     */
    @Override
    public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
            throws android.os.RemoteException {

        boolean result;

        switch (code) {
            // Answers the standard descriptor query, so a client can learn which interface this
            // binder implements.
            case INTERFACE_TRANSACTION:
                reply.writeString(DESCRIPTOR);
                result=true;
                break;

            case TRANSACTION_connect:
                // Throws SecurityException if the token the caller wrote differs from DESCRIPTOR,
                // before any argument is read.
                data.enforceInterface(DESCRIPTOR);
                boolean connected=connect(data.readString());
                // The no-exception marker must come before the result, because the Proxy's
                // readException consumes it before readInt.
                reply.writeNoException();
                // The boolean travels as an int: true becomes 1 and false becomes 0.
                reply.writeInt(connected?1:0);
                result=true;
                break;

            case TRANSACTION_disconnect:
                data.enforceInterface(DESCRIPTOR);
                disconnect();
                reply.writeNoException();
                result=true;
                break;

            case TRANSACTION_getConnectionState:
                data.enforceInterface(DESCRIPTOR);
                int state=getConnectionState();
                reply.writeNoException();
                reply.writeInt(state);
                result=true;
                break;

            default:
                // Codes not handled here go to Binder, which deals with the remaining system
                // transactions.
                result=super.onTransact(code, data, reply, flags);
                break;
        }

        return result;
    }

    /**
     * Codes are offsets from FIRST_CALL_TRANSACTION: connect is +0, disconnect +1 and
     * getConnectionState +2, and a proxy using other values would reach the wrong method.
     */
    static final int TRANSACTION_connect=(IBinder.FIRST_CALL_TRANSACTION + 0);
    static final int TRANSACTION_disconnect=(IBinder.FIRST_CALL_TRANSACTION + 1);
    static final int TRANSACTION_getConnectionState=(IBinder.FIRST_CALL_TRANSACTION + 2);
}
