package oblafen.config;

/**
 * The settings of the stack as the video call screen reads them; AppSettings holds the rest.
 */
public class StackConfig
{
    /** A call placed from the video call screen is always a video call. */
    public boolean forceVideoCall;
}
