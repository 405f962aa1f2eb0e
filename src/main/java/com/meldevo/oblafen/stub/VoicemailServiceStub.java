/*
 * Keeps voicemail in two in-memory lists, an inbox and an outbox, seeded with one read inbox
 * message whose URI comes from the first buddy of the buddy-list stub. getFolder maps folder 0 to
 * the inbox and 1 to the outbox and hands out the lists themselves, so changes made by callers
 * through send, delete or the returned lists are visible to every later query. Livecast blocking
 * is tracked in two lists, one of URIs and one of SIP URIs. Listeners are stored but never
 * notified here.
 */
package com.meldevo.oblafen.stub;

import android.graphics.Bitmap;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import oblafen.buddylist.Buddy;
import oblafen.voicemail.Bubble;
import oblafen.voicemail.Videocast;
import oblafen.voicemail.Voicemail;
import oblafen.voicemail.VoicemailService;
import oblafen.voicemail.VoicemailServiceListener;

/**
 * Stub implementation of {@link VoicemailService}.
 */
public class VoicemailServiceStub implements VoicemailService {

    /**
     * Listeners are added without duplicates and removed, but no method here calls them.
     */
    private final ArrayList listeners = new ArrayList(3);
    private final BuddyListServiceStub buddyListService; 
    /**
     * getBlockedLivecastUsers reads this URI list, while isLivecastBlockedForUser reads the SIP
     * list below.
     */
    private final ArrayList livecastBlockList = new ArrayList(10);
    private final ArrayList livecastBlockSipList = new ArrayList(10);
    private final ArrayList inbox = new ArrayList(20);
    private final ArrayList outbox = new ArrayList(20);
    
    public VoicemailServiceStub(OblafenClientStub client) {
        // The client must already hold a BuddyListServiceStub under "buddylist" with at least one
        // buddy; otherwise the cast or buddies[0] throws.
        buddyListService = (BuddyListServiceStub) client.getService("buddylist");

        Buddy[] buddies = buddyListService.getBuddyList().getBuddies();
    	
    	Voicemail v1 = new Voicemail();
    	v1.uri = buddies[0].getUri();
    	v1.read = true;
    	v1.uploaded = true;
        v1.transcoded = true;
    	v1.duration = 15;
        v1.rtmpUrl = "rtmp://dummyurl";
        v1.httpUrl = "http://dummyurl";
    	// received one day ago
    	v1.timestamp = System.currentTimeMillis() - 86400000L;
    	
    	inbox.add(v1);
    }

    @Override
    public void addListener(VoicemailServiceListener listener) {
        if( !listeners.contains(listener) ) {
            listeners.add(listener);
        }
    }

    @Override
    public void blockLivecastForUser(String uri, String sipUri, boolean blocked) {
        // Entries are keyed by uri; sipUri is kept in a separate list for lookups. Blocking twice
        // keeps a single entry.
        if( blocked ) {
            if( ! livecastBlockList.contains( uri ) ) {
                livecastBlockList.add( uri );
            }
            if( ! livecastBlockSipList.contains( sipUri ) ) {
                livecastBlockSipList.add( sipUri );
            }
        } else {
            livecastBlockList.remove( uri );
            livecastBlockSipList.remove( sipUri );
        }
    }

    @Override
    public Voicemail create(String buddyUri, int priority) {
        Voicemail result = new Voicemail();
        result.uri = buddyUri;
        result.outgoing = true;
        result.read = true;
        result.rtmpUrl = "rtmp://dummyurl";
        return result;
    }

    @Override
    public Videocast createVideoCast(String buddyUri, boolean enableCb) {
        Videocast result = new Videocast();
        result.link = "http://dumylink";
        result.rtmpUrl = "rtmp://dummyurl";
        result.uri = buddyUri;
        result.callbackEnabled = enableCb;

        return result;
    }

    @Override
    public void delete(List mail){
        // Copies the argument first, so passing the live list from getFolder does not trigger
        // ConcurrentModificationException while delete removes from it.
        for( Iterator it = new ArrayList(mail).iterator(); it.hasNext();) {
            Voicemail mi = (Voicemail)it.next();
            delete(mi);
        }
    }

    @Override
    public void delete(Voicemail voicemail) {
        // Matches by equals; the outbox is searched only when the inbox held no match.
        if( ! inbox.remove(voicemail) ) {
            outbox.remove(voicemail);
        }
    }

    @Override
    public List downloadFolder(int folder) {
        // No download takes place; the same live list as getFolder is returned.
        return getFolder(folder);
    }

    @Override
    public Bitmap downloadThumb(Voicemail voicemail) {
        return StubData.getInstance().loadBitmap(StubData.videomailThumbResId);
    }

    @Override
    public void downloadVideoFile(Voicemail voicemail, Bubble listener) {

    }

    @Override
    public String[] getBlockedLivecastUsers() {
        return (String[]) livecastBlockList.toArray(new String[livecastBlockList.size()]);
    }

    @Override
    public List getFolder(int folder) {
        if( folder == 0 ) {
            // The stored list is returned, not a copy. Any folder other than 0 or 1 gives null.
            return inbox;
        } else if( folder == 1 ) {
            return outbox;
        } else {
            return null;
        }
    }

    @Override
    public String getLocalVideoFile(Voicemail voicemail) {
        StringBuilder sb = new StringBuilder(30);
        // For id 7 the path is "/sdcard/mail_7.3gp".
        sb.append("/sdcard/").append("mail_").append(voicemail.id).append(".3gp");
        return sb.toString();
    }

    @Override
    public int getUnreadMailCount() {
        // Counts unread messages in both folders together.
        int i = 0;
        for(Iterator it = inbox.iterator(); it.hasNext();) {
            Voicemail vi = (Voicemail) it.next();
            if( !vi.read ) {
                i += 1;
            }
        }
        for(Iterator it = outbox.iterator(); it.hasNext();) {
            Voicemail vi = (Voicemail) it.next();
            if( !vi.read ) {
                i += 1;
            }
        }
        return i;
    }

    @Override
    public Voicemail getVoicemail(int mid) {
        // Returns the first message with this id, searching the inbox before the outbox, or null
        // if there is none.
        for(Iterator it = inbox.iterator(); it.hasNext();) {
            Voicemail vi = (Voicemail) it.next();
            if( vi.id == mid ) {
                return vi;
            }
        }
        for(Iterator it = outbox.iterator(); it.hasNext();) {
            Voicemail vi = (Voicemail) it.next();
            if( vi.id == mid) {
                return vi;
            }
        }
        return null;
    }

    @Override
    public boolean isLivecastBlockedForUser(String sipUri) {
        return livecastBlockSipList.contains(sipUri);
    }

    @Override
    public void markAsRead(Voicemail vbs) {
        vbs.read = true;
    }

    public void removeListener(VoicemailServiceListener listener) {
        listeners.remove(listener);;
    }

    @Override
    public void send(Voicemail voicemail) {
        // No duplicate check, so sending the same message twice stores it twice; sendAndTranscode
        // does the same.
        outbox.add(voicemail);
    }

    @Override
    public void sendAndTranscode(Voicemail voicemail) {
        outbox.add(voicemail);
    }

    @Override
    public void sendEmailLink(Voicemail vbs, String sipUri, String body) {
        
    }

    @Override
    public void sendVideocast(List buddies, Videocast videoCast) {
    }

    @Override
    public void uploadVideoFile(Voicemail voicemail, Bubble listener) {
        // Reports completion at once, on the calling thread, with a null argument.
        listener.onTransferComplete(null);
    }

    public String getName() {
        return "voicemail";
    }

    @Override
    public int getState() {
        // Fixed value, as in the telephony stub.
        return 4;
    }

    @Override
    public void terminate() {
        // The inbox and outbox are kept; only the block lists and listeners are emptied.
        livecastBlockList.clear();
        livecastBlockSipList.clear();
        listeners.clear();
    }
}
