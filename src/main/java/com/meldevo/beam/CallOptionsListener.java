package com.meldevo.beam;

import android.content.DialogInterface;

class CallOptionsListener implements DialogInterface.OnClickListener{
	final DialerInCallActivity activity;
	CallOptionsListener(DialerInCallActivity activity){
		this.activity = activity;
	}
	@Override
	public void onClick(DialogInterface dialog, int which) {
		// The dialog is dismissed first; any failure opening chat is only logged.
		try {
			dialog.dismiss();
			// first option opens chat type 3, any other chat type 1
			int chatType = which == 0 ? 3 : 1;
			TimeFormatter.openChatScreen(activity, activity.getFormattedUri(), chatType);
		} catch (Exception e) {
			e.printStackTrace ();
		}
	}
}
