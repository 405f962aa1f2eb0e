/*
 * Runnable that stops video locally, without telling the session, after the session reports the
 * video removed.
 */
package com.meldevo.emoji;

import com.meldevo.utils.SafeRunnable;

class VideoRemovedTask extends SafeRunnable {
	final VideoCallHandler owner;

	VideoRemovedTask(VideoCallHandler owner) {
		this.owner = owner;
	}

	@Override
	public void doRun() {
		owner.removeVideo(false);
	}
}
