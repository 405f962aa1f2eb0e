/*
 * Pages older one-to-one chat history into the list. It takes the timestamp of the adapter row at
 * position 1 and asks HistoryHandler for up to 100 entries for the chat's remote URI, starting
 * from that timestamp. It then removes the lastHistoryEntry row, puts the results at the top, and
 * refreshes the adapter and the scroll position.
 */
package com.meldevo.beam;

import com.meldevo.portal.controllers.OblafenController;
import com.meldevo.utils.Log;
import com.meldevo.utils.SafeRunnable;

import java.util.ArrayList;

import oblafen.history.HistoryEntry;
import oblafen.history.HistoryHandler;

class LoadMoreHistoryTask
extends SafeRunnable {
    final ChatActivity activity;

    LoadMoreHistoryTask(ChatActivity activity) {
        this.activity = activity;
    }

    @Override
    public void doRun() {
        // Position 1 is read, not 0. The adapter must hold at least two rows and that row must be
        // a HistoryEntry, or the lookup or cast throws.
        HistoryEntry item = (HistoryEntry)this.activity.rowAdapter.getItem(1);
        String localLoginId = OblafenController.getInstance().getLocalUserUri();
        ArrayList<HistoryEntry> newEntries = HistoryHandler.getChatHistoryForUser(this.activity.getContentResolver(), this.activity.chatBundle.remoteUri.getUri(), localLoginId, item.timestamp, 100);
        this.activity.rowAdapter.remove(this.activity.lastHistoryEntry);
        // Each entry is inserted at index 0, so the rows end up in the reverse of the returned
        // list's order.
        for (HistoryEntry e : newEntries) {
            this.activity.rowAdapter.insert(e, 0);
        }
        Log.log("ChatActivity: chat_row_load_more: newEntries.size() = ", newEntries.size(), ", adapter.getCount() = ", this.activity.rowAdapter.getCount());
        if (newEntries.size() >= 100) {
        }
        Log.log("ChatActivity: newEntries size: ", newEntries.size());
        this.activity.rowAdapter.setNeedsRefresh(true);
        this.activity.rowAdapter.notifyDataSetChanged();
        // Selecting position newEntries.size() scrolls to the first row after the inserted block.
        // With 40 new rows, index 40 moves to the top and the loaded rows sit above it.
        this.activity.getChatListView().setSelectionFromTop(newEntries.size(), 0);
        this.activity.rowAdapter.notifyDataSetInvalidated();
    }
}
