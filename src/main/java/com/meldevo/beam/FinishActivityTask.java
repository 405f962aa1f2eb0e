package com.meldevo.beam;

import com.meldevo.utils.SafeRunnable;

class FinishActivityTask extends SafeRunnable {
	final CallActivityForAlias activity;

	FinishActivityTask(CallActivityForAlias activity) { this.activity = activity; }

	@Override
	public void doRun() {
		// Wraps finish() so it can be posted as a SafeRunnable.
		activity.finish();
	}
}
