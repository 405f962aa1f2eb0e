/*
 * Rebuilds the VIP contact list on a TimerTask thread and hands the result to the UI thread. run
 * walks three sources in turn: every buddy in the buddy list whose permission is 2 or 0, then URIs
 * with permission 2, then URIs with permission 0, skipping the local user each time. A HashMap of
 * URIs already seen stops the later passes from repeating a buddy, and addToList further drops
 * URIs the fragment marked as removed, sip: URIs while the dial pattern is tel:, and any URI that
 * Uri.isSameUser matches to an entry already listed. The finished list reaches
 * VipListUpdateRunnable via runOnUiThread on the fragment's activity or, when detached, the
 * current activity.
 */
package com.meldevo.beam;

import android.app.Activity;
import android.content.Context;

import com.meldevo.portal.controllers.ContactHelper;
import com.meldevo.portal.controllers.OblafenController;
import com.meldevo.portal.controllers.UIController;
import com.meldevo.utils.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.TimerTask;

import oblafen.Uri;
import oblafen.buddylist.Buddy;
import oblafen.buddylist.BuddyListService;

/*
     * runs in background
     */
    class VipListRefreshTask extends TimerTask {
        /**
         * Read for removedUris and its activity; VipListUpdateRunnable also reaches the fragment
         * through this field.
         */
        final VipContactsFragment contactsScreen;

        VipListRefreshTask(VipContactsFragment contactsScreen) {
        	super();
        	this.contactsScreen = contactsScreen;
        }

        /**
         * Appends contact unless a filter drops it; both removedUris and contactList are scanned
         * linearly on each call.
         */
        private void addToList(ArrayList contactList, VipContact contact) {
            
            boolean removedUri = false;
            // A null removedUris means nothing has been removed.
            if (contactsScreen.removedUris != null) {
                Iterator it = contactsScreen.removedUris.iterator();
                while (it.hasNext()) {
                    // Compared with Uri.isSameUser rather than string equality.
                    if (Uri
                            .isSameUser((String) it.next(), contact.uri)) {
                        removedUri = true;
                        break;
                    }
                }
            }
            
            // The scheme filter applies only while online, e.g. a pattern starting "tel:" and a
            // contact "sip:user@host" means the contact is dropped, while a "tel:" contact is
            // kept.
            if (OblafenController.isOnline()) {
                //verify if scheme is correct, according to configuration
                String profilePattern = OblafenController.getInstance().getConfig("oblafen_dial_pattern");
                if( profilePattern != null 
                        && profilePattern.startsWith( "tel:" )
                        && contact.uri.startsWith( "sip:" ) ) {
                    Log
                            .log(
                                    "MyVIPContactsFragment: addtoList: ignore, unexpected uri scheme: "
                                    ,contact.uri);
                    // Returning here skips the removed-URI log even if the URI was also removed.
                    return;
                }
            }
            
            if (!removedUri) {// only add to list when it hasn't been
                                // removed.
                Iterator it = contactList.iterator();
                // Duplicates are found with isSameUser, so the first contact added for a user is
                // the one kept.
                boolean found = false;
                while (it.hasNext()) {
                    if (Uri
                            .isSameUser(((VipContact) it.next()).uri, contact.uri)) {
                        found = true;
                        break;
                    }
                }

                if (!found) {
                    contactList.add(contact);
                }
                
            }
            else {
                Log
                        .log(
                                "MyVIPContactsFragment: addtoList: ignore, uri is recently removed: "
                                ,contact.uri);
            }
        }
        
        @Override
        public void run() {
            Log.logDebug("MyVIPContactsFragment: run");
            try {
                Context activity = contactsScreen.getActivity();
                // Only getContentResolver is used from this context, so the application context
                // serves when the fragment is detached.
                if(activity == null)
                	activity = UIController.getAppContext();

                Log.logDebug("MyVIPContactsFragment: activity=", activity);
                
                try {
                    String localUri = OblafenController.getInstance().getLocalUserUri();
                    // A null URI becomes a string so the equals checks below need no null test.
                    if (localUri == null)
                        localUri = "";
                    
                    ArrayList vipList = new ArrayList(12);
                    // URIs handled in this run, used as keys only; a URI is recorded even when
                    // addToList drops its contact, so later passes don't retry it.
                    HashMap uriList = new HashMap();

                    BuddyListService buddyService = OblafenController.getInstance().getBuddyListService();
                    for (Buddy buddy : buddyService.getBuddyList().getBuddies()) {
                    
                        if(localUri.equals(buddy.getUri()))
                            continue;
                        
                        int privacy = buddyService.getBuddyPermissions(buddy.getUri());
                        Log
                                .logDebug("myVIPContactsFragment: RefreshListTask: uri=", buddy.getUri(), ", privacy="
                                                        ,privacy);

                        // Only buddies with permission 2 or 0 enter the list; the permission is
                        // fetched again for the stored value.
                        if(privacy == 2 
                                || privacy == 0) {
                            Log
                                    .logDebug("myVIPContactsFragment: found buddy: uri=", buddy.getUri());
                            VipContact contact = new VipContact();
                            contact.uri = buddy.getUri();
                            contact.privacy   = buddyService.getBuddyPermissions(contact.uri);

                            //add android account identity
                            contact.contact = ContactHelper.getContactByUri( activity.getContentResolver(), new Uri(contact.uri) );
                            addToList(vipList, contact);
                            uriList.put(buddy.getUri(), "");
                        }
                        else {
                            Log
                                    .logDebug("myVIPContactsFragment: found buddy: uri=", buddy.getUri(), " - not VIP, ignore");
                        }
                    }
                
                    // Second pass: permission-2 URIs that were not already seen as buddies.
                    String uris[] = buddyService.getBuddiesWithPermissions(2);
                    if(uris!=null && uris.length > 0) {
                        for(int i=0; i<uris.length; ++i) {
                            String uri = uris[i];
                        
                            //check for duplication and local uri filter
                            if(uriList.containsKey(uri) || localUri.equals(uri))
                                continue;
                            
                            Log.logDebug("myVIPContactsFragment: found PRIVACY_LOCATION: uri=", uri);
                            uriList.put(uri, "");
                            VipContact contact = new VipContact();
                            contact.uri   = uri;
                            contact.privacy = 2;
                        
                        //add android account identity
                            contact.contact = ContactHelper.getContactByUri( activity.getContentResolver(), new Uri(uri) );
                            addToList(vipList, contact);
                        }
                    }
                
                    // Third pass: permission-0 URIs not seen in either earlier pass.
                    uris = buddyService.getBuddiesWithPermissions(0);
                    if(uris!=null && uris.length > 0) {
                        int count = uris.length;
                        for(int i=0; i<count; i++) {
                            String uri = uris[i];
                        
                        //check for duplication and local uri filter
                            if(uriList.containsKey(uri) || localUri.equals(uri))
                                continue;
                            
                            Log.logDebug("myVIPContactsFragment: found PRIVACY_STATUS: uri=", uri);
                            uriList.put(uri,"");
                            VipContact contact = new VipContact();
                            contact.uri   = uri;
                            // Stored as 0, matching the permission-0 query of this pass.
                            contact.privacy = 0;
                        
                        //add android account identity
                            contact.contact = ContactHelper.getContactByUri( activity.getContentResolver(), new Uri(uri) );
                            addToList(vipList, contact);
                        }
                    }
                    uriList.clear();	//clean up
                
                    // Falls back to the current activity when the fragment is detached; a null
                    // here throws and is caught below.
                    Activity ui = contactsScreen.getActivity();
                    if(ui == null)
                        ui = UIController.getCurrentActivity();
                    
                    // The whole list is handed over; the adapter is built from it on the UI
                    // thread.
                    ui.runOnUiThread(new VipListUpdateRunnable(this, vipList));

                } catch (Exception e) {
                    // Any failure while building is printed and no update is posted, so the screen
                    // keeps its previous list.
                    e.printStackTrace();
                }	
            } catch (Exception e) {
                e.printStackTrace();
            }	

        }
    }
