package com.meldevo.beam;

import android.app.Activity;
import android.widget.ListView;

import com.meldevo.portal.controllers.OblafenController;
import com.meldevo.utils.Log;
import com.meldevo.utils.SafeRunnable;
import oblafen.history.HistoryHandler;

import java.util.ArrayList;
import java.util.List;

class UpdateHistoryAdapterRunnable extends SafeRunnable
{
    final ChatHistoryFragment fragment;
    final Activity activity;


    UpdateHistoryAdapterRunnable(ChatHistoryFragment chatHistFrag, Activity activity)
    {
        fragment = chatHistFrag;
        this.activity = activity;
    }


    @Override
    public void doRun()
    {
        Log.logDebug("ChatHistoryScreen: loadHistory: mGenericHistoryRowAdapter = ", fragment.historyAdapter != null ? fragment.historyAdapter.getCount() : 0);

        // The first run creates the adapter over a copy of historyItems (clearing the adapter
        // must not empty the list a later run refills it from). Later runs refill the existing
        // adapter, so the list keeps the same adapter.
        if (fragment.historyAdapter == null)
        {
            fragment.historyAdapter = new ChatHistoryRowAdapter(fragment, activity, R.layout.chat_history_row, new ArrayList(fragment.historyItems), fragment.getListView());
            ListView lv = fragment.getListView();
            // Without a list view the adapter is kept but not attached.
            if (lv != null)
                lv.setAdapter(fragment.historyAdapter);
        }
        else
        {
            fragment.historyAdapter.clear();
            for (ChatHistoryItem item : (List<ChatHistoryItem>) fragment.historyItems)
            {
                fragment.historyAdapter.add(item);
            }

            fragment.historyAdapter.notifyDataSetChanged();
        }

        // Preview group messages are reloaded on both paths, after the items are set.
        fragment.historyAdapter.sessionEntries = HistoryHandler.getPreviewGroupChatMessages(activity.getContentResolver(), OblafenController.getInstance().getLocalUserUri());
    }
}
