package com.meldevo.beam;

import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;

/**
 * Cancelling the dialog cancels the call controller. Exceptions are only printed, so the dialog
 * cancel still completes.
 */
class VideoShareCancelListener implements OnCancelListener {

	final VideoShareActivity activity;

	VideoShareCancelListener(VideoShareActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		try {
			activity.callController.cancel();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
