package com.meldevo.beam;

import com.meldevo.utils.SafeRunnable;

class UpdateTabsTask extends SafeRunnable {
	final BlockedListActivity activity;

	UpdateTabsTask(BlockedListActivity activity) {
		this.activity = activity;
	}

	@Override
	public void doRun() {
		// Wraps updateTabs(true) so it can be posted as a SafeRunnable.
		activity.updateTabs(true);
	}
}
