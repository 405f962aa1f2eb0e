package oblafen.chat;

import oblafen.OblafenSession;
import oblafen.im.InstantMessageListener;
import oblafen.im.InstantMessageSession;
import oblafen.im.IsComposingListener;

/**
 * One-to-one chat service, named "chat", in which a remote party is identified by its URI string.
 * The service holds a block list that is queried and edited by URI. It also tracks who is
 * composing, both remote parties (isComposing) and the local user (notifyIsComposing).
 * markMessageAsDisplayed needs both the originator URI and its IMDN message ID. sendMessage
 * returns the message ID of the sent message. extendToConference upgrades an existing one-to-one
 * session to a group session, under the given groupChatId.
 */
public interface RcsMessagingService extends OblafenSession {
    /** Service name. */
    public final static String SERVICE_NAME = "chat";
    
    /**
     * Add a InstantMessage Listener 
     *
     * @param l listener
     */
    public void addInstantMessageListener(InstantMessageListener l);
    
    /**
     * Remove a InstantMessage Listener 
     *
     * @param l listener
     */
    public void removeInstantMessageListener(InstantMessageListener l);
    
    /**
     * Get the list of URIs that have been block to speak with
     *
     */
    public String[] getBlockedList();
    
    /**
     * Add a URI to the list of blocked URIs
     *  
     *  @param uri - a URI (e.g. sip:xyz@operator.example) 
     *  
     */
    public void addBlockedUri(String uri);
    
    /**
     * Return true of the URI is in the list of blocked URIs
     * 
     * @param uri - a URI (e.g. sip:xyz@operator.example)
     *
     */
    public boolean isBlockedUri(String uri);
    
    /**
     * Remove a URI from the list of blocked URIs
     * 
     * @param uri - a URI (e.g. sip:xyz@operator.example)
     *
     */
    public void removeBlockedUri(String uri);

    /**
     * Return true if some remote is composing 
     * 
     * @param uri - a URI (e.g. sip:xyz@operator.example)
     *
     */
    public boolean isComposing(String uri);
    
    /**
     * Notifies the chat service if I am composing or not 
     * 
     * @param uri - a URI (e.g. sip:xyz@operator.example)
     *
     */
    public void notifyIsComposing(String uri, boolean state);
    
    /**
     * Mark the messageID as having been displayed (not delivered) 
     * 
     * @param originator RCS URI that sent us the message with the ID = messageId
     * @param messageId (final aka imdnMessageId)
     *
     */
    public int markMessageAsDisplayed(String originator, String messageId);
    

    /**
     * Internal: Add a listener. 
     *  
     * @param l listener.
     */
    public void addIsComposingListener(IsComposingListener l);
    
    /**
     * Internal: Remove a listener
     * 
     * @param l listener
     */
    public void removeIsComposingListener(IsComposingListener l);
    
    /**
     * Internal: send a message to a URI.
     * 
     * @param uri - a URI (e.g. sip:xyz@operator.example)
     * @param text - the message text
     * @return the message Id for the message.
     *
     */
    public String sendMessage(String uri, String text);

    /**
     * Notifies the chat service that a chat view is opened or not
     * 
     * @param uri - a URI (e.g. sip:xyz@operator.example)
     * 
     */
    public void chatOpened(String uri);
    
    /**
     * Instructs the service to end a chat with a given uri
     * 
     * @param uri - a URI (e.g. sip:xyz@operator.example)
     * 
     */
    public void endChat(String uri);

    /**
     * Internal: Upgrades 1-1 IP-IM session to 1-N IP-IM session
     * 
     * @param groupChatId - the group chat id.
     * @param participants - participants
     * @param subject - groupchat subject
     */
    public InstantMessageSession extendToConference(String groupChatId, String[] participants, String subject);
}
