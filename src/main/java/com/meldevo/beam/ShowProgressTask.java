package com.meldevo.beam;

import android.view.View;

import com.meldevo.utils.SafeRunnable;

class ShowProgressTask extends SafeRunnable {
	final BlockedListActivity activity;

	ShowProgressTask(BlockedListActivity activity) {
		this.activity = activity;
	}

	@Override
	public void doRun() {
		// Shows the progress bar; HideEmptyViewTask hides it again after loading.
		activity.progressBar.setVisibility(View.VISIBLE);
	}
}
