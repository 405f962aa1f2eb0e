/*
 * Callback contract through which the video call handler reports view, state and termination
 * changes.
 */
package com.meldevo.emoji;

public interface CallStateListener {
	void onVideoUiUpdated(boolean isVideoShowing, boolean newCall,
			boolean hasCameraSwitch);

	void onSessionTerminated(boolean wasActive, int responseCode);

	void onStateChanged(int state);

	void onVideoStopped();
}
