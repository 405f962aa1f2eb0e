package oblafen.refer;

import oblafen.OblafenSession;

/**
 * The interface of the REFER service
 *
 */
public interface ReferService extends OblafenSession{
	
	/**
	 * Sends a REFER message to the remote party with an email address.
	 * @param callId				the call id
	 * @param emailId				the email for remote party
	 * @param referListener			the listener for REFER response event
	 */
	public void referToEmail(String callId, String emailId, ReferListener referListener);
	
	/**
	 * Sends a REFER message to the remote party with an SMS number.
	 * @param callId				the call id
	 * @param smsNumber				the sms number of remote party
	 * @param referListener			the listener for REFER response event
	 */
	public void referToSms(String callId, String smsNumber, ReferListener referListener);
	
}
