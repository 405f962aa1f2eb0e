/*
 * Dismisses the clicked dialog and does nothing more, leaving the overlay activity running.
 */
package com.meldevo.beam;

import android.content.DialogInterface;

class DismissDialogListener4 implements DialogInterface.OnClickListener {
	final DialerNativeOverlayActivity activity;

	DismissDialogListener4(DialerNativeOverlayActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	}
}
