/*
 * Task that refreshes the bottom bar's is-composing area, skipping the refresh once the chat
 * activity is finishing.
 */
package com.meldevo.beam;

import com.meldevo.utils.SafeRunnable;

class FinishCheckRunnable extends SafeRunnable
{
    final ChatActivity activity;


    FinishCheckRunnable(ChatActivity chatActivity)
    {
        activity = chatActivity;
    }


    @Override
    public void doRun()
    {
        if (!activity.isFinishing())
            activity.bottomBar.refreshIsComposingArea();
    }
}
