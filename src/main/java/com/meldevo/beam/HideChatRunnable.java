/*
 * Task that asks the chat activity to refresh its capabilities, passing false, when it runs.
 */
package com.meldevo.beam;

import com.meldevo.utils.SafeRunnable;

class HideChatRunnable extends SafeRunnable
{
    final ChatActivity activity;


    HideChatRunnable(ChatActivity chatAvt)
    {
        activity = chatAvt;
    }


    @Override
    public void doRun()
    {
        activity.refreshCapabilities(false);
    }
}
