package android.aidl.oblafen.whiteboard;

import android.os.IInterface;
import android.os.RemoteException;

/**
 * Whiteboard service across the binder: create or find a session, set the client listener.
 */
public interface IWhiteboardService extends IInterface
{
    IWhiteboardSession createSession(String sessionUri) throws RemoteException;

    IWhiteboardSession getSession(String sessionUri) throws RemoteException;

    void setListener(IWhiteboardServiceListener iListener) throws RemoteException;
}
