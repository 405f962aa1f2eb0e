/*
 * Refreshes the in-call screen's call state when run, and does nothing else.
 */
package com.meldevo.beam;

import com.meldevo.utils.SafeRunnable;

class UpdateCallViewRunnable extends SafeRunnable{
	final DialerInCallActivity activity;
	UpdateCallViewRunnable(DialerInCallActivity activity){
		this.activity = activity;
	}
	@Override
	public void doRun() {
		activity.refreshCallState();
	}
}
