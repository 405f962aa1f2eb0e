package oblafen.whiteboard;

/**
 * A shared whiteboard with one remote user.
 */
public interface WhiteboardSession
{
    String getSessionId();

    String getRemoteUri();

    String getRemoteDisplayName();
}
