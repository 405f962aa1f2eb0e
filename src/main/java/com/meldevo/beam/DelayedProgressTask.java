package com.meldevo.beam;

import com.meldevo.utils.SafeRunnable;

/**
 * Run a moment after a reload starts: shows the progress if the blocked list is still loading
 * then.
 */
class DelayedProgressTask extends SafeRunnable {
	final BlockedListActivity activity;

	DelayedProgressTask(BlockedListActivity activity) {
		this.activity = activity;
	}

	@Override
	public void doRun() {
		activity.postReload(true);
	}
}
