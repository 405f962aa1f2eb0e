/*
 * Task that calls scheduleLoadHistory on the fragment with an argument of 0 when it runs.
 */
package com.meldevo.beam;

import com.meldevo.utils.SafeRunnable;

class ResetListRunnable extends SafeRunnable
{
    final ChatHistoryFragment fragment;


    ResetListRunnable(ChatHistoryFragment chatHistFr)
    {
        fragment = chatHistFr;
    }


    @Override
    public void doRun()
    {
        fragment.scheduleLoadHistory(0);
    }
}
