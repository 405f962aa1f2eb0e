/*
 * Holds one file transfer thumbnail and parcels its seven fields in declaration order, which
 * whatever reads them back through CREATOR must follow.
 */
package oblafen.history;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Entry class for the thumbnail of a file transfer.
 */
public class ThumbnailsEntry implements Parcelable 
{
    /**
     * -1 is the value FileTransferInfo.toThumbnailsEntry sets when given no existing entry.
     */
    public long rowId = -1;
    public String ftId;
    public int type;
    public byte[] thumb;
    public String contentType;
    public String fileName;
    public String thumbnailPath;
    
    public ThumbnailsEntry()
    {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {      
        out.writeLong(rowId);
        out.writeString(ftId);
        out.writeInt(type);
        out.writeByteArray(thumb);
        out.writeString(contentType);
        out.writeString(fileName);
        out.writeString(thumbnailPath);
    }

    public static final Parcelable.Creator CREATOR = new ThumbnailsEntryCreator();
}
