package oblafen.im;

/**
 * Is-composing notifications of a chat.
 */
public interface IsComposingListener
{
    void onIsComposingUpdate(String remoteUri, String displayName, String sessionId, boolean composing);
}
