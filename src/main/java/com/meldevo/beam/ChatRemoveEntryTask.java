/*
 * Removes an entry from the chat list and redraws it. It reads rowAdapter directly, so the row
 * adapter has to exist when this runs.
 */
package com.meldevo.beam;

import com.meldevo.utils.SafeRunnable;

import oblafen.history.HistoryEntry;

class ChatRemoveEntryTask extends SafeRunnable
{
    final HistoryEntry entry;
    final ChatActivity activity;

    ChatRemoveEntryTask(ChatActivity activity, HistoryEntry entry)
    {
        this.activity = activity;
        this.entry = entry;
    }

    @Override
    public void doRun()
    {
        activity.rowAdapter.remove(entry);
        activity.rowAdapter.setNeedsRefresh(true);
        activity.rowAdapter.notifyDataSetChanged();
    }
}
