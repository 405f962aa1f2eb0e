package com.meldevo.beam;

import com.meldevo.utils.SafeRunnable;

class ChatSetStateTask extends SafeRunnable
{
    final ChatActivity activity;
    final boolean flag;

    ChatSetStateTask(ChatActivity activity, boolean flag)
    {
        this.activity = activity;
        this.flag = flag;
    }

    @Override
    public void doRun()
    {
        // With no top bar yet, nothing is updated, including the session state and the unread
        // badge.
        if (activity.topBar != null) {
            activity.topBar.setPendingFlag(activity, flag);
            activity.refreshOperations(false);
            activity.refreshUnreadBadge();
        }
    }
}
