package com.meldevo.beam;

import com.meldevo.utils.Log;
import com.meldevo.utils.SafeRunnable;

class NotifyAdapterTask extends SafeRunnable {
	final CallLogDetailActivity activity;

	NotifyAdapterTask(CallLogDetailActivity activity) { this.activity = activity; }

	@Override
	public void doRun() {
		Log.log("KeypadScreen: onCallRefreshEvent: ");
		// The adapter may not exist yet; without one there is nothing to refresh.
		if (activity.adapter != null) {
			activity.adapter.notifyDataSetChanged();
		}
	}
}
