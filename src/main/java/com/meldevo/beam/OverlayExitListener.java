/*
 * A click dismisses the dialog, exits the whole app through BeamApp, and then finishes the held
 * overlay activity.
 */
package com.meldevo.beam;

import android.content.DialogInterface;

import com.meldevo.beam.app.BeamApp;

class OverlayExitListener implements DialogInterface.OnClickListener {
	final DialerNativeOverlayActivity activity;

	OverlayExitListener(DialerNativeOverlayActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
		BeamApp.exitApp(activity);
		activity.finish();
	}

}
