/*
 * Client-side WhiteboardService backed by a remote IWhiteboardService. The constructor registers a
 * listener object with the remote service. Session calls go to the remote service, and any
 * IWhiteboardSession it returns is wrapped in an IWhiteboardSessionImpl. Listeners added here are
 * kept in a local list and are never sent to the remote side; getListeners returns a snapshot
 * array of them.
 */
package android.aidl.oblafen.whiteboard;

import android.os.RemoteException;

import java.util.ArrayList;

import oblafen.OblafenException;
import oblafen.whiteboard.WhiteboardService;
import oblafen.whiteboard.WhiteboardListener;
import oblafen.whiteboard.WhiteboardSession;

/**
 * This class implements the WhiteboardService interface via the AIDL interface
 * 
 */
public class IWhiteboardServiceImpl implements WhiteboardService {
    
    private final IWhiteboardService iService;
    
    /**
     * Accessed only inside synchronized methods of this object; the capacity of 3 only sizes the
     * initial backing array.
     */
    private final ArrayList listeners = new ArrayList(3);
    
    public IWhiteboardServiceImpl(IWhiteboardService iService) throws RemoteException {
        this.iService = iService;
        // The callback is registered during construction, so a RemoteException here stops the
        // object from being created.
        iService.setListener(new IWhiteboardServiceImpl$IWhiteBoardServiceListenerImpl(this));
    }

    @Override
    public WhiteboardSession createSession(String sessionUri)
            throws OblafenException {
        try {
            IWhiteboardSession iSession = iService.createSession(sessionUri);
            // The service side answers a failed creation with a null session.
            if (iSession == null) throw new OblafenException(3);
            return new IWhiteboardSessionImpl(iSession);
        } catch (RemoteException e) {
            e.printStackTrace();
            // Remote failures surface as OblafenException code 3 with the cause attached.
            throw new OblafenException(3, e);
        }
    }

    @Override
    public WhiteboardSession getSession(String id) {
        try {
            IWhiteboardSession iSession = iService.getSession(id);
            // A null remote session means there is no session for that id, and it is returned as
            // null.
            return iSession == null ? null : new IWhiteboardSessionImpl(iSession);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        // Reached only after a failed remote call, which surfaces as an unchecked RuntimeException
        // instead of a null.
        throw new RuntimeException();
    }

    @Override
    public synchronized void addListener(WhiteboardListener listener) {
        // contains compares with equals, so adding the same listener twice keeps a single entry,
        // and one removeListener call removes it.
        if(!this.listeners.contains(listener)) this.listeners.add(listener);
    }

    public synchronized void removeListener(WhiteboardListener listener) {
        this.listeners.remove(listener);
    }

    public String getName() {
        return "whiteboard";
    }

    @Override
    public int getState() {
        return 4;
    }

    @Override
    public void terminate() {
    }

    /**
     * Returns an array of registered service listeners
     * @return Service listeners
     */
    final synchronized WhiteboardListener[] getListeners() {
        // Copies the list while holding the lock, so callers can iterate the array while other
        // threads add or remove listeners.
        return (WhiteboardListener[])listeners.toArray(new WhiteboardListener[listeners.size()]);    
    }

}
