package oblafen.ft2;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The Parcelable creator of FileTransferInfo: reads the fields in the order writeToParcel writes
 * them.
 */
final class FileTransferInfoCreator implements Parcelable.Creator
{
    @Override
    public Object createFromParcel(Parcel in)
    {
        FileTransferInfo info = new FileTransferInfo();
        info.deferredUrl = in.readString();
        info.IMDN = in.readString();
        info.state = in.readInt();
        info.ftId = in.readString();
        info.remoteUri = in.readString();
        info.remoteDisplayName = in.readString();

        info.filepath = in.readString();
        info.filename = in.readString();
        info.mimeType = in.readString();
        info.fileSize = in.readLong();
        info.transferredSize = in.readLong();
        info.isOutgoing = in.readInt() != 0;
        info.isImageShare = in.readInt() != 0;
        info.errorCode = in.readInt();
        info.speedKbps = in.readLong();
        info.etaSeconds = in.readLong();

        info.contributionId = in.readString();
        info.isResume = in.readInt() != 0;
        info.isGroupChat = in.readInt() != 0;

        info.thumbLength = in.readInt();
        info.thumb = in.createByteArray();
        return info;
    }

    @Override
    public Object[] newArray(int size)
    {
        return new FileTransferInfo[size];
    }
}
