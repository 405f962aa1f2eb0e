package com.meldevo.beam;

import android.content.DialogInterface;

import com.meldevo.portal.controllers.UIController;

import oblafen.im.InstantMessageSession;

class DeclineGroupInviteListener implements DialogInterface.OnClickListener {
	final GroupChatInviteDialogTask task;
	final InstantMessageSession session;

	DeclineGroupInviteListener(GroupChatInviteDialogTask task, InstantMessageSession session) {
		this.task = task;
		this.session = session;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		TimeFormatter.clearGroupChatInvitationNotification(task.activity, task.sessionId);
		dialog.cancel();
		// For any state except 10 the session is terminated; in state 10 nothing is terminated and
		// a pending message built from the gc-expired string is posted instead.
		if (session.getState() != 10) {
			session.terminate();
		}
		else {
			String message = task.activity.getString(R.string.beam_dialog_activity_gc_expired);
			UIController.postPendingTask(message, true, false);
		}

		task.activity.finish();
	}
}
