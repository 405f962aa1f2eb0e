/*
 * Runnable that stops video locally, without telling the session, after a rejected video offer.
 */
package com.meldevo.emoji;

import com.meldevo.utils.SafeRunnable;

class VideoRejectedTask extends SafeRunnable {
	final VideoCallHandler owner;

	VideoRejectedTask(VideoCallHandler owner) {
		this.owner = owner;
	}

	@Override
	public void doRun() {
		owner.removeVideo(false);
	}
}
