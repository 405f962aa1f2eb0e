package com.meldevo.beam;

import com.meldevo.utils.Log;
import com.meldevo.utils.SafeRunnable;

class ServiceCapsUpdateRunnable extends SafeRunnable{
	final DialerNativeOverlayActivity activity;
	final boolean visible;
	ServiceCapsUpdateRunnable(DialerNativeOverlayActivity activity,boolean visible){
		this.activity = activity;
		this.visible = visible;
	}
	@Override
	public void doRun() {
		// videoEnabled is set before finishing, so a later update during the same active call goes
		// to refreshCaps(true) instead of finishing again.
		if (!visible && activity.callSession.overlayActive && !activity.videoEnabled) {
			// hack: needs to recreate the overlay, so that the native dialer is active and can be brought on foreground 
			Log.logDebug ("DialerNativeOverlayActivity: onServiceCapsUpdated: reload overlay to let phone app refresh itself");
			activity.videoEnabled = true;
			activity.finish();
		} else {
			activity.refreshCaps(true);
		}
	}
}
