/*
 * Dialog button handler for GroupChatContactPickerActivity that only dismisses the dialog, leaving
 * selectedBuddies unchanged.
 */
package com.meldevo.beam;

import android.content.DialogInterface;

class GroupChatDismissListener implements DialogInterface.OnClickListener {
    final GroupChatContactPickerActivity activity;

    GroupChatDismissListener(GroupChatContactPickerActivity activity) {
        this.activity = activity;
    }

    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
