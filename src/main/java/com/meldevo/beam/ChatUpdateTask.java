/*
 * Handler task that only refreshes the chat activity's group chat entry.
 */
package com.meldevo.beam;

import com.meldevo.utils.SafeRunnable;

class ChatUpdateTask extends SafeRunnable {
    final ChatActivity activity;

    ChatUpdateTask(ChatActivity activity) {
        this.activity = activity;
    }

    @Override
    public void doRun() {
        activity.refreshGroupChatEntry();
    }
}
