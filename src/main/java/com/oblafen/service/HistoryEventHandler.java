/*
 * Publishes new incoming history entries as broadcasts. Each incoming entry sends
 * NEW_HISTORY_ENTRY carrying the entry itself plus selected fields. An incoming call entry also
 * sends a NEW_CHAT_ENTRY intent with the same fields but without the entry object. Outgoing
 * entries send nothing.
 */
package com.oblafen.service;

import android.content.Intent;

import oblafen.history.GroupChatEntry;
import oblafen.history.HistoryEntry;
import oblafen.history.HistoryListener;

class HistoryEventHandler implements HistoryListener {

    final IntentNotificationHandler bridge;

    HistoryEventHandler(IntentNotificationHandler bridge) {
        this.bridge = bridge;
    }

    @Override
    public boolean onNewHistoryEntry(HistoryEntry entry) {
        if(!entry.isOutgoing) {
            Intent intent = new Intent();
            intent.setAction("com.oblafen.service.history.NEW_HISTORY_ENTRY");
            intent.putExtra("entry", entry);
            intent.putExtra("remote_uri", entry.remoteUri);
            intent.putExtra("display_name", entry.remoteDisplayName);
            if (entry.content != null) {
                intent.putExtra("content", entry.content);
            }
    
            // NOTE: Limited sanity check on array index
            if (entry.type > -1 && entry.type < IntentNotificationHandler.CAPABILITY_NAMES.length) {
                // entry.type selects a name from CAPABILITY_NAMES; a type outside the array only
                // drops the type extra, and the intent is still sent.
                intent.putExtra("type", IntentNotificationHandler.CAPABILITY_NAMES[entry.type]);
            }
            bridge.broadcastIntent(intent);
        }
        
        // Additional notification for incoming entries of this type only
        if( !entry.isOutgoing && ( entry.type == HistoryEntry.TYPE_CALL ) ) {
            // An incoming call therefore produces two broadcasts, first the general one above and
            // then this one.
            Intent callIntent = new Intent();
            callIntent.setAction("com.oblafen.service.history.NEW_CHAT_ENTRY");
            callIntent.putExtra("remote_uri", entry.remoteUri);
            callIntent.putExtra("display_name", entry.remoteDisplayName);
            if (entry.content != null) {
            	callIntent.putExtra("content", entry.content);
            }
        
            // NOTE: Limited sanity check on array index
            if (entry.type > -1 && entry.type < IntentNotificationHandler.CAPABILITY_NAMES.length) {
            	callIntent.putExtra("type", IntentNotificationHandler.CAPABILITY_NAMES[entry.type]);
            }
            bridge.broadcastIntent(callIntent);
        }
        
        // The result is the entry's isRead flag, whatever the direction and whichever broadcasts
        // were sent.
        return entry.isRead;
    }

    @Override
    public void onHistoryEntryUpdated(HistoryEntry entry) {

    }

    @Override
    public void onGroupChatEntryUpdated(GroupChatEntry entry) {

    }

}
