/*
 * Rebuilds ThumbnailsEntry objects from a Parcel for the Parcelable mechanism; the raw Creator
 * methods delegate to typed helpers that return ThumbnailsEntry and ThumbnailsEntry[].
 */
package oblafen.history;

import android.os.Parcel;
import android.os.Parcelable;

final class ThumbnailsEntryCreator implements Parcelable.Creator {
    ThumbnailsEntryCreator() {
    }

    @Override
    public Object createFromParcel(Parcel in) {
        return this.readThumbnailsEntry(in);
    }

    /**
     * Reads the seven fields in a fixed order, so the parcel must carry them in exactly this order
     * and with these types.
     */
    public ThumbnailsEntry readThumbnailsEntry(Parcel in) {
        ThumbnailsEntry entry = new ThumbnailsEntry();
        entry.rowId = in.readLong();
        entry.ftId = in.readString();
        entry.type = in.readInt();
        entry.thumb = in.createByteArray();
        entry.contentType = in.readString();
        entry.fileName = in.readString();
        entry.thumbnailPath = in.readString();
        return entry;
    }

    @Override
    public Object[] newArray(int size) {
        return this.newThumbnailsEntryArray(size);
    }

    public ThumbnailsEntry[] newThumbnailsEntryArray(int size) {
        return new ThumbnailsEntry[size];
    }
}
