/*
 * Refreshes the group chat settings, then the top bar's group info from the name view, in that
 * order.
 */
package com.meldevo.beam;

import com.meldevo.utils.SafeRunnable;

class ChatSessionRefreshTask extends SafeRunnable {
    final ChatActivity activity;

    ChatSessionRefreshTask(ChatActivity activity) {
        this.activity = activity;
    }

    @Override
    public void doRun() {
        activity.refreshGroupChatSettings();
        activity.topBar.refreshGroupChatInfo(activity.getNameView());
    }
}
