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
	 * the fragment's call session changed
	 * @param fragment the fragment to update
	 * @param sessionId the id of its session, or null
	 */
	void onStateChanged(VoiceCallFragment fragment, String sessionId);
}
