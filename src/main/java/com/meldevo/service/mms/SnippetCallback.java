package com.meldevo.service.mms;

/**
 * Receives the snippet (last message text) of a conversation thread.
 */
public interface SnippetCallback {
    void onSnippet(long threadId, String snippet);
}
