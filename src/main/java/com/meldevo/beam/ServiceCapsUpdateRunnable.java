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
		// to doFinish(true) instead of finishing again.
		if (!visible && activity.callInfo.active && !activity.videoEnabled) {
			// hack: needs to recreate the overlay, so that the native dialer is active and can be brought on foreground 
			Log.logDebug ("DialerNativeOverlayActivity: onServiceCapsUpdated: reload overlay to let phone app refresh itself");
			activity.videoEnabled = true;
			activity.finish();
		} else {
			activity.doFinish(true);
		}
	}
}
