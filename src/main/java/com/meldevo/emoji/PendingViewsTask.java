/*
 * Runnable that redraws the owner's pending status views in connecting form. Mode 1 keeps the
 * current pendingVisible flag, and any other mode hides the views.
 */
package com.meldevo.emoji;

import com.meldevo.utils.SafeRunnable;

class PendingViewsTask extends SafeRunnable {
	final VideoCallHandler owner;
	private final int mode;

	PendingViewsTask(VideoCallHandler owner, int mode) {
		this.owner = owner;
		this.mode = mode;
	}

	@Override
	public void doRun() {
		if (mode == 1) {
			// Switch between pending/connecting visible
			owner.refreshPendingViews(owner.pendingVisible, true);
		} else {
			// Hide pending views
			owner.refreshPendingViews(false, true);
		}
	}

}
