/*
 * Runnable that refreshes the owner's quality indicator with doHide set, printing any error it
 * throws.
 */
package com.meldevo.emoji;

import com.meldevo.utils.SafeRunnable;

class QualityUpdateTask extends SafeRunnable {
	final VideoCallHandler owner;

	QualityUpdateTask(VideoCallHandler owner) {
		this.owner = owner;
	}

	@Override
	public void doRun() {
		try {
			owner.updateQualityIndicator(true);
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}
}
