package oblafen.im;

import java.util.Map;

import oblafen.OblafenException;
import oblafen.OblafenSession;

/**
 * The interface of the Instant Messaging service
 */
public interface InstantMessagingService extends OblafenSession {

	/**
	 * Sends an Instant-Message over Push-Mode
	 * 
	 * @param remoteUri the remote URI
	 * @param message the message text (can be null for multimedia messages)
	 * @param requestDeliveryReport true if delivery status report is requested
	 *            from remote peer
	 * @return the message-id that can be used to identify a delivery status
	 *         report
	 * @throws OblafenException if the service is not started
	 */
	public String sendMessage(String remoteUri, String message,
			boolean requestDeliveryReport) throws OblafenException;

	/**
	 * Sends an Instant-Message over Push-Mode with multimedia body (picture,
	 * ringtone, vcard, etc).
	 * 
	 * @param remote the remote URI
	 * @param content the binary content
	 * @param contentType the content type (MIME)
	 * @param requestDeliveryReport true if delivery status report is requested
	 *            from remote peer
	 * @return the message-id that can be used to identify a delivery status
	 *         report
	 * @throws OblafenException if the service is not started
	 */
	public String sendMessage(String remote, byte[] content, String contentType,
			Map params, boolean requestDeliveryReport) throws OblafenException;
	
	/**
	 * Sends the text as SMS over IP to remoteId; throws OblafenException like the other send
	 * methods.
	 */
	public String sendSmsOverIp(String remoteId,String msg) throws OblafenException;

	/**
	 * Adds an Instant-Message observer
	 * 
	 * @param o the observer
	 */
	public void addInstantMessageListener(InstantMessageListener o);

	/**
	 * Adds an {@link InstantMessageSession} observer
	 * 
	 * @param o the observer
	 */
	public void addSessionListener(SessionListener o);
	
	/**
	 * Returns the session with the given participant
	 */
	public InstantMessageSession getSessionForUser(String participantUri);
	
	/**
	 * Looks up by session ID, whereas getSessionForUser goes by participant URI.
	 */
	public InstantMessageSession getSessionWithId(String sessionId);

    /**
     * Starts a session with several participants; its contribution ID is later used to send, add
     * participants or leave.
     */
    public InstantMessageSession startGroupIMSession(String participantUris[], String subject, String contributionId);

    /**
     * Rejoins an existing group chat at toUri with the given subject.
     */
    public InstantMessageSession rejoinGroupIMSession(String toUri, String subject) throws OblafenException;

    /**
     * Adds url as a participant to the session with contribution ID contribId.
     */
    public void addParticipantToSession(String contribId, String url) throws OblafenException;

    /**
     * Leaves every open IM session at once.
     */
    public void leaveAllIMSession();

    public void leaveIMSessionWithContributionID(String contributionId);

    /**
     * Sends within the session with that contribution ID, unlike the push-mode sendMessage
     * variants.
     */
    public void sendMessageInSession(String message, String contributionId) throws OblafenException;

    /**
     * Registers for is-composing notifications.
     */
    public void addIsComposingListener(IsComposingListener listener);

}
