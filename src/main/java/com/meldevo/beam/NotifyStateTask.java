package com.meldevo.beam;

import com.meldevo.utils.SafeRunnable;

/**
 * A runnable that calls refreshCallState on the activity's callController when executed.
 */
class NotifyStateTask extends SafeRunnable {
	
	final VideoShareActivity activity;
	
	NotifyStateTask(VideoShareActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void doRun() {
		activity.callController.refreshCallState();
	}
}
