package oblafen.chat;

/**
 * Events of RCS group chats.
 */
public interface RcsGroupChatListener
{
    void onNewGroupChat(String localId, String conversationId, String[] participants, int status);

    void onGroupMessage(String messageId, String conversationId, String contributionId, String contentType, String text, int chunks);

    void onChatMessageSucceeded(String messageId, String conversationId);

    void onChatMessageFailed(String messageId, String conversationId, int errorCode);

    void onComposing(String conversationId, String[] composers);

    void onConnectivityChange(String conversationId, int state);

    void onParticipantChange(String conversationId, String uri, int change, int state);
}
