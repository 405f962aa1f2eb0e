/*
 * Posted by playSoundInLoop except on the DeviceQuirks.hwm920Device device. When run, it loops the
 * uri on the ring stream.
 */
package com.meldevo.portal.controllers;

import android.net.Uri;

import com.meldevo.utils.SafeRunnable;

class PlayUriInLoopTask extends SafeRunnable {
	final SoundEffectController owner;
	final Uri uri;

	PlayUriInLoopTask(SoundEffectController owner, Uri uri){
		this.owner = owner;
		this.uri = uri;
	}

	/* (non-Javadoc)
	 * @see com.meldevo.utils.SafeRunnable#doRun()
	 */
	@Override
	public void doRun() {
		owner.internalPlaySoundInLoopUri(uri);
	}
}
