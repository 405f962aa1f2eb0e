/*
 * Click handler that renames a group chat: it stores the edit text as the entry's subject,
 * persists it through HistoryHandler, refreshes the screen and closes the name dialog.
 */
package com.meldevo.beam;

import android.view.View;

import com.meldevo.portal.android.views.CustomEditText;

import oblafen.history.HistoryHandler;

class GroupChatRenameListener implements View.OnClickListener {
    final CustomEditText editText;
    final GroupChatMembersActivity activity;

    GroupChatRenameListener(GroupChatMembersActivity activity, CustomEditText view) {
        this.activity = activity;
        this.editText = view;
    }

    public void onClick(View view) {
        String newTitle = editText.getText().toString();
        if (newTitle != null && activity.groupChatEntry != null) {
            // Any exception here is printed and skips the steps after it; the dialog still closes
            // below.
            try {
                activity.groupChatEntry.subject = newTitle;
                HistoryHandler.updateGroupChatEntry(activity.getContentResolver(), activity.groupChatEntry);
                activity.refreshAll();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Reached in every case, including a null groupChatEntry, so the dialog closes either way.
        activity.editNameDialog.cancel();
    }
}
