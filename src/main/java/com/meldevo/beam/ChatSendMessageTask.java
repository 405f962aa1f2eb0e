/*
 * Applies a sent-message update to the chat list. A row is added only when the adapter reports the
 * entry as unknown and it is a hidden sticker or an outgoing sticker, and only if the activity is
 * chatting with the entry's remote party for the sticker id in content2. Other unknown entries are
 * ignored.
 */
package com.meldevo.beam;

import com.meldevo.utils.SafeRunnable;

import oblafen.Uri;
import oblafen.history.HistoryEntry;

class ChatSendMessageTask extends SafeRunnable {
    final HistoryEntry entry;
    final ChatActivity activity;

    ChatSendMessageTask(ChatActivity activity, HistoryEntry entry) {
        this.activity = activity;
        this.entry = entry;
    }

    @Override
    public void doRun() {
        // Update entry; if it is not known yet, add it as a new entry
        if (!activity.rowAdapter.updateEntry(entry)) {
            if (TimeFormatter.isHiddenSticker(entry) || (TimeFormatter.isStickerEntry(entry) && entry.isOutgoing)) {
                String stickerId = entry.content2;
                if (activity.isChatWith(new Uri(entry.remoteUri, entry.remoteDisplayName), stickerId)) {
                    activity.rowAdapter.addIfAbsent(entry);
                    activity.rowAdapter.setNeedsRefresh(true);
                    activity.rowAdapter.notifyDataSetChanged();
                    activity.refreshAdapter(true);   
                }
            }
        }
    }
}
