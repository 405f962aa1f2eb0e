package com.meldevo.beam;

import com.meldevo.utils.SafeRunnable;

class ToggleRcsCompleteTask extends SafeRunnable {
	final ToggleRcsTask task;

	ToggleRcsCompleteTask(ToggleRcsTask task) {
		this.task = task;
	}

	@Override
	public void doRun() {
		// Posted through the activity handler once the toggle finishes, whether or not it
		// succeeded.
		task.preference.setEnabled(true);
	}
}
