/*
 * Rebuilds a GroupChatEntry from a Parcel field by field and supplies typed arrays for the
 * Parcelable machinery.
 */
package oblafen.history;

import android.os.Parcel;
import android.os.Parcelable;

final class GroupChatEntryCreator implements Parcelable.Creator {

    public Object createFromParcel(Parcel source) {
        return this.readGroupChatEntry(source);
    }

    public Object[] newArray(int size) {
        return this.newGroupChatEntryArray(size);
    }

    /**
     * Reads rowId, chatId, groupUri, subject, participants, state, initiator, timestamp,
     * lastMessage, lastSender and iconPath in that order, so whatever writes a GroupChatEntry must
     * use the same order and types.
     */
    public GroupChatEntry readGroupChatEntry(Parcel in) {
        GroupChatEntry entry = new GroupChatEntry();
        
        entry.rowId = in.readLong();
        entry.chatId = in.readString();
        entry.groupUri = in.readString();
        entry.subject = in.readString();
        entry.participants = in.readString();
        entry.state = in.readInt();;
        entry.initiator = in.readString();
        entry.timestamp = in.readLong();
        entry.lastMessage = in.readString();
        entry.lastSender = in.readString();
        entry.iconPath = in.readString();
        
        return entry;
    }

    public GroupChatEntry[] newGroupChatEntryArray(int size) {
        return new GroupChatEntry[size];
    }
}
