/*
 * Runs on the UI thread after the recorder reports completion. It closes the saving dialog, then
 * either saves the recorded file or shows a camera error message.
 */
package com.meldevo.beam;

import android.app.Activity;

import com.meldevo.portal.controllers.UIController;
import com.meldevo.utils.SafeRunnable;

class RecordingCompleteTask extends SafeRunnable {

	final VideoRecorderFragment fragment;
	final Activity activity;

	RecordingCompleteTask(VideoRecorderFragment fragment, Activity activity) {
		this.fragment = fragment;
		this.activity = activity;
	}

	@Override
	public void doRun() {
		fragment.savingDialog.cancel();

		if (fragment.recordingSucceeded) {
			try {
				// Stops UpdateTimeTask from reposting itself before the file is handed back.
				fragment.handler.removeCallbacks(fragment.updateTask);
			} catch (Exception e) {
				e.printStackTrace();
			}
			fragment.saveRecordedFile();
		} else {

			String title = fragment.getString(R.string.dialog_error);
			String message = fragment.getString(R.string.videosharehandler_cam_error);

			UIController.postMessage(activity, title, message, true);
		}
	}
}
