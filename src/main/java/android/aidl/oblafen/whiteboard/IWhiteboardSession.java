package android.aidl.oblafen.whiteboard;

import android.os.IInterface;
import android.os.RemoteException;

/**
 * One whiteboard session across the binder.
 */
public interface IWhiteboardSession extends IInterface
{
    String getSessionId() throws RemoteException;

    String getRemoteUri() throws RemoteException;

    String getRemoteDisplayName() throws RemoteException;
}
