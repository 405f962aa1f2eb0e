/*
 * Confirmation handler for leaving a group chat. It asks the group chat service to leave the
 * session and deletes the session's history for the local user. It then removes the row from the
 * list and reloads the history.
 */
package com.meldevo.beam;

import android.content.DialogInterface;
import android.widget.ArrayAdapter;

import com.meldevo.portal.controllers.OblafenController;
import oblafen.chat.RcsGroupChatService;
import oblafen.history.HistoryHandler;

class LeaveGroupChatClickListener implements DialogInterface.OnClickListener
{
    final ChatHistoryFragment fragment;
    final ChatHistoryItem entry;


    LeaveGroupChatClickListener(ChatHistoryFragment fragment, ChatHistoryItem item)
    {
        this.fragment = fragment;
        entry = item;
    }


    @Override
    public void onClick(DialogInterface dialog, int which)
    {
        dialog.cancel();
        // A failure to leave is only printed. The local history is deleted even when the service
        // call throws or no service is available.
        try
        {
            RcsGroupChatService svc = OblafenController.getInstance().getGroupChatService();
            if (svc != null)
                svc.leaveGroupChat(entry.groupChatEntry.groupSessionId);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        HistoryHandler.deleteHistoryForUser(fragment.getActivity().getContentResolver(), OblafenController.getInstance().getLocalUserUri(), entry.groupChatEntry.groupSessionId);

        final ArrayAdapter adapter = fragment.getHistoryAdapter();

        fragment.callback.onRowChanged();

        // The row is removed and the adapter notified before the reload, so it disappears without
        // waiting for the reload.
        adapter.remove(entry);
        adapter.notifyDataSetChanged();
        fragment.loadHistoryNow();
    }
}
