package oblafen.buddylist;

import java.util.Map;

import oblafen.Uri;

/**
 * One entry of the buddy list: the identity of a contact and the presence it publishes. The
 * presence fields are public and filled by the buddy list service as notifications come in.
 */
public class Buddy
{
    /** Name shown for a buddy whose display name is not known. */
    protected static String unknownContactName = "Unknown";

    /** Kind of a buddy from the native address book. */
    public static final byte KIND_NATIVE = 1;

    private final String uid;
    protected String uri;
    private String displayName;

    /** 0 presence contact, 1 native address book contact, 2 placeholder built from a contact. */
    public byte kind;
    public int presenceStatus;
    public int activity;
    public String tagLine;
    public String presenceDisplayName;
    public String homepageURL;
    public String avatarURL;
    public String avatarETag;
    public String placeType;
    public boolean geoValid;
    public double latitude;
    public double longitude;
    /** Milliseconds from UTC; 999 when no offset is known. */
    public int tzOffset = 999;
    public long idleSince;
    public long timestamp;
    public int privacy;
    /** State of the presence subscription: "active", "pending" or "terminated". */
    public String rlmiState;
    public int importedFrom;
    public long nativeCid;
    /** One state a social network (facebook, google, twitter): 0 none, 1 known, 2 available. */
    public int[] snsMask = new int[3];
    public Map socialNetworks;

    public Buddy(String uid)
    {
        this.uid = uid;
    }

    public String getUID()
    {
        return uid;
    }

    public String getUri()
    {
        return uri;
    }

    public void setUri(String uri)
    {
        this.uri = uri;
    }

    public String getDisplayName()
    {
        return displayName;
    }

    public void setDisplayName(String displayName)
    {
        this.displayName = displayName;
    }

    public void setGPSLocation(double latitude, double longitude)
    {
        this.latitude = latitude;
        this.longitude = longitude;
        this.geoValid = true;
    }

    public boolean isNative()
    {
        return kind == KIND_NATIVE;
    }

    public boolean isPresenceActive()
    {
        return "active".equals(rlmiState);
    }

    public boolean isInvitationPending()
    {
        return "pending".equals(rlmiState);
    }

    /**
     * Permissions 0 (allowed) and 2 (VIP) share presence; 1 (none) and 3 (blocked) do not.
     */
    public static boolean hasPresence(int permissions)
    {
        return permissions == 0 || permissions == 2;
    }

    /**
     * A sip: or sips: URI with an '@', or a tel: URI.
     */
    public static boolean isValidUri(String uri)
    {
        return uri != null && Uri.isSipOrTelUri(uri);
    }

    @Override
    public String toString()
    {
        return "Buddy[uid=" + uid + ", uri=" + uri + ", displayName=" + displayName + ", presenceStatus=" + presenceStatus + "]";
    }
}
