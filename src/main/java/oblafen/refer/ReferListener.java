package oblafen.refer;

/**
 * Listener for REFER response
 */

public interface ReferListener {

	/**
	 * Called when REFER response is received
	 * 
	 * @param success	whether the REFER succeeded
	 * @param reason	the reason for the success/failed
	 */
	public void onReferSent(boolean success, String reason);
}
