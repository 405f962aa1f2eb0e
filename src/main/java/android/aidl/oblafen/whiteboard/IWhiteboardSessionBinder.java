package android.aidl.oblafen.whiteboard;

import oblafen.whiteboard.WhiteboardSession;

/**
 * This class implements the AIDL WhiteboardSession interface over a service-side session.
 */
public class IWhiteboardSessionBinder extends IWhiteboardSession$Stub {

    private final WhiteboardSession session;

    public IWhiteboardSessionBinder(WhiteboardSession session) {
        this.session = session;
    }

    @Override
    public String getSessionId() {
        return session.getSessionId();
    }

    @Override
    public String getRemoteUri() {
        return session.getRemoteUri();
    }

    @Override
    public String getRemoteDisplayName() {
        return session.getRemoteDisplayName();
    }
}
