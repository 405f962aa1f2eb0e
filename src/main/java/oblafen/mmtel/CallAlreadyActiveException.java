package oblafen.mmtel;

/**
 * Thrown when a call is asked for while another call is active.
 */
public class CallAlreadyActiveException extends Exception
{
    public CallAlreadyActiveException()
    {
        super();
    }
}
