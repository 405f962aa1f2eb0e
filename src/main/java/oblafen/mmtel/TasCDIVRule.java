package oblafen.mmtel;

/**
 * A call forwarding (communication diversion) rule of the telephony application server: the
 * condition it applies to and where calls go.
 */
public class TasCDIVRule
{
    /** The condition, e.g. 1 for always. */
    public int type;
    /** The number or address calls are forwarded to. */
    public String target;

    public TasCDIVRule(int type, String target)
    {
        this.type = type;
        this.target = target;
    }

    @Override
    public String toString()
    {
        return "TasCDIVRule[type=" + type + ", target=" + target + "]";
    }
}
