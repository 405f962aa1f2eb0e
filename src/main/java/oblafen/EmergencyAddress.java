package oblafen;

/**
 * An emergency (civic) address known to the stack, named by its namespace.
 */
public class EmergencyAddress
{
    public String namespace;
    /** The address as one line of text. */
    public String text;

    @Override
    public String toString()
    {
        return "EmergencyAddress[" + namespace + ": " + text + "]";
    }
}
