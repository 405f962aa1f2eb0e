/*
 * Closes the in-call activity when run; it calls finish and touches no other state.
 */
package com.meldevo.beam;

import com.meldevo.utils.SafeRunnable;

class FinishActivityRunnable2 extends SafeRunnable{
	final DialerInCallActivity activity;
	FinishActivityRunnable2(DialerInCallActivity activity){
		this.activity = activity;
	}
	@Override
	public void doRun() {
		activity.finish();
	}
}
