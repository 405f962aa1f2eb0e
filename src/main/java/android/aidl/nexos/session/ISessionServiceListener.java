package android.aidl.nexos.session;

import android.os.IInterface;
import android.os.RemoteException;

/**
 * Session service callbacks sent to a client listener (an outside app, such as a game, bound to the service).
 */
public interface ISessionServiceListener extends IInterface
{
    void onSessionReceived(String sessionId, String participant, String featureTag) throws RemoteException;

    void onSessionStateChanged(String sessionId, int state) throws RemoteException;

    void onSessionDataReceived(String sessionId, String featureTag, byte[] payload) throws RemoteException;

    void onSessionBigDataReceived(String sessionId, String featureTag, String path) throws RemoteException;
}
