package android.aidl.nexos.session;

import oblafen.session.SessionInfo;
import android.os.IInterface;
import android.os.RemoteException;

/**
 * Session service across the binder, for outside apps (games and the like): create a session with a feature tag, answer or leave it, send data, and listen for what comes in.
 */
public interface ISessionService extends IInterface
{
    String createSession(String[] participants, String featureTag) throws RemoteException;

    void acceptSession(String sessionId) throws RemoteException;

    void rejectSession(String sessionId) throws RemoteException;

    void leaveSession(String sessionId) throws RemoteException;

    void sendData(String sessionId, String featureTag, byte[] payload) throws RemoteException;

    SessionInfo getSessionInfo(String sessionId) throws RemoteException;

    String[] getOngoingSession() throws RemoteException;

    String getMySelfUri() throws RemoteException;

    void addListener(ISessionServiceListener listener) throws RemoteException;

    void removeListener(ISessionServiceListener listener) throws RemoteException;
}
