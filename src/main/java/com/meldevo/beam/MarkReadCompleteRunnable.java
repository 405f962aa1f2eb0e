/*
 * UI-thread task that makes the activity that started a MarkHistoryReadTask finish its send-as-SMS
 * flow.
 */
package com.meldevo.beam;

import com.meldevo.utils.SafeRunnable;

class MarkReadCompleteRunnable extends SafeRunnable
{
    final MarkHistoryReadTask task;


    MarkReadCompleteRunnable(MarkHistoryReadTask markHistoryReadTask)
    {
        task = markHistoryReadTask;
    }


    @Override
    public void doRun()
    {
        task.activity.finishSendAsSms();
    }
}
