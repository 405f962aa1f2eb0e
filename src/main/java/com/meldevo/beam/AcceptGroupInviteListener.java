/*
 * Handles the accept button of the group chat invitation dialog by clearing the invitation
 * notification, closing the dialog, joining the chat by session id and finishing the dialog
 * activity.
 */
package com.meldevo.beam;

import android.content.DialogInterface;

import com.meldevo.portal.controllers.UIController;

import java.util.ArrayList;

class AcceptGroupInviteListener implements DialogInterface.OnClickListener {
	final GroupChatInviteDialogTask task;

	AcceptGroupInviteListener(GroupChatInviteDialogTask task) {
		this.task = task;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		TimeFormatter.clearGroupChatInvitationNotification(task.activity, task.sessionId);
		dialog.cancel();

		// The chat is opened from the current activity with an empty participant list, so only the
		// session id identifies it.
		ArrayList<String> emptyList = new ArrayList<String>(0);
		ChatActivity.startGroupChat(UIController.getCurrentActivity(), emptyList, task.sessionId);

		task.activity.finish();
	}
}
