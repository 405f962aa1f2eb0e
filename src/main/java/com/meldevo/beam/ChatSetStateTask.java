/*
 * Applies the pending flag to the chat top bar, then refreshes operations with false and the
 * unread badge.
 */
package com.meldevo.beam;

import com.meldevo.utils.SafeRunnable;

class ChatSetStateTask extends SafeRunnable
{
    final ChatActivity activity;
    final boolean pendingFlag;

    ChatSetStateTask(ChatActivity activity, boolean pendingFlag)
    {
        this.activity = activity;
        this.pendingFlag = pendingFlag;
    }

    @Override
    public void doRun()
    {
        // All three steps sit inside this check, so none runs before the top bar exists.
        if (activity.topBar != null) {
            activity.topBar.setPendingFlag(activity, pendingFlag);
            activity.refreshOperations(false);
            activity.refreshUnreadBadge();
        }
    }
}
