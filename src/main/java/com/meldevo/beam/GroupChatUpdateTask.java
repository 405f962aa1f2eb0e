package com.meldevo.beam;

import com.meldevo.utils.SafeRunnable;

/**
 * Shows a group chat's changed entry (subject, members, state) on the UI thread.
 */
class GroupChatUpdateTask extends SafeRunnable {
    final ChatActivity activity;

    GroupChatUpdateTask(ChatActivity activity) {
        this.activity = activity;
    }

    @Override
    public void doRun() {
        if (!activity.isFinishing()) {
            activity.refreshGroupChatEntry();
        }
    }
}
