/*
 * Refreshes group chat settings, then updates the top bar's group chat info against the activity's
 * name view. It does not call refreshGroupChatEntry first.
 */
package com.meldevo.beam;

import com.meldevo.utils.SafeRunnable;

class RefreshChatTask extends SafeRunnable {
    final ChatActivity activity;

    RefreshChatTask(ChatActivity activity) {
        this.activity = activity;
    }

    @Override
    public void doRun() {
        this.activity.refreshGroupChatSettings();
        this.activity.topBar.refreshGroupChatInfo(this.activity.getNameView());
    }
}
