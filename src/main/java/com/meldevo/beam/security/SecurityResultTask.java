/*
 * Delivers a request outcome on the UI handler by calling onRequestFinished on the dialog reached
 * through the originating request task.
 */
package com.meldevo.beam.security;

import com.meldevo.utils.SafeRunnable;

class SecurityResultTask extends SafeRunnable {
	final SecurityRequestTask requestTask;
	final boolean success;

	SecurityResultTask(SecurityRequestTask requestTask, boolean success) {
		this.requestTask = requestTask;
		this.success = success;
	}

	@Override
	public void doRun() {
		requestTask.dialog.onRequestFinished(success);
	}
}
