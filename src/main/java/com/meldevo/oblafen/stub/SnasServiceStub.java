/*
 * Fakes a social-network feed service. Feeds are kept in a per-user cache keyed by user URI, and a
 * feed is filled with three sample messages the first time it is read. Message ids take the form
 * "<uri>_msg<n>", and getMessageWithId cuts an id at its last underscore to find the owning feed
 * again, so comments, reply lookups and posts all work on the cached lists. The buddy list stub
 * supplies the local user as the author of posts and comments, and the first buddy is used as the
 * default feed owner. Friends are random buddies made afresh on each call.
 */
package com.meldevo.oblafen.stub;

import android.graphics.Bitmap;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Random;

import oblafen.buddylist.Buddy;
import oblafen.buddylist.BuddyListService;
import oblafen.snas.SnasAlbum;
import oblafen.snas.SnasFriend;
import oblafen.snas.SnasMessage;
import oblafen.snas.SnasService;
import oblafen.voicemail.Videocast;

public class SnasServiceStub implements SnasService {
    /**
     * 1000*60*60*24 = 86,400,000 ms, which fits in int arithmetic before being widened to long.
     */
    private static final long ONE_DAY = 1000 * 60 * 60 * 24;

    private final BuddyListService buddyListService;

    /**
     * Maps a user URI to that user's mutable List of SnasMessage objects; the lists are returned
     * directly, so callers see later posts.
     */
    private final HashMap snasCache = new HashMap();

    SnasServiceStub(OblafenClientStub clientStub) {
        buddyListService = (BuddyListService) clientStub.getService("buddylist");
    }

    /**
     * @see oblafen.snas.SnasService#deletePhoto(java.lang.String)
     */
    public void deletePhoto(String photoId) {
    }

    /**
     * @see oblafen.snas.SnasService#fetchComments(oblafen.snas.SnasMessage)
     */
    public boolean fetchComments(SnasMessage message) {
        boolean result = false;
        // Only messages in an already cached feed are found, so a message whose feed was never
        // loaded gives false.
        SnasMessage detailedMsg = getMessageWithId(message.msgId);
        if (detailedMsg != null) {
            message.replies = detailedMsg.replies;

            // Returns true when the cached message has a replies list, even an empty one; only the
            // third sample message starts with replies.
            if (message.replies != null) {
                result = true;
            }
        }

        return result;
    }

    /**
     * @param accountId
     * @see oblafen.snas.SnasService#fetchConnectionStatus(int)
     */
    public int fetchConnectionStatus(int accountId) {
        return 0;
    }

    /**
     * @see oblafen.snas.SnasService#fetchMessages()
     */
    public List fetchMessages() {
        // Uses the first entry of the buddy list as the feed owner, so this needs at least one
        // buddy.
        return getMessagesForUser(buddyListService.getBuddyList().getBuddies()[0].getUri());
    }

    /**
     * @see oblafen.snas.SnasService#fetchUserFeed(java.lang.String)
     */
    public List fetchUserFeed(String uri) {
        List messages = (List) snasCache.get(uri);

        // A feed is filled with samples only when nothing is cached for that URI; a feed first
        // made by postToFeed never gets the samples.
        if (messages == null) {
            messages = createDefaultMessageList(uri);
            snasCache.put(uri, messages);
        }

        return messages;
    }

    /**
     * @param uri
     */
    private ArrayList createDefaultMessageList(String uri) {
        // Builds three messages, for example for "u": ids u_msg1, u_msg2 and u_msg3, dated one,
        // two and three days before now.
        ArrayList al = new ArrayList(10);

        // First message
        SnasMessage m = new SnasMessage();
        m.from = uri;
        m.msgId = uri + "_msg1";
        m.sns = 0;
        m.message = "This is a sample message from Facebook";
        m.timestamp = System.currentTimeMillis() - ONE_DAY;
        al.add(m);

        // Second message
        m = new SnasMessage();
        m.from = uri;
        m.msgId = uri + "_msg2";
        m.sns = 2;
        m.message = "This is a sample Tweet";
        m.timestamp = System.currentTimeMillis() - 2 * ONE_DAY;
        al.add(m);

        // Third message
        m = new SnasMessage();
        m.from = uri;
        m.msgId = uri + "_msg3";
        m.sns = 0;
        m.message = "Hello everyone!";
        m.timestamp = System.currentTimeMillis() - 3 * ONE_DAY;

        // Only this third message starts with comments, dated two days and one day ago, so they
        // come after the message itself.
        m.replies = new ArrayList(3);

        SnasMessage comment = new SnasMessage();
        comment.from = m.from;
        comment.message = "This is a sample comment";
        comment.timestamp = System.currentTimeMillis() - 2 * ONE_DAY;
        m.replies.add(comment);

        comment = new SnasMessage();
        comment.from = m.from;
        comment.message = "This is a second comment";
        comment.timestamp = System.currentTimeMillis() - ONE_DAY;
        m.replies.add(comment);

        al.add(m);
        return al;
    }

    /**
     * @see oblafen.snas.SnasService#getConnectionStatus(int)
     */
    public int getConnectionStatus(int accountId) {
        return 1;
    }

    /**
     * @param status
     * @see oblafen.snas.SnasService#getFriends(int)
     */
    public List getFriends(int status) {
        ArrayList friends = new ArrayList();

        // Seeded with the current time, so each call gives a different set of twelve friends, all
        // with the requested status.
        Random r = new Random(System.currentTimeMillis());

        for (int i = 1; i <= 12; i++) {
            Buddy b = BuddyListServiceStub.generateRandomBuddy(r, true);

            SnasFriend f = new SnasFriend();
            f.avatarUrl = b.avatarURL;
            f.displayName = b.getDisplayName();
            f.status = status;
            f.tagLine = b.tagLine;
            f.uri = b.getUri();
            friends.add(f);
        }

        return friends;
    }

    /**
     * @param uri
     */
    public SnasMessage getMessageWithId(String uri) {
        try {
            // Retrieve the user
            int p = uri.lastIndexOf('_');

            // A message id needs an underscore. For example "sip:a_b_msg2" splits at the last one
            // into the user "sip:a_b", so underscores inside the URI still work.
            if (p > -1) {
                String userUri = uri.substring(0, p);

                // Only looks in the cache and never creates a feed, so an unloaded user gives
                // null.
                List messages = (List) snasCache.get(userUri);

                if (messages != null) {
                    Iterator i = messages.iterator();

                    while (i.hasNext()) {
                        SnasMessage msg = (SnasMessage) i.next();
                        if (uri.equals(msg.msgId)) {
                            return msg;
                        }
                    }
                }
            }
        } catch (Exception e) {
            // A null id makes lastIndexOf throw; the exception is printed and the method falls
            // through to return null.
            e.printStackTrace();
        }

        // Also reached when no id matches, including comment ids of "unknown", which are never in
        // the top-level lists.
        return null;
    }

    /**
     * @see oblafen.snas.SnasService#getMessages()
     */
    public List getMessages() {
        // Same lookup as fetchMessages: the first buddy's feed, created with samples if missing.
        return getMessagesForUser(buddyListService.getBuddyList().getBuddies()[0].getUri());
    }

    /**
     * @param uri
     * @see oblafen.snas.SnasService#getMessagesForUser(java.lang.String)
     */
    public List getMessagesForUser(String uri) {
        // Same cache-or-create logic as fetchUserFeed, so both return the same list for a given
        // URI.
        List messages = (List) snasCache.get(uri);

        if (messages == null) {
            messages = createDefaultMessageList(uri);
            snasCache.put(uri, messages);
        }

        return messages;
    }

    /**
     * @param uri
     * @param fullSize
     */
    public Bitmap getPhoto(String uri, boolean fullSize) {
        return null;
    }

    /**
     * @param album
     * @see oblafen.snas.SnasService#getPhotoAlbumContent(oblafen.snas.SnasAlbum)
     */
    public void getPhotoAlbumContent(SnasAlbum album) {
    }

    /**
     * @param uri
     * @param sharedAlbums
     * @see oblafen.snas.SnasService#getPhotoAlbums(java.lang.String, boolean)
     */
    public List getPhotoAlbums(String uri, boolean sharedAlbums) {
        return new ArrayList(0);
    }

    /**
     * @param accountId
     * @see oblafen.snas.SnasService#getProvisioningUrl(int)
     */
    public String getProvisioningUrl(int accountId) {
        return null;
    }

    /**
     * @param accountId
     * @see oblafen.snas.SnasService#getReachableContacts(int)
     */
    public List getReachableContacts(int accountId) {
        return null;
    }

    /**
     * @param accountId
     * @see oblafen.snas.SnasService#getXmppProvisioningUrl(int)
     */
    public String getXmppProvisioningUrl(int accountId) {
        return null;
    }

    /**
     * @param accountId
     * @see oblafen.snas.SnasService#getXmppStatus(int)
     */
    public int getXmppStatus(int accountId) {
        return 1;
    }

    /**
     * @param friends
     * @param accountId
     * @see oblafen.snas.SnasService#importFriends(java.util.List, int)
     */
    public void importFriends(List friends, int accountId) {
    }

    /**
     * @param accountId
     * @see oblafen.snas.SnasService#loginXmpp(int)
     */
    public int loginXmpp(int accountId) {
        return -1;
    }

    /**
     * @param message
     * @param text
     */
    public SnasMessage postComment(SnasMessage message, String text) {
        // Add a dynamic comment
        Buddy myself = buddyListService.getMyself();

        // Comments are written as the local user, with the current time and a fixed id that
        // getMessageWithId never finds.
        SnasMessage comment = new SnasMessage();
        comment.from = myself.getUri();
        comment.message = text;
        comment.timestamp = System.currentTimeMillis();
        comment.msgId = "unknown";
        comment.sns = 0;

        // Creates the reply list on first use, so messages without comments can take one.
        if (message.replies == null) {
            message.replies = new ArrayList(1);
        }

        message.replies.add(comment);

        return comment;
    }

    /**
     * @param uri
     * @param text
     */
    public SnasMessage postComment(String uri, String text) {
        // Resolves the id through getMessageWithId, so the id must belong to a feed that is
        // already cached.
        return postComment(getMessageWithId(uri), text);
    }

    /**
     * @param accountId
     * @param uri
     * @param text
     * @see oblafen.snas.SnasService#postToFeed(int, java.lang.String, java.lang.String)
     */
    public SnasMessage postToFeed(int accountId, String uri, String text) {
        // Add a dynamic message
        List messages = (List) snasCache.get(uri);

        // Posting to an unseen URI starts an empty feed instead of the sample one.
        if (messages == null) {
            messages = new ArrayList(5);
            snasCache.put(uri, messages);
        }

        // The new number follows the current list size: after the three samples the first post
        // becomes "<uri>_msg4", and in a feed started here it becomes "<uri>_msg1".
        int p = messages.size() + 1;

        SnasMessage message = new SnasMessage();
        message.from = buddyListService.getMyself().getUri();
        message.message = text;
        message.timestamp = System.currentTimeMillis();
        // Built with the same "<uri>_msg<n>" form, so getMessageWithId and postComment can find
        // the new post.
        message.msgId = uri + "_msg" + p;
        message.sns = 0;

        messages.add(message);

        return message;
    }

    /**
     * @param accountId
     * @param text
     * @see oblafen.snas.SnasService#postToMyFeed(int, java.lang.String)
     */
    public int postToMyFeed(int accountId, String text) {
        return 0;
    }

    /**
     * @param video
     * @see oblafen.snas.SnasService#publishVideo(oblafen.voicemail.Videocast)
     */
    public int publishVideo(Videocast video) {
        return 0;
    }

    /**
     * @param type
     * @param data
     * @param filePath
     * @see oblafen.snas.SnasService#uploadPhoto(int, byte[], java.lang.String)
     */
    public void uploadPhoto(int type, byte[] data, String filePath) {
    }

    public String getName() {
        return "snas";
    }

    public int getState() {
        return 4;
    }

    /**
     * @see oblafen.snas.SnasService#terminate()
     */
    public void terminate() {

    }

    /**
     * @param videoElement
     * @param strAddressTo
     * @param strSubjectText
     * @param strBodyText
     */
    public void sendVideocastEmail(Videocast videoElement, String strAddressTo,
            String strSubjectText, String strBodyText) {
    }

    /**
     * @see oblafen.snas.SnasService#unprovisionSns(int)
     */
    public void unprovisionSns(int socialAccountType) {
    }

    @Override
    public byte[] getPhotoData(String uri, boolean fullSize) {
        return null;
    }

}
