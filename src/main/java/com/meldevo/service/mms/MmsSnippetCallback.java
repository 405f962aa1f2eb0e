package com.meldevo.service.mms;

import android.net.Uri;
import android.os.Bundle;

/**
 * Turns an MMS loaded by the message store into the snippet of its thread. A notification that is
 * not downloaded yet (type 130) gives the MMS marker the history list shows as a placeholder.
 */
class MmsSnippetCallback implements LoadCallback {
    final MessagingManager manager;
    final int type;
    final Uri uri;
    final long threadId;
    final SnippetCallback callback;

    MmsSnippetCallback(MessagingManager manager, int type, Uri uri, long threadId, SnippetCallback callback) {
        this.manager = manager;
        this.type = type;
        this.uri = uri;
        this.threadId = threadId;
        this.callback = callback;
    }

    @Override
    public void onLoaded(Object providerId, Object content) {
        callback.onSnippet(threadId, DbSnippetCallback.snippetOf(type, (Bundle) content));
    }
}
