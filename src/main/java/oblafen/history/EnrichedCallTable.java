package oblafen.history;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.provider.BaseColumns;
import android.text.TextUtils;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * The enriched call tables of the history provider: the call info (subject, location, priority of
 * a call, one row per call composer session) and, in EnrichedCallMedia, its media.
 */
public final class EnrichedCallTable
{
    /** Path of the newest image of a call info row, by call info id. */
    public static final Map<Long, String> imagePathCache = Collections.synchronizedMap(new HashMap<Long, String>());

    private EnrichedCallTable()
    {
    }

    /**
     * The enriched call info table: _id, number, subject, location ("latitude,longitude"),
     * priority, status, timestamp, session_id, rich_call_started.
     */
    public static final class EnrichedCallInfo implements BaseColumns
    {
        public static final Uri ENRICHED_CALL_INFO_URI = Uri.parse("content://com.meldevo.beam2.history.content/enriched_call_info");
        /** Append a phone number to find the rows of that number. */
        public static final Uri PHONE_INFO_URI = Uri.withAppendedPath(ENRICHED_CALL_INFO_URI, "phone");

        private static final String[] PROJECTION = new String[] {
            _ID, "number", "subject", "location", "priority", "status", "timestamp", "session_id", "rich_call_started"
        };

        private EnrichedCallInfo()
        {
        }

        /**
         * Id of the newest call info row of this phone number, or -1.
         */
        public static long getCallInfoId(ContentResolver resolver, String phoneNumber)
        {
            long id = -1;
            if (TextUtils.isEmpty(phoneNumber))
            {
                return id;
            }
            Cursor c = resolver.query(Uri.withAppendedPath(PHONE_INFO_URI, phoneNumber), new String[] { _ID }, null, null, _ID + " DESC");
            if (c != null)
            {
                try
                {
                    if (c.moveToFirst())
                    {
                        id = c.getLong(0);
                    }
                }
                finally
                {
                    c.close();
                }
            }
            return id;
        }

        /**
         * Id of the newest call info row of the number that is the username part of a uri, or -1.
         */
        public static long getIdByUsername(ContentResolver resolver, String username)
        {
            return getCallInfoId(resolver, username);
        }

        /**
         * Ties the newest call info of this phone number to the session of its call, so the call
         * screens find it by session id, unless that info is already tied to an earlier call.
         * Returns the number of rows changed: 0 when the number has no call info not yet tied.
         */
        public static int updateSessionId(ContentResolver resolver, String phoneNumber, String sessionId)
        {
            long id = getCallInfoId(resolver, phoneNumber);
            if (id == -1)
            {
                return 0;
            }
            ContentValues values = new ContentValues();
            values.put("session_id", sessionId);
            return resolver.update(ENRICHED_CALL_INFO_URI, values, _ID + "=? AND session_id IS NULL", new String[] { Long.toString(id) });
        }

        /**
         * Ties the call info of the session oldSessionId, if any, to newSessionId (a logged call's
         * call log row). Returns the number of rows changed.
         */
        public static int moveSessionId(ContentResolver resolver, String oldSessionId, String newSessionId)
        {
            if (TextUtils.isEmpty(oldSessionId))
            {
                return 0;
            }
            ContentValues values = new ContentValues();
            values.put("session_id", newSessionId);
            return resolver.update(ENRICHED_CALL_INFO_URI, values, "session_id=?", new String[] { oldSessionId });
        }

        public static EnrichedCallObject getById(Context context, long id)
        {
            return query(context.getContentResolver(), ENRICHED_CALL_INFO_URI, _ID + "=?", new String[] { Long.toString(id) });
        }

        public static EnrichedCallObject loadCallObject(Context context, long id)
        {
            return getById(context, id);
        }

        public static EnrichedCallObject getBySessionId(Context context, String sessionId)
        {
            if (TextUtils.isEmpty(sessionId))
            {
                return null;
            }
            return query(context.getContentResolver(), ENRICHED_CALL_INFO_URI, "session_id=?", new String[] { sessionId });
        }

        /**
         * The newest info whose session id is key, else the newest of the phone number key not yet
         * tied to a call, else the info of the logged call whose session id is key (tied to its
         * call log row, the msgId of the call's entry); null when there is none.
         */
        public static EnrichedCallObject getEnrichedCallObject(Context context, String key)
        {
            if (TextUtils.isEmpty(key))
            {
                return null;
            }
            EnrichedCallObject object = getBySessionId(context, key);
            if (object == null)
            {
                object = query(context.getContentResolver(), Uri.withAppendedPath(PHONE_INFO_URI, key), "session_id IS NULL", null);
            }
            if (object == null)
            {
                HistoryEntry call = HistoryHandler.findCallHistoryEntry(context.getContentResolver(), null, key);
                object = call == null ? null : getBySessionId(context, call.msgId);
            }
            return object;
        }

        /**
         * Every call info, by phone number and by session id; a newer row replaces an older one.
         */
        public static Map<String, EnrichedCallObject> getEnrichedCallObjectMap(Context context)
        {
            Map<String, EnrichedCallObject> map = new HashMap<String, EnrichedCallObject>();
            ContentResolver resolver = context.getContentResolver();
            Cursor c = resolver.query(ENRICHED_CALL_INFO_URI, PROJECTION, null, null, _ID + " ASC");
            if (c != null)
            {
                try
                {
                    while (c.moveToNext())
                    {
                        EnrichedCallObject object = read(resolver, c);
                        if (!TextUtils.isEmpty(object.number))
                        {
                            map.put(object.number, object);
                        }
                        if (!TextUtils.isEmpty(object.callId))
                        {
                            map.put(object.callId, object);
                        }
                    }
                }
                finally
                {
                    c.close();
                }
            }
            return map;
        }

        private static EnrichedCallObject query(ContentResolver resolver, Uri uri, String selection, String[] selectionArgs)
        {
            EnrichedCallObject object = null;
            Cursor c = resolver.query(uri, PROJECTION, selection, selectionArgs, _ID + " DESC");
            if (c != null)
            {
                try
                {
                    if (c.moveToFirst())
                    {
                        object = read(resolver, c);
                    }
                }
                finally
                {
                    c.close();
                }
            }
            return object;
        }

        private static EnrichedCallObject read(ContentResolver resolver, Cursor c)
        {
            EnrichedCallObject object = new EnrichedCallObject();
            object.id = c.getLong(0);
            object.number = c.getString(1);
            object.subject = c.getString(2);
            object.location = c.getString(3);
            object.priority = c.getInt(4);
            object.importance = Integer.valueOf(object.priority);
            object.status = c.getInt(5);
            object.timestamp = c.getLong(6);
            object.callId = c.getString(7);
            object.richCallStarted = c.getString(8);
            object.image = EnrichedCallMedia.getEnrichedImagePath(resolver, object.id);
            object.photo = object.image;
            object.filePath = object.image;
            return object;
        }

        /**
         * What a call carried: subject, location, priority and image.
         */
        public static final class EnrichedCallObject implements Parcelable
        {
            public long id = -1;
            public String number;
            /** The session id of the call. */
            public String callId;
            /**
             * The first line of the call's recent-calls row, above the subject. No column of the
             * table, nor the call info sent or received, holds a title, so it stays null.
             */
            public String title;
            public String subject;
            /** "latitude,longitude". */
            public String location;
            public String locationName;
            public String address;
            public int priority;
            public Integer importance;
            public int status = -1;
            public long timestamp;
            public String richCallStarted;
            public String image;
            public String photo;
            public String filePath;

            public static final Parcelable.Creator<EnrichedCallObject> CREATOR = new Parcelable.Creator<EnrichedCallObject>()
            {
                @Override
                public EnrichedCallObject createFromParcel(Parcel in)
                {
                    EnrichedCallObject object = new EnrichedCallObject();
                    object.id = in.readLong();
                    object.number = in.readString();
                    object.callId = in.readString();
                    object.subject = in.readString();
                    object.location = in.readString();
                    object.locationName = in.readString();
                    object.address = in.readString();
                    object.priority = in.readInt();
                    object.importance = Integer.valueOf(object.priority);
                    object.status = in.readInt();
                    object.timestamp = in.readLong();
                    object.richCallStarted = in.readString();
                    object.image = in.readString();
                    object.photo = in.readString();
                    object.filePath = in.readString();
                    return object;
                }

                @Override
                public EnrichedCallObject[] newArray(int size)
                {
                    return new EnrichedCallObject[size];
                }
            };

            /**
             * Invalid when the call carried nothing to show: no subject, location or image and
             * the normal priority.
             */
            public boolean isInvalid()
            {
                return TextUtils.isEmpty(subject) && TextUtils.isEmpty(location) && TextUtils.isEmpty(image) && priority == 0;
            }

            @Override
            public int describeContents()
            {
                return 0;
            }

            @Override
            public void writeToParcel(Parcel dest, int flags)
            {
                dest.writeLong(id);
                dest.writeString(number);
                dest.writeString(callId);
                dest.writeString(subject);
                dest.writeString(location);
                dest.writeString(locationName);
                dest.writeString(address);
                dest.writeInt(priority);
                dest.writeInt(status);
                dest.writeLong(timestamp);
                dest.writeString(richCallStarted);
                dest.writeString(image);
                dest.writeString(photo);
                dest.writeString(filePath);
            }

            @Override
            public String toString()
            {
                return "EnrichedCallObject[id=" + id + ", number=" + number + ", callId=" + callId + ", subject=" + subject
                    + ", location=" + location + ", priority=" + priority + ", image=" + image + "]";
            }
        }
    }
}
