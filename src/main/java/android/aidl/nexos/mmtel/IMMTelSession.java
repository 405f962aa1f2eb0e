package android.aidl.nexos.mmtel;

import android.os.IInterface;
import android.os.RemoteException;

/**
 * One call session of the telephony service as seen across the binder: its identity and state.
 */
public interface IMMTelSession extends IInterface
{
    String getSessionId() throws RemoteException;

    String getRemoteURI() throws RemoteException;

    String getLocalURI() throws RemoteException;

    boolean isIncoming() throws RemoteException;

    int getState() throws RemoteException;

    boolean isRemoteOnHold() throws RemoteException;

    boolean isVideoActive() throws RemoteException;
}
