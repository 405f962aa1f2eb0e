package oblafen.telephony;

import oblafen.OblafenException;
import oblafen.OblafenSession;
import oblafen.mmtel.MMtelSession;
import oblafen.mmtel.MMtelSupplementaryServices;

/**
 * The TelephonyService allows Android Applications to access Telephony Functionality
 * to make and manage voice and video calls.
 */
public interface TelephonyService extends OblafenSession {

	/**
	 * Add a telephony service listener to the service.
	 *
	 * @param listener The listener
	 */
	void addTelephonyServiceListener(TelephonyServiceListener listener);

	/**
	 * Remove a telephony service listener from the service.
	 * 
	 * @param listener The listener to remove
	 */
	void removeTelephonyServiceListener(TelephonyServiceListener listener);

	/**
	 * Returns a MMtelSession object given a session identifier.
	 *
	 * @param id SessionBase identifier
	 * @return The SessionBase matching the identifier or <code>null</code>
	 */
	MMtelSession getSessionWithId(String id);

	/**
	 * Returns a MMtelSession corresponding to the incoming call that is currently ringing.
	 *
	 * @return The SessionBase of the ringing incoming call
	 */
	MMtelSession getRingingCall();

	/**
	 * Returns the current foreground MMtelSession or null if none.
	 *
	 * @return The SessionBase
	 */
	MMtelSession getForegroundCall();

	/**
	 * Returns the current background MMtelSession or null if none.
	 *
	 * @return The SessionBase
	 */
	MMtelSession getBackgroundCall();

	/**
	 * Returns true if the telephony service has any ringing call.
	 *
	 * @return True if the service has a ringing call
	 */
	boolean hasRingingCall();
	
	/**
	 * Returns true if the telephony service has a foreground call.
	 *
	 * @return True if the service has a foreground call
	 */
	boolean hasForegroundCall();
	
	/**
	 * Returns true if the telephony service has a background call.
	 *
	 * @return True if the service has a background call
	 */
	boolean hasBackgroundCall();

	/**
	 * Several methods below address calls by a String label, while others take a session id.
	 */
	String[] getCallGroupLabels();

	String[] getCallGroupLines();

	String[] getCallGroupOngoingCalls();

	boolean isConferenceCall(String label);

	String[] getParticipants(String label);

	void answerAsRegularCall();

	void answerCall(boolean withVideo, boolean speakerMode);

	/**
	 * The hold and unhold calls report their outcome as a boolean rather than by throwing.
	 */
	boolean holdCallWithId(String id);

	boolean unholdCallWithId(String id);

	boolean holdVideoCallWithId(String id);

	boolean unholdVideoCallWithId(String id);

	/**
	 * Only accepting a video offer reports a result. Rejecting or cancelling one returns nothing.
	 */
	boolean acceptVideoOffer(String id);
	
	void rejectVideoOffer(String id);

	void cancelOutgoingOffer(String id);

	boolean removeVideo(String id);

	/**
	 * This query takes a label, whereas holdCallWithId and unholdCallWithId take an id.
	 */
	boolean isCallOnHold(String label);

	boolean isVideoOnHold(String label, boolean localVideo);

	boolean addLineToCallGroup(String line, String label);

	boolean removeLineFromCallGroup(String line);

	boolean forwardCall(String label, String destUri);

	MMtelSession pullCall(String label);

	boolean addToConferenceCall(String label, String label2);

	MMtelSession mergeCall(String label, String label2);

	boolean canMergeCall(String label, String label2);

	/**
	 * SCA line handling and its listeners are reached through the returned manager.
	 */
	BroadworksScaManager getBroadworksSca();

	boolean canMakeCall(String number);

	void rejectCall();

	boolean canUnholdCall(String id);

	/**
	 * This changes the speaker state after answering. answerCall sets it only at answer time.
	 */
	void setSpeakerMode(boolean enabled);

	MMtelSupplementaryServices getTasXdms();

	/**
	 * OblafenException is checked, so callers must handle a call that fails to start.
	 */
	MMtelSession makeVideoCall(String uri, String localUri) throws OblafenException;

	/**
	 * Like makeVideoCall, this signals failure by throwing OblafenException instead of returning
	 * null.
	 */
	MMtelSession  makeCall(String uri, String subject, boolean isSmartCall, String localUri) throws OblafenException;

	String[] getAllIds();

	/**
	 * Hangs up the call with the given id.
	 * @param id the sip call's id
	 */
	void hangUpCallWithId(String id);

	/**
	 * Gets the privacy of the call.
	 *
	 * @return the call privacy level.
	 */
	int getCallPrivacy();

	/**
	 * Sets the privacy for the ongoing call.
	 *
	 * @param level The call privacy level.
	 */
	void setCallPrivacy(int level);
	
	/**
	 * Get the current call state
	 * 
	 * @return the current call state
	 */
	int getCallState();
}
