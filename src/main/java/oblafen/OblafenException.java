package oblafen;

/**
 * Failure of a client or service call. The code says what went wrong; the cause, when there is
 * one, is the exception that made the call fail.
 */
public class OblafenException extends Exception
{
    private final int code;

    public OblafenException(int code)
    {
        super("OblafenException " + code);
        this.code = code;
    }

    public OblafenException(int code, String message)
    {
        super(message);
        this.code = code;
    }

    public OblafenException(int code, Throwable cause)
    {
        super("OblafenException " + code, cause);
        this.code = code;
    }

    public int getCode()
    {
        return code;
    }
}
