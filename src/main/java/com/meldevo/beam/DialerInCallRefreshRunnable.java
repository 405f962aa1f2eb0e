/*
 * Refreshes the in-call screen's capabilities first and then its call state.
 */
package com.meldevo.beam;

import com.meldevo.utils.SafeRunnable;

class DialerInCallRefreshRunnable extends SafeRunnable{
	final DialerInCallActivity activity;
	DialerInCallRefreshRunnable(DialerInCallActivity activity){
		this.activity = activity;
	}
	@Override
	public void doRun() {
		activity.refreshCapabilities ();
		activity.refreshCallState ();
	}
}
