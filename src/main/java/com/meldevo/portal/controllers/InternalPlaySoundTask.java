/*
 * When run, passes a sound index to SoundEffectController.internalPlaySound, which lets playSound
 * defer playback to the UI handler.
 */
package com.meldevo.portal.controllers;

import com.meldevo.utils.SafeRunnable;

class InternalPlaySoundTask extends SafeRunnable {
	final SoundEffectController owner;
	final int soundId;

	InternalPlaySoundTask(SoundEffectController owner, int soundId){
		this.owner = owner;
		this.soundId = soundId;
	}

	/* (non-Javadoc)
	 * @see com.meldevo.utils.SafeRunnable#doRun()
	 */
	@Override
	public void doRun() {
		owner.internalPlaySound(soundId);
	}
}
