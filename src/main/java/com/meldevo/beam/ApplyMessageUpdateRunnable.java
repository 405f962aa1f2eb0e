/*
 * Task that hands a message status update, a key and value pair plus a refresh flag fixed at
 * construction, to the chat history fragment's adapter.
 */
package com.meldevo.beam;

import com.meldevo.utils.SafeRunnable;

class ApplyMessageUpdateRunnable extends SafeRunnable
{
    final ChatHistoryFragment fragment;
    final String key;
    final String value;
    final boolean refreshNonSnsList;


    ApplyMessageUpdateRunnable(ChatHistoryFragment chatHistFrag, String key, String value, boolean snsUserListRefreshed)
    {
        this.fragment = chatHistFrag;
        this.key = key;
        this.value = value;
        this.refreshNonSnsList = snsUserListRefreshed;
    }


    @Override
    public void doRun()
    {
        // historyAdapter is read when the task runs, not when it is built, so the adapter must
        // exist by then.
        fragment.historyAdapter.processMessageStatusUpdate(key, value, this.refreshNonSnsList);
    }
}
