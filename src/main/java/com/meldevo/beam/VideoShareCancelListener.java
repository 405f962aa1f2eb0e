package com.meldevo.beam;

import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;

/**
 * Cancelling the send dialog resumes the paused video share. Exceptions are only printed, so the dialog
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
			activity.callController.resumeVideo();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
