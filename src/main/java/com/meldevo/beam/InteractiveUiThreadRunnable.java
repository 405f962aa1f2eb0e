package com.meldevo.beam;

import com.meldevo.utils.SafeRunnable;

class InteractiveUiThreadRunnable extends SafeRunnable {
	final WhiteBoardInteractiveActivity activity;

	/**
	 * resets the whiteboard color on the UI thread
	 * @param activity
	 */
	InteractiveUiThreadRunnable(WhiteBoardInteractiveActivity activity) {
		super();
		this.activity = activity;
	}

	@Override
	public void doRun() {
		// The color change is always posted to the activity's UI thread, whatever thread runs
		// this.
		this.activity.runOnUiThread(new InteractiveColorRunnable(this));
	}
}
