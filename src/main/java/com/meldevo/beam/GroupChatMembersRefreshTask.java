/*
 * Posted task that asks TimeFormatter to redraw the back-to-call bar, passing
 * GroupChatMembersActivity as both arguments.
 */
package com.meldevo.beam;

import com.meldevo.utils.SafeRunnable;

class GroupChatMembersRefreshTask extends SafeRunnable {
    final GroupChatMembersActivity activity;

    GroupChatMembersRefreshTask(GroupChatMembersActivity activity) {
        this.activity = activity;
    }

    public void doRun() {
        TimeFormatter.refreshBackToCallBar(activity, activity);
    }
}
