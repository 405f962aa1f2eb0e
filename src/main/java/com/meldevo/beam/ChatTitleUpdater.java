/*
 * Receives the result of loading a snippet for one chat history row. When the loaded key matches
 * the row's thread id, it turns the text into rich text for the list item and stores it as the
 * conversation's snippet. It then posts a SetTitleTask so the message view's text is set on that
 * view's UI thread.
 */
package com.meldevo.beam;

import com.meldevo.service.mms.LoadCallback;

class ChatTitleUpdater implements LoadCallback {
    final ChatHistoryRowAdapter presenter;
    final com.meldevo.mms.data.Conversation threadSource;
    final HistoryRowHolder rowHolder;
    final ChatHistoryItem contactEntry;
    private final com.meldevo.mms.data.Conversation threadSourceRef;
    final HistoryRowHolder rowHolderRef;
    private final ChatHistoryItem contactEntryRef;

    ChatTitleUpdater(ChatHistoryRowAdapter presenter, com.meldevo.mms.data.Conversation threadSource,
                     HistoryRowHolder rowHolder, ChatHistoryItem contactEntry) {
        this.presenter = presenter;
        this.threadSource = threadSource;
        this.rowHolder = rowHolder;
        this.contactEntry = contactEntry;
        threadSourceRef = threadSource;
        rowHolderRef = rowHolder;
        contactEntryRef = contactEntry;
    }

    @Override
    public void onLoaded(Object key, Object value) {
        // Only apply the result if the row still shows the same thread
        if (threadSourceRef.getThreadId() == ((Long) key).longValue()) {
            final String s = (String) value;
            // The item keeps the rich-text form for rebinding, while the conversation keeps the
            // plain string.
            contactEntryRef.text = com.meldevo.portal.controllers.UIController.getRichText(rowHolderRef.messageView.getContext(), s);
            threadSourceRef.setSnippet(s);
            // post queues the text change on the view's UI thread, whatever thread delivered
            // onLoaded.
            rowHolderRef.messageView.post(new SetTitleTask(this, value));
        }
    }
}
