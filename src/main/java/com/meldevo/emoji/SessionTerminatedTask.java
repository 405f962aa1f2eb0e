/*
 * Runnable that passes a stored response code and the owner's current sessionCreated flag to the
 * call listener, if one is set.
 */
package com.meldevo.emoji;

import com.meldevo.utils.SafeRunnable;

class SessionTerminatedTask extends SafeRunnable {
	final VideoCallHandler owner;
	private final int responseCode;

	SessionTerminatedTask(VideoCallHandler owner, int responseCode) {
		this.owner = owner;
		this.responseCode = responseCode;
	}

	@Override
	public void doRun() {
		if (owner.callListener != null) {
			owner.callListener.onSessionTerminated(owner.sessionCreated,
					responseCode);
		}
	}
}
