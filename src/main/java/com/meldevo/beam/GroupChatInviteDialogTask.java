package com.meldevo.beam;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.meldevo.portal.controllers.Contact;
import com.meldevo.portal.controllers.ContactHelper;
import com.meldevo.portal.controllers.OblafenController;
import com.meldevo.portal.controllers.UIController;
import com.meldevo.utils.SafeRunnable;

import oblafen.Uri;
import oblafen.im.InstantMessageSession;

class GroupChatInviteDialogTask extends SafeRunnable {
	final String sessionId;
	final BeamDialogActivity activity;

	public GroupChatInviteDialogTask(BeamDialogActivity activity, String sessionId) {
		this.activity = activity;
		this.sessionId = sessionId;
	}

	@Override
	public void doRun() {
		// A session must exist for this id, since its initiator URI is read right away and drives
		// the contact lookup.
		InstantMessageSession session = OblafenController.getInstance().getImService().getSessionWithId(sessionId);
		Uri initiatorUri = session.getInitiatorUri();

		Contact contact = ContactHelper.getContactByAndroidUri(activity.getContentResolver(), initiatorUri);

		Activity currentActivity = UIController.getCurrentActivity();
		LayoutInflater LayoutInflater = (LayoutInflater) currentActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View layout = LayoutInflater.inflate(R.layout.incoming_message_dialog, (ViewGroup) currentActivity.findViewById(R.id.incoming_msg_dialog_layout));
		TextView message_name = (TextView) layout.findViewById(R.id.incoming_msg_name);
		message_name.setText(contact.displayName + ":");

		TextView message_title = (TextView) layout.findViewById(R.id.incoming_msg_text);
		String title = session.getSubject();

		boolean isCCTransfer = false;
		// A null or empty subject is replaced by the generic join text, and only that case allows
		// up to five lines.
		if (title == null || title.length() == 0) {
			title = UIController.getString(R.string.beamdialog_join_group_chat);
			isCCTransfer = true;
		}

		if (isCCTransfer) {
			message_title.setMaxLines(5);
		}

		message_title.setText(UIController.getRichText(currentActivity, title));

		ImageView image = (ImageView) layout.findViewById(R.id.incoming_msg_dialog_avatar);
		image.setImageResource(R.drawable.avatar_group_med);

		AlertDialog.Builder builder = new AlertDialog.Builder(currentActivity);

		builder.setView(layout);
		builder.setTitle(activity.getString(R.string.beam_dialog_activity_gc_invite));
		// Not cancelable, so the dialog closes only through the reply or dismiss buttons, and both
		// listeners finish the activity.
		builder.setCancelable(false);
		builder.setPositiveButton(activity.getString(R.string.uicommons_reply), new AcceptGroupInviteListener(this));
		builder.setNegativeButton(activity.getString(R.string.dialog_dismiss), new DeclineGroupInviteListener(this, session));

		// Kept on the activity so DismissDialogTask can dismiss it and finish the activity.
		activity.dialog = builder.create();
		activity.dialog.getWindow().makeActive();
		currentActivity.setVisible(true);
		activity.dialog.show();
	}
}
