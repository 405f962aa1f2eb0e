/*
 * Rebuilds a HistoryEntry from a Parcel as its CREATOR, reading the fields in the same order and
 * types that HistoryEntry.writeToParcel writes them.
 */
package oblafen.history;

import android.os.Parcel;
import android.os.Parcelable;

final class HistoryEntryCreator implements Parcelable.Creator {

    public Object createFromParcel(Parcel source) {
        return this.readHistoryEntry(source);
    }

    public Object[] newArray(int size) {
        return this.newHistoryEntryArray(size);
    }

    /**
     * Fields that writeToParcel leaves out, such as mimeType, payload, threadId and
     * networkTimestamp, come back at their defaults.
     */
    public HistoryEntry readHistoryEntry(Parcel in) {
        HistoryEntry entry = new HistoryEntry();
        
        entry.remoteUri = in.readString();
        entry.remoteDisplayName = in.readString();
        entry.type = in.readInt();
        
        // Booleans travel as ints, and only 1 reads as true.
        int isOut = in.readInt();
        entry.isOutgoing = isOut == 1;
        
        entry.content = in.readString();
        entry.content2 = in.readString();
        entry.fileSizeText = in.readString();

        entry.deferredUrl = in.readString();
        entry.imdn = in.readString();
        entry.resumeToken = in.readString();

        entry.msgId = in.readString();
        entry.timestamp = in.readLong();

        int isRead = in.readInt();
        entry.isRead = isRead == 1;
        
        entry.extraFlags = in.readInt();
        entry.errorCode = in.readInt();
        entry.rowId = in.readLong();
        int isJunk = in.readInt();
        entry.isJunk = isJunk == 1;
        // sns and readOnce close the record, matching the last two values writeToParcel writes.
        entry.sns = in.readInt();
        entry.readOnce = in.readInt() == 1;
        
        return entry;
    }

    public HistoryEntry[] newHistoryEntryArray(int size) {
        return new HistoryEntry[size];
    }
}
