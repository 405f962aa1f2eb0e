/*
 * Declares group chat operations, each addressed by a conference ID string: listener registration,
 * creating, accepting or rejecting a chat, adding participants, leaving, display names, composing
 * state and messages.
 */
package oblafen.chat;

import oblafen.OblafenException;
import oblafen.OblafenSession;
import oblafen.Uri;

public interface RcsGroupChatService extends OblafenSession{
    
    /**
     * A compile-time constant, so its value is inlined into any code that reads it.
     */
    public static final String SERVICE_NAME = "groupchat";
    
    /* ---------------Start Listener--------------------- */
    public void addGroupChatListener(RcsGroupChatListener listener);
    
    public void removeGroupChatListener(RcsGroupChatListener listener);
    /* ---------------End   Listener--------------------- */
    
    /** Return array of opened conference IDs */
    public String[] getAllGroupChats();
    
    public String createGroupChat(String [] participants, String message, String subject);
    public void    rejectGroupChat(String conferenceId);
    public void    acceptGroupChat(String conferenceId);
    public void    addParticipants(String conferenceId, String[] participants);
    public void    leaveAllGroupChat();
    public void    leaveGroupChat(String conferenceId);
    public void    setDisplayName(String conferenceId, String displayName);
    /**
     * The returned RcsGroupChatInfo keeps raw participants; getParticipants drops repeated URIs
     * and filterOutMyself removes the local user.
     */
    public RcsGroupChatInfo getGroupChatInfo(String conferenceId);
    public void    sendComposingNotification(String conferenceId, boolean state);
    /**
     * Returns Uri objects, while sendComposingNotification takes only a boolean for the local
     * user's state.
     */
    public Uri[] getComposingNotifications(String conferenceId);
    /**
     * The only method here declared to throw OblafenException.
     */
    public String sendMessage(String conferenceId, String message, String mime) throws OblafenException;

}
