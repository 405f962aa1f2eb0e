/*
 * Installs a freshly loaded chat history: builds a new row adapter over the history list, attaches
 * it to the chat list, restores the saved scroll position, then runs the send mode, undelivered
 * message and SMS draft checks before a final refresh. Entry tasks that skip or defer work while
 * rowAdapter is null depend on this assignment.
 */
package com.meldevo.beam;

import com.meldevo.beam.views.ChatRowAdapter;
import com.meldevo.utils.Log;
import com.meldevo.utils.SafeRunnable;

import java.util.ArrayList;
import java.util.List;

class ChatLoadHistoryTask extends SafeRunnable {

    final ArrayList rows;
    final List history;
    final ChatActivity activity;

    ChatLoadHistoryTask(ChatActivity activity, List history, ArrayList rows) {
        this.activity = activity;
        this.history = history;
        this.rows = rows;
    }

    @Override
    public void doRun() {
        // The same list is also passed to each follow-up check below.
        activity.undeliveredEntries = history;
        // Large histories get no special handling
        if (history.size() >= 100 && !activity.groupChatBundle.ready) {
        }
        // Set new history adapter to the list
        activity.rowAdapter = new ChatRowAdapter(activity, R.layout.chat_row_holder, history, activity.groupChatBundle, rows);
        activity.rowAdapter.setContactCache(activity.contactCache);
        activity.rowAdapter.setPendingEntry(activity.lastHistoryEntry, activity);
        activity.getChatListView().setAdapter(activity.rowAdapter);

        Log.logDebug("ChatActivity: onLoadHistoryReady: adapterIndex=", activity.savedScrollPosition);
        // Restore position
        if (activity.savedScrollPosition != -1) {
            activity.getChatListView().setSelectionFromTop(activity.savedScrollPosition, activity.savedScrollOffset);
        }

        activity.updateSendModeFromList(history);

        activity.handleUndeliveredMessages(history);

        activity.checkSmsDrafts(history);

        activity.refreshAdapter(true);

        Log.logDebug("ChatActivity: onLoadHistoryReady: done");
    }
}
