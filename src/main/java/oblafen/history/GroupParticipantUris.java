package oblafen.history;

import android.net.Uri;

/**
 * The URI of the group chat participants table of the history provider.
 */
public final class GroupParticipantUris
{
    public static final Uri GROUP_PARTICIPANTS_URI = Uri.parse("content://com.meldevo.beam2.history.content/groupchat_participants");
    public static final Uri CONTENT_URI = GROUP_PARTICIPANTS_URI;

    private GroupParticipantUris()
    {
    }
}
