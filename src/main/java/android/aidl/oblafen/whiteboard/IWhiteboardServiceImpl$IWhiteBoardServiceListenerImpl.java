package android.aidl.oblafen.whiteboard;

import oblafen.whiteboard.WhiteboardListener;

/**
 * Client side: the listener the client sets on the remote whiteboard service. Each incoming
 * session is wrapped and handed to every listener registered on the client-side service.
 */
class IWhiteboardServiceImpl$IWhiteBoardServiceListenerImpl extends IWhiteboardServiceListener$Stub {

    private final IWhiteboardServiceImpl service;

    IWhiteboardServiceImpl$IWhiteBoardServiceListenerImpl(IWhiteboardServiceImpl service) {
        this.service = service;
    }

    @Override
    public void onWhiteboardSessionReceived(IWhiteboardSession session) {
        IWhiteboardSessionImpl wrapped = new IWhiteboardSessionImpl(session);
        for (WhiteboardListener listener : service.getListeners()) {
            // One failing listener does not keep the others from being told.
            try {
                listener.onWhiteboardSessionReceived(wrapped);
            } catch (Throwable t) {
                t.printStackTrace();
            }
        }
    }
}
