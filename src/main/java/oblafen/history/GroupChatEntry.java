package oblafen.history;

import android.os.Parcel;
import android.os.Parcelable;

import com.meldevo.utils.Log;

/**
 * One group chat of the history: the row of the group chat table (id, remote uri and name,
 * session id, subject, state, end reason, creation date, data1-3) plus what the screens keep of
 * the running session.
 */
public class GroupChatEntry implements Parcelable
{
    /** Row id of the group chat table. */
    public long id = -1;
    public String remoteUri;
    public String remoteName;
    public String groupSessionId;
    /** The group's name, as the chats page, the members screen and the chat's title bar show it. */
    public String subject;
    /** 1 when the chat has ended. */
    public int state;
    public String endReason;
    public long creationDate;
    public String data1;
    public String data2;
    public String data3;

    // the parcelled summary

    public long rowId = -1;
    public String chatId;
    public String groupUri;
    /** The participant uris, separated by ';'. */
    public String participants;
    public String initiator;
    /** The time the Chats tab shows and sorts the group by: its latest entry's. */
    public long timestamp;
    public String lastMessage;
    public String lastSender;
    public String iconPath;

    // the running session

    public String inviterUri;
    public String inviterDisplayName;
    public String unreadCount;

    public static final Parcelable.Creator CREATOR = new GroupChatEntryCreator();

    public GroupChatEntry()
    {
    }

    public void logDetails()
    {
        Log.logDebug("GroupChatEntry: id=", Long.valueOf(id), ", groupSessionId=", groupSessionId, ", subject=", subject,
            ", state=", Integer.valueOf(state), ", remoteUri=", remoteUri, ", endReason=", endReason);
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    /**
     * Writes the summary in the order GroupChatEntryCreator reads it.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        dest.writeLong(rowId);
        dest.writeString(chatId);
        dest.writeString(groupUri);
        dest.writeString(subject);
        dest.writeString(participants);
        dest.writeInt(state);
        dest.writeString(initiator);
        dest.writeLong(timestamp);
        dest.writeString(lastMessage);
        dest.writeString(lastSender);
        dest.writeString(iconPath);
    }

    @Override
    public String toString()
    {
        return "GroupChatEntry[id=" + id + ", groupSessionId=" + groupSessionId + ", subject=" + subject + ", state=" + state + "]";
    }
}
