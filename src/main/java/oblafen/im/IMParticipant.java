package oblafen.im;

/**
 * A participant of a chat session.
 */
public class IMParticipant
{
    public final String uri;

    public IMParticipant(String uri)
    {
        this.uri = uri;
    }

    @Override
    public String toString()
    {
        return uri;
    }
}
