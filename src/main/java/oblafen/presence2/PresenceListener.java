package oblafen.presence2;

/**
 * Listen the the asynchronous event triggered during a
 * presence operation.
 */
public interface PresenceListener {

    /**
     * Subscription to someone's presence event has been successfully achieved.
     *
     * @param uri Remote user uri.
     */
    public void onSubscribeSucceeded(String uri);

    /**
     * Subscription to someone's presence event has fail.
     *
     * @param uri     Remote user uri.
     * @param reason  Failed reason error code.
     * @param message Message associated to the reason.
     */
    public void onSubscribeFailed(String uri, int reason, String message);

    /**
     * Subscription to someone's presence event has been terminated.
     *
     * @param uri Remote user uri.
     */
    public void onSubscribeTerminated(String uri);

    /**
     * Presence information of someone has been notified.
     *
     * @param uri            Remote user uri.
     * @param presenceBuffer Notify payload.
     * @param contentType    Content type of the payload.
     */
    public void onNotify(String uri, byte[] presenceBuffer, String contentType);

}
