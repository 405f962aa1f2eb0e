package oblafen.im;

import java.util.List;

import oblafen.OblafenException;
import oblafen.Uri;

/**
 * Instant-Messaging session interface
 */
public interface InstantMessageSession {
	
	/**
	 * Returns the session ID
	 * 
	 * @return the ID
	 */
	public String getSessionId();
	
	/**
	 * Returns true if the session is incoming
	 * 
	 * @return true or false
	 */
	public boolean isIncoming();
	
	/**
	 * Returns the remote URI
	 * 
	 * @return the URI
	 */
	public String getRemoteUri();
	
	/**
	 * Returns the remote display name
	 * 
	 * @return the display name
	 */
	public String getRemoteDisplayName();

	/**
	 * Returns the state of the im session
	 */
	public int getState();

    public void sendMessage(String contributionId) throws OblafenException;

	/**
	 * Accept the incoming instant messaging session
	 */
	public void accept();

	public void addParticipant(String contributionId) throws OblafenException;

    /**
     * The contribution ID names the conversation; the service uses it to send in, add to and leave
     * group sessions.
     */
    public String getContributionId();

    public void initGroupChat();

	/**
	 * Leave the current instant messaging session
	 */
	public void terminate();

	/**
	 * Tells the peer whether the local user is typing.
	 */
	public void notifyIsComposing(boolean isComposing);

	public Uri getInitiatorUri();
	
	public String getSubject();

	public boolean isGroupChat();

	/**
	 * Raw list; this interface does not fix the element type.
	 */
	public List getParticipants();
	
	/**
	 * Participants currently typing, as a raw list.
	 */
	public List getWhoIsComposing();

    public boolean isMostRecent();

}
