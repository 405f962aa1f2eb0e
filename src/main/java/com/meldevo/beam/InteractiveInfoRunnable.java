/*
 * Shows in red that the remote party has left the whiteboard: the contact's display name, looked
 * up again from the activity's remote URI, followed by the chat_left string. In portrait, where
 * the name has its own text view, that view is hidden.
 */
package com.meldevo.beam;

import android.content.res.Configuration;
import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import com.meldevo.portal.controllers.ContactHelper;
import com.meldevo.utils.SafeRunnable;

import oblafen.Uri;

class InteractiveInfoRunnable extends SafeRunnable {
	final WhiteBoardInteractiveActivity activity;

	InteractiveInfoRunnable(WhiteBoardInteractiveActivity activity) {
		super();
		this.activity = activity;
	}

	@Override
	public void doRun() {
		final TextView info = (TextView) this.activity.findViewById(R.id.whiteboard_information_text);
		info.setText(ContactHelper.getContactByAndroidUri(this.activity.getContentResolver(),
				new Uri(this.activity.remoteUri)).displayName+" "+this.activity.getString(R.string.chat_left));
		info.setTextColor(Color.RED);

		final int orientation = this.activity.getResources().getConfiguration().orientation;
		if (orientation == Configuration.ORIENTATION_PORTRAIT) {
			final TextView interlocutor = (TextView) this.activity
					.findViewById(R.id.whiteboard_information_remoteText);

			interlocutor.setVisibility(View.GONE);
		}
	}
}
