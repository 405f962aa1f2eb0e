package com.meldevo.beam;

import com.meldevo.utils.SafeRunnable;

/**
 * Finishes the overlay through doFinish with false.
 */
class DismissOverlayRunnable extends SafeRunnable{
	final DialerNativeOverlayActivity activity;
	DismissOverlayRunnable(DialerNativeOverlayActivity activity){
		this.activity = activity;		
	}
	@Override
	public void doRun() {
		activity.doFinish(false);
	}
}
