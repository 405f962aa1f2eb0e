/*
 * Carries the state and details of one file transfer so it can cross processes as a Parcel, be
 * serialized, and be stored as history and thumbnail rows. Callers set fields directly or through
 * the constructors, and state holds one of the STATE_ constants. isFinished and getProgress read
 * state, fileSize and transferredSize. toHistoryEntry and fromHistoryEntry map fields onto
 * HistoryEntry columns: filepath to content, state to extraFlags, ftId to msgId and fileSize to
 * fileSizeText. toThumbnailsEntry packs the thumbnail bytes under the same ftId.
 */
package oblafen.ft2;

import android.os.Parcel;
import android.os.Parcelable;

import com.meldevo.utils.Log;

import java.io.Serializable;

import oblafen.Uri;
import oblafen.history.HistoryEntry;
import oblafen.history.ThumbnailsEntry;

public class FileTransferInfo implements Parcelable, Serializable
{
    /**
     * Transfer states. isFinished counts only SUCCESSFUL, FAILED and FORBIDDEN as ended, so
     * SUCCESSFUL_NOT_RECEIVE and DEFERRED still report unfinished.
     */
    public static final int STATE_QUEUED = 1;
    public static final int STATE_PENDING = 2;
    public static final int STATE_ACTIVE = 3;
    public static final int STATE_SUCCESSFUL = 4;
    public static final int STATE_FAILED = 5;
    public static final int STATE_FORBIDDEN = 6;
    public static final int STATE_ACCEPTING = 7;
    public static final int STATE_DEFERRED = 8;
    public static final int STATE_SUCCESSFUL_NOT_RECEIVE = 9;

    public static final int PREVIEW_THUM_SIZE = 32;

    public String deferredUrl;
    public String IMDN;
    public int state;
    public String ftId;

    public String remoteUri;
    public String remoteDisplayName;

    public String filepath;
    public String filename;
    public String mimeType;
    public long fileSize;
    public long transferredSize;
    public boolean isOutgoing;
    public int errorCode;
    public boolean isImageShare;
    public byte[] thumb;
    public long speedKbps;
    public long etaSeconds;

    public String contributionId;

    public boolean isResume;
    public boolean isGroupChat;

    private static final long serialVersionUID = -8186726607015800729L;

    /**
     * Length written to the Parcel ahead of thumb. Only the full constructor sets it, so assigning
     * thumb directly leaves it at 0.
     */
    int thumbLength = 0;

    public FileTransferInfo() {

    }

    /**
     * Keeps a reference to the given thumb array and records its length, or 0 when thumb is null.
     */
    public FileTransferInfo(boolean isImageShare, int state, String ftId, String remoteUri,
                            String remoteDisplayName, String filepath, String filename,
                            long fileSize, long transferredSize, boolean isOutgoing, int errorCode,
                            byte[] thumb, String mimeType) {

        Log.logDebug("FileTransferInfo: FileTransferInfo: transferred: ", transferredSize,
                     " size: ", fileSize, " thumb size : ",
                     (thumb == null ? "null" : thumb.length));

        this.state = state;
        this.ftId = ftId;

        this.remoteUri = remoteUri;
        this.remoteDisplayName = remoteDisplayName;
        this.filepath = filepath;
        this.filename = filename;
        this.mimeType = mimeType;
        this.fileSize = fileSize;
        this.transferredSize = transferredSize;
        this.isOutgoing = isOutgoing;
        this.errorCode = errorCode;
        this.isImageShare = isImageShare;
        this.thumb = thumb;

        if(thumb != null) {
            thumbLength = thumb.length;
        } else {
            thumbLength = 0;
        }
    }

    /**
     * The transfer starts in STATE_ACTIVE, with sizes, flags and errorCode at their defaults.
     */
    public FileTransferInfo(String remoteUri, String filepath, String ftId) {
        this.remoteUri = remoteUri;
        this.filepath = filepath;
        this.ftId = ftId;

        this.state = STATE_ACTIVE;
    }

    public boolean isImageShare() {
        return isImageShare;
    }

    public String getFilename() {
        return filename;
    }

    public long getFileSize() {
        return fileSize;
    }

    public Uri getRemoteUri() {
        return remoteUri == null ? null : new Uri(remoteUri, remoteDisplayName);
    }

    public boolean isFinished() {
        return state == STATE_SUCCESSFUL || state == STATE_FAILED || state == STATE_FORBIDDEN;
    }

    /**
     * The percentage is computed in long arithmetic before widening, so the fraction is cut off:
     * 512 of 1000 bytes gives 51200 / 1000 = 51, returned as 51.0. A zero fileSize returns 0
     * instead of dividing by zero.
     */
    public double getProgress() {
        return fileSize == 0 ? 0 : (100 * transferredSize) / fileSize;
    }

    //--------------PARCEL-----------------------------
    @Override
    public int describeContents() {
        return 0;
    }

    public String getFilepath() {
        return filepath;
    }

    /**
     * Writes fields in a fixed order, with booleans as 1 or 0. Whatever reads them back through
     * CREATOR must read exactly this order, so a new field belongs in both places.
     */
    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(deferredUrl);
        out.writeString(IMDN);
        out.writeInt(state);
        out.writeString(ftId);
        out.writeString(remoteUri);
        out.writeString(remoteDisplayName);

        out.writeString(filepath);
        out.writeString(filename);
        out.writeString(mimeType);
        out.writeLong(fileSize);
        out.writeLong(transferredSize);
        out.writeInt(isOutgoing? 1:0);
        out.writeInt(isImageShare? 1:0);
        out.writeInt(errorCode);
        out.writeLong(speedKbps);
        out.writeLong(etaSeconds);

        out.writeString(contributionId);
        out.writeInt(isResume ? 1 : 0);
        out.writeInt(isGroupChat ? 1 : 0);

        out.writeInt(thumbLength);
        out.writeByteArray(thumb);
    }

    public static final Parcelable.Creator CREATOR = new FileTransferInfoCreator();

    /**
     * Always returns a fresh HistoryEntry. With no existing entry the row id is -1, and isRead
     * follows isOutgoing, so an outgoing transfer starts read and an incoming one unread. With an
     * existing entry its rowId, read flag, content2 and resumeToken are carried over.
     */
    public HistoryEntry toHistoryEntry(HistoryEntry entry) {
        HistoryEntry histEntry = new HistoryEntry();

        if (entry == null) {
            histEntry.isRead = isOutgoing;
            histEntry.rowId = -1;
            histEntry.content2 = null;
        } else {
            histEntry.rowId = entry.rowId;
            histEntry.isRead = entry.isRead;
            histEntry.content2 = entry.content2;
            histEntry.resumeToken = entry.resumeToken;
        }

        histEntry.type = HistoryEntry.TYPE_FILE_TRANSFER;
        histEntry.isOutgoing = isOutgoing;

        histEntry.remoteUri = remoteUri;
        histEntry.remoteDisplayName = remoteDisplayName;
        histEntry.content = filepath;
        histEntry.extraFlags = state;
        histEntry.msgId = ftId;
        histEntry.errorCode = errorCode;
        histEntry.fileSizeText = String.valueOf(fileSize);
        histEntry.deferredUrl = deferredUrl;
        histEntry.imdn = IMDN;

        // The timestamp is set to now on every conversion, including the update of an existing
        // row.
        histEntry.timestamp = System.currentTimeMillis();
        // Only an incoming transfer in STATE_FORBIDDEN is marked junk; an outgoing forbidden one
        // is not.
        histEntry.isJunk = !isOutgoing && state == STATE_FORBIDDEN;
        if (histEntry.isJunk) {
            Log.logDebug("FileTransferInfo: ", "toHistoryEntry: errorCode: for junk message: ", errorCode);
        }

        return histEntry;
    }

    /**
     * Returns null for a null entry. fileSizeText must hold a decimal number, as toHistoryEntry
     * writes it, or parseLong throws. filename, mimeType, thumb and transferredSize are not
     * restored and stay at their defaults.
     */
    public static FileTransferInfo fromHistoryEntry(HistoryEntry entry) {
        FileTransferInfo info = new FileTransferInfo();
        if (entry == null) {
            info = null;
        } else {
            info.isOutgoing = entry.isOutgoing;
            info.remoteUri = entry.remoteUri;
            info.remoteDisplayName = entry.remoteDisplayName;
            info.filepath = entry.content;
            info.state = entry.extraFlags;
            info.ftId = entry.msgId;
            info.errorCode = entry.errorCode;
            info.fileSize = Long.parseLong(entry.fileSizeText);
            info.deferredUrl = entry.deferredUrl;
            info.IMDN = entry.imdn;
        }
        return info;
    }

    /**
     * The new entry shares the thumb array, uses type 0, and keeps the row id of the given entry,
     * or -1 when none is given.
     */
    public ThumbnailsEntry toThumbnailsEntry(ThumbnailsEntry entry) {
        ThumbnailsEntry thumbEntry = new ThumbnailsEntry();

        if (entry == null) {
            thumbEntry.rowId = -1;
        } else {
            thumbEntry.rowId = entry.rowId;
        }

        thumbEntry.ftId = ftId;
        thumbEntry.type = 0;
        thumbEntry.thumb = thumb;

        return thumbEntry;
    }
}
