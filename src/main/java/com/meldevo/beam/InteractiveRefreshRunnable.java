/*
 * Wraps the activity's showWaitingForDevice call in a SafeRunnable; InteractiveUpdateRunnable does
 * the same.
 */
package com.meldevo.beam;

import com.meldevo.utils.SafeRunnable;

class  InteractiveRefreshRunnable extends SafeRunnable {
	final WhiteBoardInteractiveActivity activity;

	InteractiveRefreshRunnable(WhiteBoardInteractiveActivity activity) {
		super();
		this.activity = activity;
	}

	@Override
	public void doRun() {
		this.activity.showWaitingForDevice();
	}
}
