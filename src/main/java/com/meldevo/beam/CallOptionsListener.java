package com.meldevo.beam;

import android.content.DialogInterface;

class CallOptionsListener implements DialogInterface.OnClickListener{
	final DialerInCallActivity activity;
	CallOptionsListener(DialerInCallActivity activity){
		this.activity = activity;
	}
	@Override
	public void onClick(DialogInterface dialog, int which) {
		// The dialog is dismissed first; any failure starting the video call is only logged.
		try {
			dialog.dismiss();
			// first option (one-way video) starts mode 3, any other mode 1
			int mode = which == 0 ? 3 : 1;
			TimeFormatter.startVideoCall(activity, activity.getFormattedUri(), mode);
		} catch (Exception e) {
			e.printStackTrace ();
		}
	}
}
