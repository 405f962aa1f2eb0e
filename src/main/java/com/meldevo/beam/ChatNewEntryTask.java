/*
 * Adds a new history entry to the chat list, refreshes it and scrolls to the bottom row.
 */
package com.meldevo.beam;

import com.meldevo.utils.Log;
import com.meldevo.utils.SafeRunnable;

import oblafen.history.HistoryEntry;

class ChatNewEntryTask extends SafeRunnable {
    final ChatActivity activity;
    final HistoryEntry entry;

    ChatNewEntryTask(ChatActivity activity, HistoryEntry entry) {
        this.activity = activity;
        this.entry = entry;
    }

    @Override
    public void doRun() {
        // Before history has loaded, the entry is dropped and forceReload is set instead, unlike
        // the other entry tasks, which skip silently.
        if (activity.rowAdapter == null) {
            Log.logDebug("ChatActivity: onNewChatHistoryEntry: adapter is null, race condition. Set flag to force reload");
            activity.forceReload = true;
            return;
        }
        // Add entry and set force refresh
        activity.rowAdapter.addIfAbsent(entry);
        activity.rowAdapter.setNeedsRefresh(true);
        activity.rowAdapter.notifyDataSetChanged();
        activity.getChatListView().setSelection(activity.rowAdapter.getCount() - 1);
    }
}
