/*
 * Scrolls the chat list to its last row, doing nothing when the list or adapter is missing or the
 * adapter is empty.
 */
package com.meldevo.beam;

import android.widget.ListView;

import com.meldevo.utils.SafeRunnable;

class ChatScrollToEndTask extends SafeRunnable {

    final ChatActivity activity;

    ChatScrollToEndTask(ChatActivity activity) {
        this.activity = activity;
    }

    @Override
    public void doRun() {
        try {
            ListView listView = activity.getChatListView();

            // An empty adapter gives -1, which this check rejects.
            if (listView != null && activity.rowAdapter != null && activity.rowAdapter.getCount() - 1 >= 0) {
                listView.setSelection(activity.rowAdapter.getCount() - 1);
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }
}
