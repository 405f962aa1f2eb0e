package oblafen.im;

import java.util.Map;

/**
 * Listener for Instant-Messaging events
 */
public interface InstantMessageListener {

	/**
	 * Called when the remote party sends a message
	 * 
	 * @param remoteUri the URI of the peer
	 * @param subject the message text
	 * @param contentType the Content-Type header
	 * @param content the binary content
	 * @param contentDispositionHeader the Content-Disposition header
	 * @param params the list of params in the message
	 */
	public void onInstantMessageReceived(String remoteUri, String subject,
			String contentType, byte[] content, String contentDispositionHeader,
			Map params);

	/**
	 * Called when the remote party acknowledges send message
	 * 
	 * @param msgId the ID provided by the API at send message
	 * @param failed if the remote party reported the message was successful 
	 */
	public void onInstantMessageSentConfirmation(String msgId, boolean failed, int code,
			String response);

    /**
     * Reports the number of waiting voicemails for the given URI.
     */
    public void onPendingVoicemailIndicator(int vmCount, String uri);
}
