package oblafen.whiteboard;

import oblafen.OblafenException;
import oblafen.OblafenSession;

/**
 * Whiteboard sessions with remote users. Incoming sessions go to WhiteboardListener.
 */
public interface WhiteboardService extends OblafenSession
{
    /**
     * Opens a whiteboard with the user at uri.
     */
    WhiteboardSession createSession(String uri) throws OblafenException;

    /**
     * The session with this id, or null.
     */
    WhiteboardSession getSession(String sessionId);

    void addListener(WhiteboardListener listener);

    void removeListener(WhiteboardListener listener);
}
