package com.meldevo.beam;

import com.meldevo.utils.SafeRunnable;

class RemoveItemsRunnable extends SafeRunnable
{
    final ChatHistoryFragment fragment;
    final String key;
    final String[] values;


    RemoveItemsRunnable(ChatHistoryFragment chatHistFr, String groupChatSessionId, String[] ids)
    {
        this.fragment = chatHistFr;
        this.key = groupChatSessionId;
        this.values = ids;
    }


    @Override
    public void doRun()
    {
        // Removes the given ids for the group chat session; needs the adapter to exist.
        fragment.historyAdapter.removeItems(this.key, this.values);
    }
}
