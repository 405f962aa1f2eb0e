/*
 * Task that makes the chat activity refresh its info banner when it runs.
 */
package com.meldevo.beam;

import com.meldevo.utils.SafeRunnable;

class RefreshChatRunnable extends SafeRunnable
{
    final ChatActivity activity;


    RefreshChatRunnable(ChatActivity chatAvt)
    {
        activity = chatAvt;
    }


    @Override
    public void doRun()
    {
        activity.refreshInfoBanner();
    }
}
