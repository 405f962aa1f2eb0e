/*
 * Wraps the gateway access activity's updateViewState call in a SafeRunnable so it can be run
 * later.
 */
package com.meldevo.beam;

import com.meldevo.utils.SafeRunnable;

class GwAccessRunnable extends SafeRunnable{
	final WebGwAccessActivity activity;

	GwAccessRunnable(WebGwAccessActivity activity) {
		super();
		this.activity = activity;
	}

	@Override
	public void doRun() {
		this.activity.updateViewState();
	}
}
