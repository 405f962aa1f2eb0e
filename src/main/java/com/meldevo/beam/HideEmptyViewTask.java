package com.meldevo.beam;

import android.view.View;

import com.meldevo.utils.SafeRunnable;

class HideEmptyViewTask extends SafeRunnable {
	final RefreshBlockedListTask task;

	HideEmptyViewTask(RefreshBlockedListTask task) { this.task = task; }

	@Override
	public void doRun() {
		// Hides the progress bar after loading, then requests a reload with false.
		task.activity.progressBar.setVisibility(View.GONE);
		task.activity.postReload(false);
	}
}
