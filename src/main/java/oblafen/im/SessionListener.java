package oblafen.im;

/**
 * Events of chat sessions and of the instant messages sent and received in them.
 */
public interface SessionListener
{
    void onIncomingChatSession(String sessionId, boolean autoAccept);

    void onSessionStateChanged(String sessionId, boolean multiparty, int state);

    void onParticipantsUpdate(String sessionId, IMParticipant[] participants);

    void onInstantMessageReceived(String remoteUri, boolean oneToOne, String displayName, String sessionId, byte[] content, String contentType);

    void onInstantMessageSuccessful(String messageId, String remoteUri);

    void onInstantMessageFailed(String messageId, String remoteUri, int errorCode, String reason);
}
