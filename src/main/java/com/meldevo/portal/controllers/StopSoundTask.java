/*
 * Posted to the UI handler by stopSound. When run, it stops the looping sound through
 * internalStopSoundInLoop, where -100 means any sound.
 */
package com.meldevo.portal.controllers;

import com.meldevo.utils.SafeRunnable;

class StopSoundTask extends SafeRunnable {
	final SoundEffectController owner;
	final int soundId;

	StopSoundTask(SoundEffectController owner, int soundId){
		this.owner = owner;
		this.soundId = soundId;
	}
	/* (non-Javadoc)
	 * @see com.meldevo.utils.SafeRunnable#doRun()
	 */
	@Override
	public void doRun() {
		owner.internalStopSoundInLoop(soundId);
	}
}
