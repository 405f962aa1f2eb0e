package android.aidl.oblafen.whiteboard;

import android.os.RemoteException;

import oblafen.whiteboard.WhiteboardListener;
import oblafen.whiteboard.WhiteboardSession;

/**
 * Service side: hands each incoming whiteboard session on to the client listener set on the
 * binder, wrapped in a session binder. Nothing is sent while no client listener is set.
 */
class IWhiteboardServiceBinder$WhiteboardServiceListenerImpl implements WhiteboardListener {

    private final IWhiteboardServiceBinder binder;

    IWhiteboardServiceBinder$WhiteboardServiceListenerImpl(IWhiteboardServiceBinder binder) {
        this.binder = binder;
    }

    @Override
    public void onWhiteboardSessionReceived(WhiteboardSession session) {
        IWhiteboardServiceListener iListener = binder.iListener;
        if (iListener == null) return;
        try {
            iListener.onWhiteboardSessionReceived(new IWhiteboardSessionBinder(session));
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }
}
