/*
 * Runnable posted to the handler that makes the owner refresh its codec indicator view.
 */
package com.meldevo.emoji;

import com.meldevo.utils.SafeRunnable;

class CodecIndicatorTask extends SafeRunnable {
	final VideoCallHandler owner;

	CodecIndicatorTask(VideoCallHandler owner) {
		this.owner = owner;
	}

	@Override
	public void doRun() {
		owner.updateCodecIndicator();
	}
}
