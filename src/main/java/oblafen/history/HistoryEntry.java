package oblafen.history;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * History entry class for the chat conversations and call logs.
 * The class contains the information needed to log an event in
 * the call/chat history.
 */
public class HistoryEntry implements Parcelable {
    /**
     * TYPE_ constants take 0..13 in declaration order during class initialisation, e.g. TYPE_CALL
     * 0, TYPE_FILE_TRANSFER 8, TYPE_EMERGENCY 13. Inserting or reordering a line renumbers every
     * later type, including values already stored or parceled.
     */
    public static int typeCounter = 0;

    public static final int TYPE_CALL = typeCounter++;
    public static final int TYPE_SMS = typeCounter++;
    public static final int TYPE_MMS = typeCounter++;
    public static final int TYPE_GROUP = typeCounter++;
    public static final int TYPE_FILE = typeCounter++;
    public static final int TYPE_LOCATION = typeCounter++;

    public static final int TYPE_IMAGE = typeCounter++;
    public static final int TYPE_VIDEO = typeCounter++;
    public static final int TYPE_FILE_TRANSFER = typeCounter++;
    public static final int TYPE_AUDIO = typeCounter++;
    public static final int TYPE_CONTACT = typeCounter++;

    public static final int TYPE_STATUS = typeCounter++;
    public static final int TYPE_NOTIFICATION = typeCounter++;
    public static final int TYPE_EMERGENCY = typeCounter++;

    // chat, message and call entries, numbered on from TYPE_EMERGENCY; a one-to-one chat or SMS
    // entry is the type the messaging service writes (TYPE_CALL), a group chat entry the group
    // chat service's (TYPE_AUDIO)
    public static final int TYPE_CHAT = TYPE_CALL;
    public static final int TYPE_IM = TYPE_CALL;
    public static final int TYPE_MESSAGE = typeCounter++;
    public static final int TYPE_MEDIA = typeCounter++;
    public static final int TYPE_NATIVE = typeCounter++;
    public static final int TYPE_VOICE_CARD = typeCounter++;
    public static final int TYPE_LOCATION_PULL = typeCounter++;
    public static final int TYPE_AUDIO_VIDEO = typeCounter++;
    public static final int TYPE_GROUP_CHAT = TYPE_AUDIO;
    public static final int TYPE_GROUP_IM = TYPE_AUDIO;
    public static final int TYPE_GROUP_MESSAGE = typeCounter++;
    public static final int TYPE_GROUP_FILE = typeCounter++;

    public String remoteUri;
    public String remoteDisplayName;
    public int type;
    public boolean isOutgoing = true;
    public String content;
    public String content2;
    public String fileSizeText;

    public String deferredUrl;
    public String imdn;
    public String resumeToken;

    public String msgId;

    // time of the event
    public long timestamp;

    /**
     * New entries default to read and outgoing. errorCode and rowId default to -1, and rowId -1
     * means not yet stored.
     */
    public boolean isRead = true;
    public int errorCode = -1;

    public int extraFlags = 0;
    public long rowId = -1;
    public boolean isJunk;

    /** The social network or service the entry came through (the sns column). */
    public int sns;
    /** An incoming message to be shown once; stored with the 0x400 bit of extra. */
    public boolean readOnce;
    /** No notification is to be shown for this entry. Not parceled. */
    public boolean suppressNotification;
    /**
     * Kind of media of an MMS entry ("image", "video", "audio" or "text/x-vcard"); set where the
     * entry is built and not carried through a Parcel.
     */
    public String mimeType;
    /** The remote session URI a group status entry came from. Not stored, not parceled. */
    public String sessionUri;
    /** Where a large-mode chat message is in its transfer. Not stored, not parceled. */
    public String transferState;
    /** An entry left out of the previews. Not stored, not parceled. */
    public boolean hidden;
    /** Network time of a call entry, decimal milliseconds; null when the network gave none. Not parceled. */
    public String networkTimestamp;
    /** SMS thread of an incoming SMS entry. Not stored, not parceled. */
    public long threadId;

    /**
     * Not parceled, so it is lost across a Parcel round trip.
     */
    public Object payload;

    /**
     * Empty constructor
     */
    public HistoryEntry() {

    }

    /**
     * Constructor of the class.
     *
     * @param remoteUri Remote user uri to involved in the event.
     */
    public HistoryEntry(String remoteUri, int type) {
        this.timestamp = System.currentTimeMillis();
        this.content = remoteUri;
        this.type = type;
    }

    /**
     * extraFlags is a bit set. hasExtraFlags is true if any requested bit is set: extraFlags 5
     * with flags 6 gives true.
     */
    public void addExtraFlags(int flags) {
        extraFlags |= flags;
    }

    public boolean hasExtraFlags(int flags) {
        return (extraFlags & flags) != 0;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(remoteUri);
        out.writeString(remoteDisplayName);
        out.writeInt(type);
        out.writeInt(isOutgoing ? 1 : 0);
        out.writeString(content);
        out.writeString(content2);
        out.writeString(fileSizeText);

        out.writeString(deferredUrl);
        out.writeString(imdn);
        out.writeString(resumeToken);

        out.writeString(msgId);

        out.writeLong(timestamp);

        out.writeInt(isRead ? 1 : 0);
        out.writeInt(extraFlags);
        out.writeInt(errorCode);
        out.writeLong(rowId);
        out.writeInt(isJunk ? 1 : 0);
        out.writeInt(sns);
        out.writeInt(readOnce ? 1 : 0);
    }

    public static final Parcelable.Creator CREATOR = new HistoryEntryCreator();

    /**
     * resumeToken has the form "resumable" followed by a decimal byte offset.
     */
    public boolean isResumable() {
        return type == TYPE_FILE_TRANSFER && resumeToken != null && resumeToken.startsWith("resumable");
    }

    /**
     * "resumable1024" gives 1024. Plain "resumable", a null token, a non-number, a value beyond
     * int range, or a non-transfer type gives 0.
     */
    public int getResumeOffset() {
        int result = 0;

        if (type == TYPE_FILE_TRANSFER) {
            try {
                final String offsetString = "resumable";
                if (resumeToken != null && resumeToken.startsWith(offsetString)) {
                    String offsetVal = resumeToken.substring(offsetString.length());
                    if (offsetVal != null && offsetVal.length() > 0) {
                        result = Integer.parseInt(offsetVal);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return result;
    }

    public String toLogString() {
        return toString();
    }

    /**
     * @see java.lang.Object#toString()
     */
    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append("[ HistoryEntry: ");
        builder.append("rowId = ").append(rowId).append(" ");
        builder.append("msgId = ").append(msgId).append(", ");
        builder.append("isOutgoing = ").append(isOutgoing).append(", ");
        builder.append("extra = ").append(extraFlags).append(", ");
        builder.append("timestamp = ").append(timestamp).append(", ");
        builder.append("remoteUri = ").append(remoteUri).append(", ");
        builder.append("content = ").append(content).append(", ");
        builder.append("content2 = ").append(content2).append(", ");
        // content3..content6 label fileSizeText, deferredUrl, imdn and resumeToken in log output.
        builder.append("content3 = ").append(fileSizeText).append(", ");
        builder.append("content4 = ").append(deferredUrl).append(", ");
        builder.append("content5 = ").append(imdn).append(", ");
        builder.append("content6 = ").append(resumeToken).append("]");

        return builder.toString();
    }
}
