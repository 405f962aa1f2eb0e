package android.aidl.oblafen.whiteboard;

import android.os.RemoteException;

import oblafen.whiteboard.WhiteboardSession;

/**
 * This class implements the WhiteboardSession interface via the AIDL interface.
 */
public class IWhiteboardSessionImpl implements WhiteboardSession {

    private final IWhiteboardSession iSession;

    public IWhiteboardSessionImpl(IWhiteboardSession iSession) {
        this.iSession = iSession;
    }

    @Override
    public String getSessionId() {
        try {
            return iSession.getSessionId();
        } catch (RemoteException e) {
            e.printStackTrace();
            throw new RuntimeException(e);
        }
    }

    @Override
    public String getRemoteUri() {
        try {
            return iSession.getRemoteUri();
        } catch (RemoteException e) {
            e.printStackTrace();
            throw new RuntimeException(e);
        }
    }

    @Override
    public String getRemoteDisplayName() {
        try {
            return iSession.getRemoteDisplayName();
        } catch (RemoteException e) {
            e.printStackTrace();
            throw new RuntimeException(e);
        }
    }
}
