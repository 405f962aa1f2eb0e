package android.aidl.oblafen.whiteboard;

import oblafen.OblafenException;
import oblafen.whiteboard.WhiteboardService;
import oblafen.whiteboard.WhiteboardSession;

/**
 * This class implements the AIDL WhiteboardService interface
 * 
 */
public class IWhiteboardServiceBinder extends IWhiteboardService$Stub {

    private final WhiteboardService service;
    /**
     * Package-private, and null until a client calls setListener.
     */
    IWhiteboardServiceListener iListener;
    
    public IWhiteboardServiceBinder(WhiteboardService service) {
        this.service = service;
        // Registered in the constructor, so service events are handled from the moment this binder
        // exists.
        service.addListener(new IWhiteboardServiceBinder$WhiteboardServiceListenerImpl(this));
    }
        
    @Override
    public IWhiteboardSession createSession(String sessionUri) {
        try {
            WhiteboardSession session = service.createSession(sessionUri);
            if(session == null) return null;
            return new IWhiteboardSessionBinder(session);
        } catch (OblafenException e) {
            // A failed creation (also a null session) reaches the remote caller as a null session,
            // not as an exception; the client turns it into an OblafenException.
            e.printStackTrace();
        }
        return null;
    }
    
    @Override
    public IWhiteboardSession getSession(String sessionUri) {
        WhiteboardSession session = service.getSession(sessionUri);
        // Null is passed through unwrapped, so the caller can tell that no session exists for that
        // URI.
        if(session == null) return null;
        return new IWhiteboardSessionBinder(session);
    }

    @Override
    public void setListener(IWhiteboardServiceListener iListener) {
       this.iListener = iListener;
    }
}
