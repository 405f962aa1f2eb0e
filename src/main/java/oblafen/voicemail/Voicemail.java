package oblafen.voicemail;

/**
 * One video mail.
 */
public class Voicemail
{
    public int id;
    /** The other party. */
    public String uri;
    public boolean outgoing;
    public boolean read;
    public boolean uploaded;
    public boolean transcoded;
    /** Length in seconds. */
    public int duration;
    public String rtmpUrl;
    public String httpUrl;
    public long timestamp;

    @Override
    public String toString()
    {
        return "Voicemail[id=" + id + ", uri=" + uri + ", outgoing=" + outgoing + ", read=" + read + "]";
    }
}
