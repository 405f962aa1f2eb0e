/*
 * Handles long presses on call log rows by opening a menu for the row's remote party. It first
 * stores the remote URI on the activity as selfUri, then reads the cached contact from the adapter
 * and picks the new-contact options for unknown contacts or the contact menu otherwise.
 */
package com.meldevo.beam;

import android.view.View;
import android.widget.AdapterView;

import com.meldevo.portal.controllers.Contact;
import com.meldevo.portal.controllers.UIController;

import oblafen.Uri;
import oblafen.history.HistoryEntry;

class CallLogHistoryItemLongClickListener implements AdapterView.OnItemLongClickListener
{
    final CallLogHistoryActivity activity;

    CallLogHistoryItemLongClickListener(CallLogHistoryActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public boolean onItemLongClick(AdapterView parent, View view, int position, long id)
    {
        // Empty slots and the load-more row get no menu.
        if (activity.adapter.getItem(position) == null || ((CallLogHistoryEntry)activity.adapter.getItem(position)).isLoadMore) {
            return false;
        }
        final HistoryEntry historyEntry = ((CallLogHistoryEntry)activity.adapter.getItem(position)).historyEntry;
        activity.selfUri = new Uri(historyEntry.remoteUri);
        // Assumes the adapter's contact cache already holds an entry for this remote URI.
        Contact contact = (Contact)activity.adapter.contactCache.get(historyEntry.remoteUri);
        if (contact.isUnknown) {
            TimeFormatter.showNewContactOptions(UIController.getCurrentActivity(), contact, activity.selfUri);
        } else {
            TimeFormatter.showContactMenu(UIController.getCurrentActivity(), contact.displayName, contact.uid);
        }
        // Returns false even after showing a menu, so the press is not reported as consumed.
        return false;
    }

}
