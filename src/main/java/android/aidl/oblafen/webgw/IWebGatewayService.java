package android.aidl.oblafen.webgw;

import android.os.IInterface;
import android.os.RemoteException;

/**
 * Web gateway service across the binder: connect to an instance, disconnect, read the connection state.
 */
public interface IWebGatewayService extends IInterface
{
    boolean connect(String instance) throws RemoteException;

    void disconnect() throws RemoteException;

    int getConnectionState() throws RemoteException;
}
