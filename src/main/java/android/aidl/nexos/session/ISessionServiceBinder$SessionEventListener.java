package android.aidl.nexos.session;

import android.os.RemoteException;

import oblafen.session.SessionServiceListener;

/**
 * Registered on the session service for ISessionServiceBinder: hands each session event on to
 * every client listener of the binder.
 */
class ISessionServiceBinder$SessionEventListener implements SessionServiceListener {

    private final ISessionServiceBinder binder;

    ISessionServiceBinder$SessionEventListener(ISessionServiceBinder binder) {
        this.binder = binder;
    }

    @Override
    public void onSessionReceived(String sessionId, String participant, String featureTag) {
        for (ISessionServiceListener l : binder.getListeners()) {
            try {
                l.onSessionReceived(sessionId, participant, featureTag);
            } catch (RemoteException e) {
                binder.dropListener(l, e);
            }
        }
    }

    @Override
    public void onSessionStateChanged(String sessionId, int state) {
        for (ISessionServiceListener l : binder.getListeners()) {
            try {
                l.onSessionStateChanged(sessionId, state);
            } catch (RemoteException e) {
                binder.dropListener(l, e);
            }
        }
    }

    @Override
    public void onSessionDataReceived(String sessionId, String featureTag, byte[] data) {
        for (ISessionServiceListener l : binder.getListeners()) {
            try {
                l.onSessionDataReceived(sessionId, featureTag, data);
            } catch (RemoteException e) {
                binder.dropListener(l, e);
            }
        }
    }

    @Override
    public void onSessionBigDataReceived(String sessionId, String featureTag, String path) {
        for (ISessionServiceListener l : binder.getListeners()) {
            try {
                l.onSessionBigDataReceived(sessionId, featureTag, path);
            } catch (RemoteException e) {
                binder.dropListener(l, e);
            }
        }
    }
}
