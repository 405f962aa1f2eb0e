package oblafen.buddylist;

/**
 * A user who asked to watch the local user's presence.
 */
public class Watcher
{
    /** State 1: the request waits for an answer. */
    public static final int STATE_PENDING = 1;

    public String uri;
    public String displayName;
    public int state;

    public Watcher(String uri, String displayName, int state)
    {
        this.uri = uri;
        this.displayName = displayName;
        this.state = state;
    }
}
