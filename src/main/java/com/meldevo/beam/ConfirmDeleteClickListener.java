/*
 * Confirmation handler that deletes one chat history item and then reloads the history list.
 * Whether the item is also removed remotely is fixed when the dialog is built.
 */
package com.meldevo.beam;

import android.content.DialogInterface;

class ConfirmDeleteClickListener implements DialogInterface.OnClickListener
{
    final ChatHistoryFragment fragment;
    final ChatHistoryItem entry;
    final boolean removeRemotely;


    ConfirmDeleteClickListener(ChatHistoryFragment context, ChatHistoryItem item, boolean removeRemotelyFlag)
    {
        fragment = context;
        entry = item;
        removeRemotely = removeRemotelyFlag;
    }


    @Override
    public void onClick(DialogInterface dialog, int which)
    {
        dialog.cancel();

        fragment.deleteHistoryEntry(entry, removeRemotely);
        // The reload runs after the delete, so the list no longer shows the removed entry.
        fragment.loadHistoryNow();
    }
}
