/*
 * Handler task that adds an entry to the chat adapter if it is not already there, marks the
 * adapter for refresh, redraws the list and scrolls to the last row. Does nothing when no adapter
 * exists yet.
 */
package com.meldevo.beam;

import com.meldevo.utils.SafeRunnable;

import oblafen.history.HistoryEntry;

class ChatHistoryAppendTask extends SafeRunnable
{
    final HistoryEntry entry;
    final ChatActivity activity;

    ChatHistoryAppendTask(ChatActivity activity, HistoryEntry entry)
    {
        this.activity = activity;
        this.entry = entry;
    }

    @Override
    public void doRun()
    {
        // Add incoming message
        if (activity.rowAdapter != null) {
            activity.rowAdapter.addIfAbsent(entry);
            activity.rowAdapter.setNeedsRefresh(true);
            activity.rowAdapter.notifyDataSetChanged();
            activity.getChatListView().setSelection(activity.rowAdapter.getCount() - 1);
        }
    }
}
