package oblafen.history;

import android.net.Uri;

/**
 * The URI of the group chat sessions table of the history provider.
 */
public final class GroupChatUris
{
    public static final Uri GROUP_CHAT_URI = Uri.parse("content://com.meldevo.beam2.history.content/groupchat_sessions");
    public static final Uri CONTENT_URI = GROUP_CHAT_URI;

    private GroupChatUris()
    {
    }
}
