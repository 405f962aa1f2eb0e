/*
 * Runnable wrapper that reruns GroupChatMembersActivity.refreshAll when the queued task executes.
 */
package com.meldevo.beam;

import com.meldevo.utils.SafeRunnable;

class GroupChatMembersReloadTask extends SafeRunnable {
    final GroupChatMembersActivity activity;

    GroupChatMembersReloadTask(GroupChatMembersActivity activity) {
        this.activity = activity;
    }

    public void doRun() {
        activity.refreshAll();
    }
}
