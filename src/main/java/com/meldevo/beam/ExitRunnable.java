/*
 * Clears the in-call activity's finishOnStop flag before finishing it, so the flag is already
 * false during teardown.
 */
package com.meldevo.beam;

import com.meldevo.utils.SafeRunnable;

public class ExitRunnable extends SafeRunnable{
	final DialerInCallActivity activity;
	public ExitRunnable(DialerInCallActivity activity){
		this.activity = activity;
	}
	@Override
	public void doRun() {
		activity.finishOnStop = false;
		activity.finish();
	}
}
