package com.meldevo.beam;

import com.meldevo.utils.SafeRunnable;

/**
 * Refreshes the overlay's capabilities again, without restoring it expanded.
 */
class DismissOverlayRunnable extends SafeRunnable{
	final DialerNativeOverlayActivity activity;
	DismissOverlayRunnable(DialerNativeOverlayActivity activity){
		this.activity = activity;		
	}
	@Override
	public void doRun() {
		activity.refreshCaps(false);
	}
}
