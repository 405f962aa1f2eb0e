package android.aidl.oblafen.whiteboard;

import android.os.IInterface;
import android.os.RemoteException;

/**
 * Whiteboard service callback sent to the client: a session came in.
 */
public interface IWhiteboardServiceListener extends IInterface
{
    void onWhiteboardSessionReceived(IWhiteboardSession session) throws RemoteException;
}
