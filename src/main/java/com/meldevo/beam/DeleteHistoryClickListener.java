/*
 * Confirm handler for clearing a chat's history. It deletes one-to-one history together with the
 * matching SMS conversation, or it clears a group chat's entries, and then leaves for the history
 * tab. A chatBundle with a remote URI is checked before a group session. If neither is set,
 * nothing is deleted. Any failure during deletion is printed and swallowed, so the history tab
 * still opens and the activity still finishes.
 */
package com.meldevo.beam;

import android.content.ContentResolver;
import android.content.DialogInterface;
import android.text.TextUtils;

import com.meldevo.portal.controllers.OblafenController;
import com.meldevo.utils.Log;

import oblafen.history.HistoryHandler;

class DeleteHistoryClickListener
implements DialogInterface.OnClickListener {
    final ChatActivity activity;

    DeleteHistoryClickListener(ChatActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int id) {
        try {
            Log.log("ChatActivity: deleteHistory: chatBundle.remoteUri = ", this.activity.chatBundle == null ? null : this.activity.chatBundle.remoteUri, " groupChatBundle.sessionId =", this.activity.groupChatBundle == null ? null : this.activity.groupChatBundle.sessionId);
            dialog.cancel();
            ContentResolver contentResolver = this.activity.getContentResolver();
            String localUri = OblafenController.getInstance().getLocalUserUri();
            // The one-to-one branch needs both the bundle and its remote URI. The group branch
            // needs a non-empty session id, and an empty string is skipped.
            if (this.activity.chatBundle != null && this.activity.chatBundle.remoteUri != null) {
                String remoteUri = this.activity.chatBundle.remoteUri.getUri();
                HistoryHandler.deleteUserHistory(contentResolver, localUri, remoteUri);
                this.activity.deleteSmsConversation(remoteUri);
                // The adapter is flagged for refresh before it is notified. The group branch below
                // uses the same pair of calls.
                this.activity.rowAdapter.setNeedsRefresh(true);
                this.activity.rowAdapter.notifyDataSetChanged();
            } else if (this.activity.groupChatBundle != null && !TextUtils.isEmpty(this.activity.groupChatBundle.sessionId)) {
                HistoryHandler.clearGroupChatEntries(contentResolver, localUri, this.activity.groupChatBundle.sessionId);
                this.activity.rowAdapter.setNeedsRefresh(true);
                this.activity.rowAdapter.notifyDataSetChanged();
            }
        }
        catch (Throwable t) {
            t.printStackTrace();
        }
        // These calls sit outside the try block, so the screen is left even when a deletion call
        // threw.
        TimeFormatter.openHistoryTab(this.activity);
        this.activity.finish();
    }
}
