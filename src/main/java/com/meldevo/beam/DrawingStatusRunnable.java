package com.meldevo.beam;

import android.view.View;
import android.widget.TextView;

import com.meldevo.portal.controllers.ContactHelper;
import com.meldevo.utils.SafeRunnable;

import oblafen.Uri;

/**
 * this Runnable show or remove Drawing status
 *
 */
class DrawingStatusRunnable extends SafeRunnable {
	final WhiteBoardInteractiveActivity activity;
	/**
	 * true to show the drawing status
	 */
	final boolean visible;

	/**
	 * run configure and display the drawing status
	 * @param activity
	 * @param visible true to show the drawing status
	 */
	DrawingStatusRunnable(WhiteBoardInteractiveActivity activity,boolean visible) {
		super();
		this.activity = activity;
		this.visible = visible;
	}

	@Override
	public void doRun() {
		/*

		 * receiver is drawing ...

		 */

		final TextView view = (TextView) this.activity.findViewById(R.id.is_drawing_text);

		// Hiding only sets the view GONE and leaves the cached contact untouched.
		if (this.visible) {
			// Contact is resolved once and cached on the activity, and later runs reuse it.
			if (this.activity.contact == null) {
				this.activity.contact = ContactHelper.getContactByAndroidUri(
						this.activity.getContentResolver(),	new Uri(this.activity.remoteUri));
			}

			view.setText(this.activity.getString(
					R.string.whiteboard_is_drawing, this.activity.contact.displayName));

			// Status text takes the current drawing color.
			view.setTextColor(this.activity.whiteBoardView.getRemoteColor());
			view.setVisibility(View.VISIBLE);
		} else {

			// display nothing...

			view.setVisibility(View.GONE);
		}

	}
}
