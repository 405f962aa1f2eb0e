/*
 * Posted by LoadChatHistoryTask after a pass. It shows that task's chat list and hides its
 * activity's loading progress bar.
 */
package com.meldevo.beam;

import android.view.View;

import com.meldevo.utils.SafeRunnable;

class ShowHistoryRunnable extends SafeRunnable
{
    final LoadChatHistoryTask task;


    ShowHistoryRunnable(LoadChatHistoryTask loadChatHistoryTask)
    {
        task = loadChatHistoryTask;
    }


    @Override
    public void doRun()
    {
        task.activity.getChatListView().setVisibility(View.VISIBLE);
        task.activity.findViewById(R.id.progressbar_loading).setVisibility(View.GONE);
    }
}
