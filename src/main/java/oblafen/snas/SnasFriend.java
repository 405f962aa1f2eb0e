package oblafen.snas;

/**
 * A friend on a social network.
 */
public class SnasFriend
{
    public String uri;
    public String displayName;
    public String tagLine;
    public String avatarUrl;
    public int status;
}
