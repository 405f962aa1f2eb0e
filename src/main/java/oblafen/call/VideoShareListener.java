package oblafen.call;

/**
 * This listener receives notifications of changes in the video sharing state.
 */
public interface VideoShareListener {
	
	/**
	 * Indicates that a remote party videoShare state changed.
	 * 
	 * @param shared
	 *            True if the remote party is sharing its video. False otherwise.
	 * @param localVideoShared
	 *            The local video state
	 */
	public void onVideoShareStateChanged(boolean shared, int localVideoShared);

	/**
	 * Allows notification that video is currently being recorded
	 * by the remote party.
	 *
	 * @param recording True if the video is being remotely recorded
	 */
	public void onRemoteIsRecording(boolean recording);

	/**
	 * Receives the health status of a call.
	 * @param videoHealth
	 * 		This is a bitmask describing the quality of the call.
	 */
	public void onCallHealthChanged(int videoHealth);
}
