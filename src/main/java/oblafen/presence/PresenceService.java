package oblafen.presence;

import java.io.IOException;
import java.util.Map;

import oblafen.OblafenException;
import oblafen.OblafenSession;
import oblafen.buddylist.Buddy;
import oblafen.buddylist.Watcher;
import oblafen.vcard.VCard;

/**
 * Presence sharing and contact lookup. sharePresence and acceptPresenceInvitation take a
 * caller-chosen callId, which is returned in the matching event. Contacts are addressed either by
 * UID or by URI, and getContactUID maps a URI to a UID. isPollingContacts returns an int, 1 or 0,
 * not a boolean. getUidToUriMap returns a raw Map, with no declared key or value types. The vCard
 * methods throw IOException, while the sharing methods throw OblafenException.
 */
public interface PresenceService extends OblafenSession {
    
    /**
     * Set the preference to auto-remove all RCS Buddies if there address disappears from the phone's address book
     * 
     * @param value The flag value.
     */
    public void setAutoRemoveRcsBuddiesIfAbsentFromAddressBook(boolean value);

    /**
     * Pass in a listener to use the service. A listener allows to be notified of the service events.
     * 
     * @param listener see {@link PresenceListener}
     */
    public void addListener(PresenceListener listener);
    
    /**
     * Setup part of presence sharing.
     * 
     * @param callId a unique call ID to be set in the call and returned in the associated event
     * @param existingUid 
     * @param uri the URI of the recipient whose presence the local currently wants to share
     * @param displayName The displayname of the new Watcher
     * @param presenceMask The presence bitmask
     */
    public void sharePresence(int callId, String existingUid, String uri, String displayName, int presenceMask) throws OblafenException;
    
    /**
     * Turn around part of presence sharing
     * 
     * @param callId a unique call ID to be set in the call and returned in the associated event
     * @param existingUid 
     * @param watcher The watcher whose invitation is accepted
     * @param displayName The displayname of the new Watcher
     */
    public void acceptPresenceInvitation(int callId, String existingUid, Watcher watcher, String displayName) throws OblafenException;

    /**
     * Turn around part of presence sharing
     * 
     * @param watcher The watcher whose invitation is rejected
     */
    public void rejectPresenceInvitation(Watcher watcher) throws OblafenException;
    
    /**
     * Removes presence sharing (Stops being a watcher).
     * 
     * @param existingUid
     * @param uri
     */
    public void removePresence(String existingUid, String uri) throws OblafenException;
    
    /**
     * Gets the UID from the given CPIM URL
     * @param uriToMatch The URI to match against the contact entries.
     * @return UID
     */
    public String getContactUID(String uriToMatch);
    
    /**
     * Gets the presence properties given a UID
     * @param uid The UID of the contact.
     * @return The presence properties.
     */
    public Buddy getPresenceInfoByUID(String uid);

    /**
     * Gets the VCard of the presence service.
     * @return The vCard of presence service.
     */
    public VCard getMyVCard() throws IOException;
    
    /**
     * Updates the VCard of the presence service.
     * @param vCard A vCard
     */    
    public void updateMyVCard(VCard vCard) throws IOException;
    
    /**
     * Converts an IMS buddy to a native contact.
     * 
     * @param imsCpimUID
     * @param nativeId
     */
    public void convertImsBuddyToNative(String imsCpimUID, String nativeId) throws OblafenException;
    
    /**
     * Internal: Used to detect if the library is already polling for contact changes
     * @return 1 if it is polling otherwise 0.
     */
    public int isPollingContacts();

    /**
     * Internal: Used to get the time when the contact db was last checked for updates 
     */    
    public long getLastContactDbUpdateTs();

    /**
     * Gets the internal Uri to Uid Map
     * 
     * @return A Map
     */    
    public Map getUidToUriMap();
}
