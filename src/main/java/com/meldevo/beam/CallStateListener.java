package com.meldevo.beam;

/**
 * this interface is use to update call state from various ways
 */
public interface CallStateListener {
	/**
	 * update call state
	 * @param fragment the fragment to update
	 */
	void onStateChanged(VoiceCallFragment fragment);

	/**
	 * update call state using stringToDisplay
	 * @param fragment the fragment to update
	 * @param stringToDisplay the String to display as Call State
	 */
	void onStateChanged(VoiceCallFragment fragment, String stringToDisplay);
}
