package com.meldevo.service.mms;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.Date;

/**
 * One MMS row of the telephony provider (content://mms) with its parts, loaded on demand from
 * content://mms/&lt;id&gt;/part and its sender from content://mms/&lt;id&gt;/addr.
 */
public class Message implements Parcelable {
    /** m_type of a notification whose content is not downloaded yet. */
    public static final int TYPE_NOTIFICATION_IND = 130;
    /** m_type of a received message whose content is here. */
    public static final int TYPE_RETRIEVE_CONF = 132;

    private long id;
    private long threadId;
    private long date;
    private boolean read;
    private int messageBox;
    private int messageType;
    private int status;
    private String url;
    private String contentType;
    private String address;
    private transient Context context;
    private transient Content mediaContent;
    private transient Content textContent;
    private transient boolean partsLoaded;

    public Message() {
    }

    /** Reads the current row of a cursor over content://mms (all columns). */
    public static Message fromCursor(Context context, Cursor c) {
        Message m = new Message();
        m.context = context;
        m.id = getLong(c, "_id");
        m.threadId = getLong(c, "thread_id");
        m.date = getLong(c, "date");
        m.read = getLong(c, "read") == 1;
        m.messageBox = (int) getLong(c, "msg_box");
        m.messageType = (int) getLong(c, "m_type");
        m.status = (int) getLong(c, "st");
        m.url = getString(c, "ct_l");
        m.contentType = getString(c, "ct_t");
        return m;
    }

    private static long getLong(Cursor c, String column) {
        int index = c.getColumnIndex(column);
        return index < 0 || c.isNull(index) ? 0 : c.getLong(index);
    }

    private static String getString(Cursor c, String column) {
        int index = c.getColumnIndex(column);
        return index < 0 ? null : c.getString(index);
    }

    /** Loads the parts once: the first text part and the first media part. */
    public void loadParts() {
        if (partsLoaded || context == null) {
            return;
        }
        partsLoaded = true;
        ContentResolver cr = context.getContentResolver();
        Cursor c = cr.query(Uri.parse("content://mms/" + id + "/part"), null, null, null, null);
        if (c != null) {
            try {
                while (c.moveToNext()) {
                    long partId = getLong(c, "_id");
                    String type = getString(c, "ct");
                    if (type == null || "application/smil".equals(type)) {
                        continue;
                    }
                    Uri partUri = Uri.parse("content://mms/part/" + partId);
                    if (type.startsWith("text/plain")) {
                        if (textContent == null) {
                            textContent = new Content(type, partUri, getString(c, "text"));
                        }
                    } else if (mediaContent == null) {
                        mediaContent = new Content(type, partUri, null);
                    }
                }
            } finally {
                c.close();
            }
        }
        Cursor a = cr.query(Uri.parse("content://mms/" + id + "/addr"), new String[]{"address"},
                "type = ?", new String[]{String.valueOf(isOutgoing() ? 151 : 137)}, null);
        if (a != null) {
            try {
                if (a.moveToFirst()) {
                    address = a.getString(0);
                }
            } finally {
                a.close();
            }
        }
    }

    public void loadContent() {
        loadParts();
    }

    public boolean hasPresentableContent() {
        return mediaContent != null || textContent != null;
    }

    public Content getMediaContent() {
        return mediaContent;
    }

    public Content getTextContent() {
        return textContent;
    }

    public boolean isDownloaded() {
        return messageType != TYPE_NOTIFICATION_IND;
    }

    /** Writes the status to the provider row (column st) and keeps it here. */
    public void setStatus(int status) {
        this.status = status;
        if (context != null) {
            ContentValues values = new ContentValues();
            values.put("st", status);
            context.getContentResolver().update(Uri.parse("content://mms/" + id), values, null, null);
        }
    }

    public int getStatus() {
        return status;
    }

    public int getExtraFlags() {
        return status;
    }

    public long getId() {
        return id;
    }

    /** The context the message was read with; null for one made from a parcel. */
    Context getContext() {
        return context;
    }

    public long getThreadId() {
        return threadId;
    }

    public int getMessageType() {
        return messageType;
    }

    /** Message box 1 is the inbox; every other box holds messages sent from here. */
    public boolean isOutgoing() {
        return messageBox != 1;
    }

    public boolean isRead() {
        return read;
    }

    /** The provider stores seconds. */
    public Date getDate() {
        return new Date(date * 1000L);
    }

    public String getUrl() {
        return url;
    }

    public String getAddress() {
        return address;
    }

    public String getContentType() {
        return mediaContent != null ? mediaContent.getContentType() : contentType;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(id);
        dest.writeLong(threadId);
        dest.writeLong(date);
        dest.writeInt(read ? 1 : 0);
        dest.writeInt(messageBox);
        dest.writeInt(messageType);
        dest.writeInt(status);
        dest.writeString(url);
        dest.writeString(contentType);
        dest.writeString(address);
    }

    public static final Parcelable.Creator<Message> CREATOR = new Parcelable.Creator<Message>() {
        @Override
        public Message createFromParcel(Parcel in) {
            Message m = new Message();
            m.id = in.readLong();
            m.threadId = in.readLong();
            m.date = in.readLong();
            m.read = in.readInt() == 1;
            m.messageBox = in.readInt();
            m.messageType = in.readInt();
            m.status = in.readInt();
            m.url = in.readString();
            m.contentType = in.readString();
            m.address = in.readString();
            return m;
        }

        @Override
        public Message[] newArray(int size) {
            return new Message[size];
        }
    };

    @Override
    public String toString() {
        return "Message[id=" + id + ", thread=" + threadId + ", type=" + messageType + ", status=" + status + "]";
    }
}
