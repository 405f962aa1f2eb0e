/*
 * Posted to the UI handler by playSoundWithStream. When run, it stops any current loop and loops
 * the indexed sound on the given stream via internalPlaySoundInLoop.
 */
package com.meldevo.portal.controllers;

import com.meldevo.utils.SafeRunnable;

class PlaySoundWithStreamTask extends SafeRunnable {
	final SoundEffectController owner;
	final int soundId;
	final int streamType;

	PlaySoundWithStreamTask(SoundEffectController owner, int soundId, int streamType){
		this.owner = owner;
		this.soundId = soundId;
		this.streamType = streamType;
	}

	/* (non-Javadoc)
	 * @see com.meldevo.utils.SafeRunnable#doRun()
	 */
	@Override
	public void doRun() {
		owner.internalPlaySoundInLoop(soundId, streamType);
	}
}
