/*
 * Wraps the activity's showWaitingForDevice call in a SafeRunnable, the same call
 * InteractiveRefreshRunnable makes.
 */
package com.meldevo.beam;

import com.meldevo.utils.SafeRunnable;

class InteractiveUpdateRunnable extends SafeRunnable{
	final WhiteBoardInteractiveActivity activity;

	InteractiveUpdateRunnable(WhiteBoardInteractiveActivity activity) {
		super();
		this.activity = activity;
	}

	@Override
	public void doRun() {
		this.activity.showWaitingForDevice();
	}
}
