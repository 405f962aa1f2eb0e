/*
 * Click handler that cancels the activity's name dialog, unlike GroupChatRenameListener, which
 * first stores the typed subject.
 */
package com.meldevo.beam;

import android.view.View;

class GroupChatCancelListener implements View.OnClickListener {
    final GroupChatMembersActivity activity;

    GroupChatCancelListener(GroupChatMembersActivity activity) {
        this.activity = activity;
    }

    public void onClick(View view) {
        activity.editNameDialog.cancel();
    }
}
