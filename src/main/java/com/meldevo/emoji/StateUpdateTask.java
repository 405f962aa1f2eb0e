/*
 * Runnable that makes the owner send the current session state to its call listener.
 */
package com.meldevo.emoji;

import com.meldevo.utils.SafeRunnable;

class StateUpdateTask extends SafeRunnable {
	final VideoCallHandler owner;

	StateUpdateTask(VideoCallHandler owner) {
		this.owner = owner;
	}

	@Override
	public void doRun() {
		owner.notifyStateChanged();
	}
}
