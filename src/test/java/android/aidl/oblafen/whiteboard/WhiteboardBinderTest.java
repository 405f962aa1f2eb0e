package android.aidl.oblafen.whiteboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import oblafen.OblafenException;
import oblafen.whiteboard.WhiteboardListener;
import oblafen.whiteboard.WhiteboardService;
import oblafen.whiteboard.WhiteboardSession;

/**
 * The whiteboard service used across the binder: the client-side IWhiteboardServiceImpl over a
 * proxy whose calls travel as parcels to the IWhiteboardServiceBinder of the service side.
 */
@RunWith(RobolectricTestRunner.class)
public class WhiteboardBinderTest {

    /** The service side: sessions by id, and its session listeners. */
    static class Service implements WhiteboardService {
        final List<WhiteboardSession> sessions = new ArrayList<WhiteboardSession>();
        final List<WhiteboardListener> listeners = new ArrayList<WhiteboardListener>();

        public WhiteboardSession createSession(String uri) throws OblafenException {
            WhiteboardSession s = new Session("wb" + sessions.size(), uri, null);
            sessions.add(s);
            return s;
        }

        public WhiteboardSession getSession(String id) {
            for (WhiteboardSession s : sessions) if (s.getSessionId().equals(id)) return s;
            return null;
        }

        public void addListener(WhiteboardListener l) { listeners.add(l); }
        public void removeListener(WhiteboardListener l) { listeners.remove(l); }
        public int getState() { return 4; }
        public void terminate() { }

        void receive(WhiteboardSession s) {
            sessions.add(s);
            for (WhiteboardListener l : listeners) l.onWhiteboardSessionReceived(s);
        }
    }

    static class Session implements WhiteboardSession {
        final String id, uri, name;
        Session(String id, String uri, String name) { this.id = id; this.uri = uri; this.name = name; }
        public String getSessionId() { return id; }
        public String getRemoteUri() { return uri; }
        public String getRemoteDisplayName() { return name; }
    }

    @Test
    public void createsFindsAndReceivesSessionsAcrossTheBinder() throws Exception {
        Service service = new Service();
        IWhiteboardServiceImpl client = new IWhiteboardServiceImpl(
                new IWhiteboardService$Stub$Proxy(new IWhiteboardServiceBinder(service)));
        final List<WhiteboardSession> received = new ArrayList<WhiteboardSession>();
        client.addListener(new WhiteboardListener() {
            public void onWhiteboardSessionReceived(WhiteboardSession session) {
                received.add(session);
            }
        });

        WhiteboardSession created = client.createSession("sip:bob@ims.localhost");
        assertEquals("wb0", created.getSessionId());
        assertEquals("sip:bob@ims.localhost", created.getRemoteUri());
        assertEquals("sip:bob@ims.localhost", client.getSession("wb0").getRemoteUri());

        service.receive(new Session("wb1", "sip:carol@ims.localhost", "Carol"));
        assertEquals(1, received.size());
        assertEquals("wb1", received.get(0).getSessionId());
        assertEquals("Carol", received.get(0).getRemoteDisplayName());
    }

    @Test(expected = OblafenException.class)
    public void failedCreationReachesTheClientAsOblafenException() throws Exception {
        IWhiteboardServiceImpl client = new IWhiteboardServiceImpl(
                new IWhiteboardService$Stub$Proxy(new IWhiteboardServiceBinder(new Service() {
                    public WhiteboardSession createSession(String uri) throws OblafenException {
                        throw new OblafenException(5);
                    }
                })));
        client.createSession("sip:bob@ims.localhost");
    }

    @Test
    public void unknownSessionComesBackAsNull() throws Exception {
        IWhiteboardServiceImpl client = new IWhiteboardServiceImpl(
                new IWhiteboardService$Stub$Proxy(new IWhiteboardServiceBinder(new Service())));
        assertNull(client.getSession("missing"));
    }
}
