package android.aidl.nexos.session;

import android.os.RemoteException;

import com.meldevo.oblafen.OblafenClientImpl;
import com.meldevo.utils.Log;
import com.oblafen.service.controller.OblafenController;

import java.util.ArrayList;

import oblafen.session.SessionInfo;
import oblafen.session.SessionService;
import oblafen.session.SessionServiceListener;

/**
 * The binder OblafenService hands out for the "com.oblafen.service.gaming" action: outside apps
 * such as games create and answer sessions of their own feature tag through it. Each call goes to
 * the session service of the client running at that moment; without one, calls do nothing and
 * queries answer null. Listeners set here get every session event of that service.
 */
public class ISessionServiceBinder extends ISessionService$Stub {

    /**
     * Client listeners, guarded by this object's monitor.
     */
    private final ArrayList listeners = new ArrayList(2);

    private final SessionServiceListener eventListener = new ISessionServiceBinder$SessionEventListener(this);

    /**
     * The session service the event listener is registered on, if any.
     */
    private SessionService registeredOn;

    public ISessionServiceBinder() {
    }

    private static SessionService getSessionService() {
        OblafenClientImpl client = OblafenController.getClientImpl();
        return client == null ? null : (SessionService) client.getService("sessionService");
    }

    @Override
    public String createSession(String[] participants, String featureTag) {
        SessionService service = getSessionService();
        Log.log("ISessionServiceBinder: createSession: featureTag=", featureTag, " service=", service);
        return service == null ? null : service.createSession(participants, featureTag);
    }

    @Override
    public void acceptSession(String sessionId) {
        SessionService service = getSessionService();
        if (service != null) service.acceptSession(sessionId);
    }

    @Override
    public void rejectSession(String sessionId) {
        SessionService service = getSessionService();
        if (service != null) service.rejectSession(sessionId);
    }

    @Override
    public void leaveSession(String sessionId) {
        SessionService service = getSessionService();
        if (service != null) service.leaveSession(sessionId);
    }

    @Override
    public void sendData(String sessionId, String featureTag, byte[] payload) {
        SessionService service = getSessionService();
        if (service != null) service.sendData(sessionId, featureTag, payload);
    }

    @Override
    public SessionInfo getSessionInfo(String sessionId) {
        SessionService service = getSessionService();
        return service == null ? null : service.getSessionInfo(sessionId);
    }

    @Override
    public String[] getOngoingSession() {
        SessionService service = getSessionService();
        return service == null ? null : service.getOngoingSession();
    }

    @Override
    public String getMySelfUri() {
        SessionService service = getSessionService();
        return service == null ? null : service.getMySelfUri();
    }

    @Override
    public synchronized void addListener(ISessionServiceListener listener) {
        if (listener == null) return;
        if (indexOf(listener) < 0) {
            listeners.add(listener);
        }
        // The event listener follows the client of the moment, which changes on every sign-in.
        SessionService service = getSessionService();
        if (service != registeredOn) {
            if (registeredOn != null) registeredOn.removeSessionServiceListener(eventListener);
            if (service != null) service.addSessionServiceListener(eventListener);
            registeredOn = service;
        }
    }

    @Override
    public synchronized void removeListener(ISessionServiceListener listener) {
        int index = listener == null ? -1 : indexOf(listener);
        if (index >= 0) listeners.remove(index);
        if (listeners.isEmpty() && registeredOn != null) {
            registeredOn.removeSessionServiceListener(eventListener);
            registeredOn = null;
        }
    }

    private int indexOf(ISessionServiceListener listener) {
        for (int i = 0; i < listeners.size(); i++) {
            if (((ISessionServiceListener) listeners.get(i)).asBinder() == listener.asBinder()) return i;
        }
        return -1;
    }

    synchronized ISessionServiceListener[] getListeners() {
        return (ISessionServiceListener[]) listeners.toArray(new ISessionServiceListener[listeners.size()]);
    }

    /**
     * A listener whose process is gone is dropped.
     */
    synchronized void dropListener(ISessionServiceListener listener, RemoteException e) {
        Log.logException(e, "ISessionServiceBinder: listener gone");
        listeners.remove(listener);
    }
}
