/*
 * Any button click dismisses the dialog and then finishes the in-call activity, closing the screen
 * with it.
 */
package com.meldevo.beam;

import android.content.DialogInterface;

class DismissFinishListener implements DialogInterface.OnClickListener{
	final DialerInCallActivity activity;
	DismissFinishListener(DialerInCallActivity activity){
		this.activity = activity;
	}
	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
		activity.finish();
	}

}
