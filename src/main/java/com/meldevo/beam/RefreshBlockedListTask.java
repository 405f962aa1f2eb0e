package com.meldevo.beam;

import com.meldevo.beam.app.BeamApp;
import com.meldevo.utils.SafeRunnable;

class RefreshBlockedListTask extends SafeRunnable {
	final BlockedListActivity activity;

	RefreshBlockedListTask(BlockedListActivity activity) { this.activity = activity; }

	@Override
	public void doRun() {
		// bail out if for one reason or another the service connection is not ready
		if (BeamApp.isServiceReady()) {
			// Loads on the calling thread, then posts the UI update to the handler. When the
			// service is not ready, nothing is posted and the progress bar stays as it was.
			activity.loadHistory();
			activity.handler.post(new HideEmptyViewTask(this));
		}
	}
}
