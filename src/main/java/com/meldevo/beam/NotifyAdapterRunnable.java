/*
 * Task that tells the history adapter its data changed, doing nothing when the fragment has no
 * adapter yet.
 */
package com.meldevo.beam;

import com.meldevo.utils.SafeRunnable;

class NotifyAdapterRunnable extends SafeRunnable
{
    final ChatHistoryFragment fragment;


    NotifyAdapterRunnable(ChatHistoryFragment chatHistFrag)
    {
        fragment = chatHistFrag;
    }


    @Override
    public void doRun()
    {
        if (fragment.historyAdapter != null)
        {
            fragment.historyAdapter.notifyDataSetChanged();
        }
    }
}
