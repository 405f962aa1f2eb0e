package com.meldevo.beam;

import com.meldevo.portal.controllers.UIController;
import com.meldevo.utils.SafeRunnable;

/**
 * Shows the recording-error info message for the owning dialog through UIController.
 */
class ErrorNotifyTask extends SafeRunnable {
	final AudioRecorderDialog owner;

	ErrorNotifyTask(AudioRecorderDialog owner) {
		this.owner = owner;
	}

	@Override
	public void doRun() {
		UIController.postMessage(owner.getActivity(), owner.getString(R.string.dialog_info), owner.getString(R.string.audio_recorder_recording_error), true);
	}
}
