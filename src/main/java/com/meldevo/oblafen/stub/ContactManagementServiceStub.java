/*
 * Stands in for the presence service by keeping the local user's VCard in memory; almost every
 * other call does nothing or returns an empty or fixed value. OblafenClientStub constructs it, and
 * it fetches the buddy list service from that client by name. That service must already be
 * registered as a BuddyListServiceStub, or the cast fails.
 */
package com.meldevo.oblafen.stub;

import java.util.HashMap;
import java.util.Map;

import oblafen.buddylist.Buddy;
import oblafen.buddylist.Watcher;
import oblafen.presence.PresenceListener;
import oblafen.presence.PresenceService;
import oblafen.vcard.VCard;

public class ContactManagementServiceStub implements PresenceService {

    /**
     * Starts as an empty VCard. updateMyVCard replaces the reference without copying, so the
     * service and the caller share the object passed in.
     */
    private VCard myVCard = new VCard();
    private final HashMap vcardCache = new HashMap();
    private final BuddyListServiceStub buddyListService;

    public void sharePresence(int status, String identity, String caps, String message, int activity)
    {
    }
    
    public void removePresence(String identity, String serviceCaps)
    {
    }
    
    ContactManagementServiceStub(OblafenClientStub oblafenClient) {
        buddyListService = (BuddyListServiceStub) oblafenClient.getService("buddylist");
    }

    public String getName() {
        return "ContactManagementService";
    }

    public int getState() {
        return 4;
    }

    public void terminate() {
        // Only the cache is cleared; the local VCard survives termination.
        vcardCache.clear();
    }

    public void convertImsBuddyToNative(String serviceCaps, String phoneNumber) {
	}
    
    public void acceptPresenceInvitation(final int status, final String tagline,
            final Watcher watcher, final String favLink) {
        
    }

    public void rejectPresenceInvitation(Watcher watcher) {
        
    }

    public VCard getMyVCard() {
        return myVCard;
    }

    public void updateMyVCard(VCard vcard) {
        myVCard = vcard;
    }

    public Buddy getPresenceInfoByUID(String uid) {
        return null;
    }

    public String getContactUID(String serviceCaps) {
        return null;
    }

    public void addListener(PresenceListener listener) {

    }

    public void removeListener(PresenceListener listener) {

    }

    public int isPollingContacts() {
        return 0;
    }

	public void setAutoRemoveRcsBuddiesIfAbsentFromAddressBook(boolean remove)	{}
	
    public Map getUidToUriMap() {
        // A new empty map on every call, so changes made by the caller are not kept.
        return new HashMap();
    }

    public long getLastContactDbUpdateTs() {
        return 0;
    }

}
