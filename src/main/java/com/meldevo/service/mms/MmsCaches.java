package com.meldevo.service.mms;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

/**
 * Process-wide caches of SMS/MMS data keyed by provider id (message or thread). An entry made
 * invalid is dropped and read again on next use.
 */
public class MmsCaches {
    private static final Cache messageCache = new Cache();
    private static final Cache threadCache = new Cache();
    private static final Cache conversationCache = new Cache();
    private static final Cache snippetCache = new Cache();
    private static final Cache unreadCountCache = new Cache();
    private static final ContentCache contentCache = new ContentCache();

    public static Cache getMessageCache() {
        return messageCache;
    }

    public static Cache getThreadCache() {
        return threadCache;
    }

    public static Cache getConversationCache() {
        return conversationCache;
    }

    public static Cache getSnippetCache() {
        return snippetCache;
    }

    public static Cache getUnreadCountCache() {
        return unreadCountCache;
    }

    public static ContentCache getContentCache() {
        return contentCache;
    }

    /** A synchronized id to value map. */
    public static class Cache {
        private final Map<Long, Object> values = new HashMap<Long, Object>();

        public synchronized Object get(long id) {
            return values.get(id);
        }

        public synchronized void put(long id, Object value) {
            values.put(id, value);
        }

        public synchronized void setInvalid(long id) {
            values.remove(id);
        }

        public synchronized void clear() {
            values.clear();
        }
    }

    /**
     * Loads the body and address of an SMS ("sms") or of an MMS ("mms") row as a Bundle with
     * "body" and "address", and keeps it until the data set changes.
     */
    public static class ContentCache extends Cache {
        private final Cache mmsContent = new Cache();

        public void loadContent(Context context, String transport, long rowId, LoadCallback callback) {
            Cache cache = "mms".equals(transport) ? mmsContent : this;
            Bundle content = (Bundle) cache.get(rowId);
            if (content == null) {
                content = "mms".equals(transport) ? readMms(context, rowId) : readSms(context, rowId);
                if (content == null) {
                    return;
                }
                cache.put(rowId, content);
            }
            callback.onLoaded(Long.valueOf(rowId), content);
        }

        public void onDataSetChanged() {
            clear();
        }

        @Override
        public synchronized void setInvalid(long id) {
            super.setInvalid(id);
            mmsContent.setInvalid(id);
        }

        @Override
        public synchronized void clear() {
            super.clear();
            mmsContent.clear();
        }

        private static Bundle readSms(Context context, long rowId) {
            Cursor c = context.getContentResolver().query(Uri.parse("content://sms/" + rowId),
                    new String[]{"body", "address"}, null, null, null);
            if (c == null) {
                return null;
            }
            try {
                if (!c.moveToFirst()) {
                    return null;
                }
                Bundle b = new Bundle();
                b.putString("body", c.getString(0));
                b.putString("address", c.getString(1));
                return b;
            } finally {
                c.close();
            }
        }

        private static Bundle readMms(Context context, long rowId) {
            Cursor c = context.getContentResolver().query(Uri.parse("content://mms/" + rowId),
                    null, null, null, null);
            if (c == null) {
                return null;
            }
            Message message;
            try {
                if (!c.moveToFirst()) {
                    return null;
                }
                message = Message.fromCursor(context, c);
            } finally {
                c.close();
            }
            message.loadParts();
            Bundle b = new Bundle();
            Content text = message.getTextContent();
            b.putString("body", text != null ? text.getText() : null);
            b.putString("address", message.getAddress());
            return b;
        }
    }
}
