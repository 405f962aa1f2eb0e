package oblafen.session;

/**
 * Events of generic data sessions (sketch, whiteboard, enriched call extras).
 */
public interface SessionServiceListener
{
    void onSessionReceived(String sessionId, String serviceId, String from);

    void onSessionStateChanged(String sessionId, int state);

    void onSessionDataReceived(String sessionId, String from, byte[] data);

    /**
     * Data too large to pass in memory arrives as a file path.
     */
    void onSessionBigDataReceived(String sessionId, String from, String path);
}
