package com.meldevo.beam;

import com.meldevo.utils.Log;
import com.meldevo.utils.SafeRunnable;

class NotifyAdapterTask extends SafeRunnable {
	final CallLogDetailActivity activity;
	/** Set when posted by ReloadTask2 so the adapter learns of the new data on the UI handler. */
	final ReloadTask2 reloadTask;

	NotifyAdapterTask(CallLogDetailActivity activity) { this.activity = activity; this.reloadTask = null; }

	NotifyAdapterTask(ReloadTask2 reloadTask) { this.activity = null; this.reloadTask = reloadTask; }

	@Override
	public void doRun() {
		if (reloadTask != null) {
			reloadTask.owner.notifyDataSetChanged();
			return;
		}
		Log.log("KeypadScreen: onCallRefreshEvent: ");
		// The adapter may not exist yet; without one there is nothing to refresh.
		if (activity.adapter != null) {
			activity.adapter.notifyDataSetChanged();
		}
	}
}
