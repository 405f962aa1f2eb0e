package com.meldevo.service.mms;

import android.os.Bundle;
import android.text.TextUtils;

/**
 * Turns the last MMS of a thread, loaded by the message store, into the thread's snippet.
 */
class DbSnippetCallback implements LoadCallback {
    /** Shown by the history list in place of an MMS that has no text. */
    static final String MMS_MARKER = "~?534532#~MMS";

    final MessagingManager manager;
    final int type;
    final SnippetCallback callback;
    final long threadId;

    DbSnippetCallback(MessagingManager manager, int type, SnippetCallback callback, long threadId) {
        this.manager = manager;
        this.type = type;
        this.callback = callback;
        this.threadId = threadId;
    }

    @Override
    public void onLoaded(Object providerId, Object content) {
        callback.onSnippet(threadId, snippetOf(type, (Bundle) content));
    }

    /** The text of the message, else its subject, else the MMS marker. */
    static String snippetOf(int type, Bundle content) {
        if (type != Message.TYPE_NOTIFICATION_IND && content != null) {
            String text = content.getString("body");
            if (!TextUtils.isEmpty(text)) {
                return text;
            }
            String subject = content.getString("subject");
            if (!TextUtils.isEmpty(subject)) {
                return subject;
            }
        }
        return MMS_MARKER;
    }
}
