/*
 * Applies an updated history entry to the chat list by adding it when absent, forcing a refresh,
 * notifying the list and selecting the final row; skipped while the adapter has not been created.
 */
package com.meldevo.beam;

import com.meldevo.utils.SafeRunnable;

import oblafen.history.HistoryEntry;

class ChatHistoryUpdateTask extends SafeRunnable {
    final HistoryEntry entry;
    final ChatActivity activity;

    ChatHistoryUpdateTask(ChatActivity activity, HistoryEntry entry) {
        this.activity = activity;
        this.entry = entry;
    }

    @Override
    public void doRun() {
        // Add entry and set force refresh
        if (activity.rowAdapter != null) {
            activity.rowAdapter.addIfAbsent(entry);
            activity.rowAdapter.setNeedsRefresh(true);
            activity.rowAdapter.notifyDataSetChanged();
            activity.getChatListView().setSelection(activity.rowAdapter.getCount() - 1);
        }
    }
}
