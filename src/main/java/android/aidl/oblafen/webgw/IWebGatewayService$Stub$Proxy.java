/*
 * Client-side binder proxy that turns each IWebGatewayService call into a transaction on the
 * wrapped IBinder. Each method obtains a request and a reply Parcel, writes the interface token
 * and then any arguments, and transacts with the matching code from the stub. It then rethrows any
 * exception carried in the reply, reads the result, and recycles both parcels in finally. The
 * token, argument order and result encoding must match what the stub's onTransact reads and
 * writes.
 */
package android.aidl.oblafen.webgw;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Class Proxy declaration
 */
class IWebGatewayService$Stub$Proxy implements IWebGatewayService {

    /**
     * Every call is sent through this binder; the stub's asInterface supplies it only when the
     * object is not local.
     */
    private IBinder mRemote;

    IWebGatewayService$Stub$Proxy(IBinder remote) {
        mRemote = remote;
    }

    @Override
    public IBinder asBinder() {
        return mRemote;
    }

    public String getInterfaceDescriptor() {
        // Same descriptor string the stub registers and checks, so both sides agree on the
        // interface.
        return "android.aidl.oblafen.webgw.IWebGatewayService";
    }

    /**
     * connect to the given service instance
     * 
     * @param instance the instance
     * @return true if the connection is established, false otherwise
     */
    @Override
    public boolean connect(String instance) 
        throws android.os.RemoteException
    {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        try {
            // The stub calls enforceInterface before reading arguments, so the token must be
            // written first.
            _data.writeInterfaceToken("android.aidl.oblafen.webgw.IWebGatewayService");
            _data.writeString(instance);
            mRemote.transact(IWebGatewayService$Stub.TRANSACTION_connect, _data, _reply, 0);
            // Rethrows an exception written by the remote side; on success it consumes the
            // no-exception marker, so the following readInt gets the result.
            _reply.readException();
            // The stub sends true as 1 and false as 0; any nonzero int is read as true.
            return (0!=_reply.readInt());
        }
        finally {
            // Both parcels go back to the pool in finally, even when transact or readException
            // throws.
            _reply.recycle();
            _data.recycle();
        }
    }

    /**
     * disconnect the remote service
     */
    @Override
    public void disconnect() 
        throws android.os.RemoteException
    {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        try {
            _data.writeInterfaceToken("android.aidl.oblafen.webgw.IWebGatewayService");
            mRemote.transact(IWebGatewayService$Stub.TRANSACTION_disconnect, _data, _reply, 0);
            _reply.readException();
        }
        finally {
            _reply.recycle();
            _data.recycle();
        }
    }

    /**
     * get the connection state
     * 
     * @return the connection state
     */
    @Override
    public int getConnectionState() 
        throws android.os.RemoteException
    {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        try {
            _data.writeInterfaceToken("android.aidl.oblafen.webgw.IWebGatewayService");
            mRemote.transact(IWebGatewayService$Stub.TRANSACTION_getConnectionState, _data, _reply, 0);
            _reply.readException();
            return _reply.readInt();
        }
        finally {
            _reply.recycle();
            _data.recycle();
        }
    }
}
