/*
 * Confirmation handler that deletes the local user's read-once history entries and then refreshes
 * the history tab.
 */
package com.meldevo.beam;

import android.content.DialogInterface;

import com.meldevo.portal.controllers.OblafenController;
import oblafen.history.HistoryHandler;

class ClearHistoryClickListener implements DialogInterface.OnClickListener
{
    final ChatHistoryFragment fragment;


    ClearHistoryClickListener(ChatHistoryFragment fragment)
    {
        this.fragment = fragment;
    }


    @Override
    public void onClick(DialogInterface dialog, int which)
    {
        String localUri = OblafenController.getInstance().getLocalUserUri();
        // Needs the fragment to be attached, because getActivity() supplies the content resolver
        // used for the deletion.
        HistoryHandler.deleteReadOnceEntries(fragment.getActivity().getContentResolver(), localUri);
        fragment.refreshTab(false);
    }
}
