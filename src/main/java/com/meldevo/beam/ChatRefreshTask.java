/*
 * Handler task whose only work is refreshing the chat activity's unread badge.
 */
package com.meldevo.beam;

import com.meldevo.utils.SafeRunnable;

class ChatRefreshTask extends SafeRunnable {
    final ChatActivity activity;

    ChatRefreshTask(ChatActivity activity) {
        this.activity = activity;
    }

    @Override
    public void doRun() {
        activity.refreshUnreadBadge();
    }
}
