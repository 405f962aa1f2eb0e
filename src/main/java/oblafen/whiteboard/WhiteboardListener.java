package oblafen.whiteboard;

/**
 * Events of the whiteboard service.
 */
public interface WhiteboardListener
{
    /**
     * A remote user opened a whiteboard with the local user.
     */
    void onWhiteboardSessionReceived(WhiteboardSession session);
}
