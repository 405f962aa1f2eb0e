package com.meldevo.mms;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;

import com.meldevo.service.mms.Content;
import com.meldevo.service.mms.LoadCallback;
import com.meldevo.service.mms.Message;

import java.util.HashMap;
import java.util.Map;

/**
 * Loads MMS messages from the telephony provider and keeps what it loaded by message Uri.
 */
public class MessageStore {
    private final Context context;
    private final Map<Uri, Bundle> loaded = new HashMap<Uri, Bundle>();

    MessageStore(Context context) {
        this.context = context;
    }

    /**
     * Hands the callback a Bundle with "subject" and, when withBody is set, "body" (the text part)
     * and "address". Nothing is handed on when the message does not exist.
     */
    public void loadMessage(Uri uri, boolean withBody, LoadCallback callback) {
        Bundle content;
        synchronized (loaded) {
            content = loaded.get(uri);
        }
        if (content == null || (withBody && !content.containsKey("body"))) {
            content = read(uri, withBody);
            if (content == null) {
                return;
            }
            synchronized (loaded) {
                loaded.put(uri, content);
            }
        }
        callback.onLoaded(uri, content);
    }

    public void deleteMessage(Uri uri) {
        synchronized (loaded) {
            loaded.remove(uri);
        }
    }

    private Bundle read(Uri uri, boolean withBody) {
        Cursor c = context.getContentResolver().query(uri, null, null, null, null);
        if (c == null) {
            return null;
        }
        Message message;
        Bundle b = new Bundle();
        try {
            if (!c.moveToFirst()) {
                return null;
            }
            int sub = c.getColumnIndex("sub");
            b.putString("subject", sub < 0 ? null : c.getString(sub));
            message = Message.fromCursor(context, c);
        } finally {
            c.close();
        }
        if (withBody) {
            message.loadParts();
            Content text = message.getTextContent();
            b.putString("body", text != null ? text.getText() : null);
            b.putString("address", message.getAddress());
        }
        return b;
    }

    /** Forgets every message loaded. */
    public void clear() {
        synchronized (loaded) {
            loaded.clear();
        }
    }
}
