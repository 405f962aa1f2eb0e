/*
 * Switches the interactive whiteboard screen into its connected state. It enables the board, looks
 * up the remote contact from the activity's remote URI and shows who the session is connected to.
 * It then enables touch drawing in black and creates a WhiteBoardController for the activity's
 * session id, which the view then reports to. The looked-up contact is stored on the activity,
 * where its display name is read again by other runnables.
 */
package com.meldevo.beam;

import android.content.res.Configuration;
import android.graphics.Color;
import android.widget.TextView;

import com.meldevo.portal.controllers.ContactHelper;
import com.meldevo.utils.SafeRunnable;

import oblafen.Uri;

class InteractiveConnectedRunnable extends SafeRunnable {

	final WhiteBoardInteractiveActivity activity;

	InteractiveConnectedRunnable(WhiteBoardInteractiveActivity activity) {
		super();
		this.activity = activity;
	}

	@Override
	public void doRun() {
		// On any failure the later steps are skipped, the whiteboard is disabled again and the
		// error is passed on.
		try{
			this.activity.findViewById(R.id.whiteboard).setEnabled(true);

			/*
			 * update 'Connected to...'
			 */

			final TextView info = (TextView) this.activity
					.findViewById(R.id.whiteboard_information_text);
			this.activity.contact = ContactHelper.getContactByAndroidUri(
					this.activity.getContentResolver(), new Uri(this.activity.remoteUri));

			final String titleText = this.activity.getString(R.string.whiteboard_interactif_connected_to);
			final int textColor = this.activity.getResources().getColor(R.color.whiteboard_connect_color);

			final int orientation = this.activity.getResources().getConfiguration().orientation;

			// In portrait the title and the contact name go into two separate text views, with the
			// name in white; otherwise both share the information line, separated by one space.
			if (orientation == Configuration.ORIENTATION_PORTRAIT) {
				final TextView interlocutor = (TextView) this.activity
						.findViewById(R.id.whiteboard_information_remoteText);

				info.setText(titleText);
				interlocutor.setText(this.activity.contact.displayName);

				interlocutor.setTextColor(Color.WHITE);
			} else {

				info.setText(titleText + " " + this.activity.contact.displayName);

			}

			info.setTextColor(textColor);
			this.activity.whiteBoardView.setTouchEnabled(true);
			this.activity.whiteBoardView
			    .setBaseColor(Color.BLACK);

			// The controller is created only after the view is set up, and is then registered as
			// the view's listener so the view's events reach the controller for this session.
			this.activity.controller = new WhiteBoardController(this.activity.sessionId);

			this.activity.whiteBoardView.setListener(this.activity.controller);
		}catch(Throwable t){
			t.printStackTrace();
			final android.view.View board = this.activity.findViewById(R.id.whiteboard);
			if (board != null) {
				board.setEnabled(false);
			}
			if (this.activity.whiteBoardView != null) {
				this.activity.whiteBoardView.setTouchEnabled(false);
			}
			throw new RuntimeException(t);
		}
	}
}
