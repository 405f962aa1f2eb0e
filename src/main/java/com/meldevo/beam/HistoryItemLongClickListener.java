/*
 * Long-press handler for the recent-call list. For a real history row, it stores the remote
 * party's URI on the keypad screen as pendingUri and looks the contact up in the adapter's contact
 * cache. It then opens either the new-contact options or the contact menu. It reaches the screen
 * through the chain of tasks that created it.
 */
package com.meldevo.beam;

import android.view.View;
import android.widget.AdapterView;

import com.meldevo.portal.controllers.Contact;
import com.meldevo.portal.controllers.UIController;
import oblafen.Uri;
import oblafen.history.HistoryEntry;

class HistoryItemLongClickListener implements AdapterView.OnItemLongClickListener {
    final HistoryViewUpdateTask owner;

    HistoryItemLongClickListener(HistoryViewUpdateTask historyViewUpdateTask) {
        this.owner = historyViewUpdateTask;
    }

    @Override
    public boolean onItemLongClick(AdapterView parent, View view, int position, long id) {
        if (owner.owner.owner.recentCallAdapter.getItem(position) != null) {
            // The load-more marker row gets no menu.
            if (!((CallLogHistoryEntry) owner.owner.owner.recentCallAdapter.getItem(position)).isLoadMore) {
                HistoryEntry historyEntry = ((CallLogHistoryEntry) owner.owner.owner.recentCallAdapter.getItem(position)).historyEntry;
                owner.owner.owner.pendingUri = new Uri(historyEntry.remoteUri);
                Contact contact = (Contact) owner.owner.owner.recentCallAdapter.contactCache.get(historyEntry.remoteUri);
                // Unknown contacts get the add-contact options with the stored URI; known contacts
                // get the menu by display name and uid.
                if (contact.isUnknown) {
                    TimeFormatter.showNewContactOptions(UIController.getCurrentActivity(), contact, owner.owner.owner.pendingUri);
                } else {
                    TimeFormatter.showContactMenu(UIController.getCurrentActivity(), contact.displayName, contact.uid);
                }
            }
        }
        // Returning false reports the long press as not consumed.
        return false;
    }
}
