/*
 * Receives audio focus changes and only writes each reported focus value to the debug log, without
 * pausing, ducking or stopping anything.
 */
package com.meldevo.oblafen.telephony;

import android.media.AudioManager;

import com.meldevo.utils.Log;

class OnAudioFocusChangeListenerImpl implements AudioManager.OnAudioFocusChangeListener {
	@Override
	public void onAudioFocusChange(int focusChange) {
		Log.logDebug("TelephonyServiceImpl: onAudioFocusChanged: focusChange=", focusChange);
	}
}
