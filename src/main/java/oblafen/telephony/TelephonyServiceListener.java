package oblafen.telephony;

/**
 * Telephony Service Listener
 * 
 * Notifications for telephony events
 */
public interface TelephonyServiceListener {
	
	/**
	 * Called whenever the telephony state changes
	 * 
	 * @param state New state
	 */
	void onTelephonyStateChanged(int state);

	/**
	 * Called after the call is diverted
	 * 
	 * @param elementName The element name
	 * @param identity The identity
	 * @param state The state
	 */
	void onCallDiverted( String elementName, String identity, String state );
	/**
	 * Called after the call is replaced
	 */
	void onCallReplaced();
	/**
	 * Called after the call state of a remote call has changed
	 */
	void onRemoteCallStateChanged();

}
