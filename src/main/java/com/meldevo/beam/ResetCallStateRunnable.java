/*
 * Updates the in-call contact display with false, then refreshes the call state.
 */
package com.meldevo.beam;

import com.meldevo.utils.SafeRunnable;

class ResetCallStateRunnable extends SafeRunnable{
	final DialerInCallActivity activity;
	ResetCallStateRunnable(DialerInCallActivity activity){
		this.activity = activity;
	}
	@Override
	public void doRun() {
		activity.updateContactDisplay(false);
		activity.refreshCallState();
	}
}
