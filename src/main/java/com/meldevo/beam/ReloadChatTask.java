/*
 * Runs three refreshes in order: refreshGroupChatEntry first, then the group chat settings, then
 * the top bar's group chat info drawn into the activity's name view.
 */
package com.meldevo.beam;

import com.meldevo.utils.SafeRunnable;

class ReloadChatTask
extends SafeRunnable {
    final ChatActivity activity;

    ReloadChatTask(ChatActivity activity) {
        this.activity = activity;
    }

    @Override
    public void doRun() {
        this.activity.refreshGroupChatEntry();
        this.activity.refreshGroupChatSettings();
        this.activity.topBar.refreshGroupChatInfo(this.activity.getNameView());
    }
}
