/*
 * Adds a history entry to the chat list if absent, redraws and scrolls to the last row, then
 * refreshes the group chat entry when a group chat is initialized.
 */
package com.meldevo.beam;

import com.meldevo.utils.SafeRunnable;

import oblafen.history.HistoryEntry;

class ChatHistoryAddTask extends SafeRunnable {
    final HistoryEntry entry;
    final ChatActivity activity;

    ChatHistoryAddTask(ChatActivity activity, HistoryEntry entry) {
        this.activity = activity;
        this.entry = entry;
    }

    @Override
    public void doRun() {
        // Add incoming message
        if (activity.rowAdapter != null) {
            activity.rowAdapter.addIfAbsent(entry);
            activity.rowAdapter.setNeedsRefresh(true);
            activity.rowAdapter.notifyDataSetChanged();
            activity.getChatListView().setSelection(activity.rowAdapter.getCount() - 1);
        }

        if (activity.groupChatBundle.isInitialized()) {
            activity.refreshGroupChatEntry();
        }
        // Runs even when the row adapter is null.
        activity.topBar.refreshGroupChatInfo(activity.getNameView());
    }
}
