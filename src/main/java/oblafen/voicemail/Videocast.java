package oblafen.voicemail;

/**
 * A video cast: a recorded or live video published at a link.
 */
public class Videocast
{
    public String uri;
    public String name;
    public String caption;
    public String link;
    public String rtmpUrl;
    public String extra;
    /** The viewers may call back. */
    public boolean callbackEnabled;

    @Override
    public String toString()
    {
        return "Videocast[uri=" + uri + ", name=" + name + ", link=" + link + "]";
    }
}
