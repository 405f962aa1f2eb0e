/*
 * Holds one group chat's state for the chat screen, drawn from one of three sources. A session id
 * keys lookups in history storage and in the RCS group chat service. Starting values (a subject
 * and recipients) describe a chat not yet created. An SMS conversation has its recipients
 * converted to URIs. Getters such as getSubject and getParticipantList choose their source by
 * whether a session id is set. The history entry is cached and is re-read only after
 * initWithSessionId or refresh clears it.
 */
package com.meldevo.beam;

import android.content.Context;

import com.meldevo.mms.data.Conversation;
import com.meldevo.mms.data.Recipient;
import com.meldevo.portal.controllers.OblafenController;
import com.meldevo.portal.controllers.UIController;
import com.meldevo.utils.Log;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import oblafen.Uri;
import oblafen.chat.RcsGroupChatInfo;
import oblafen.chat.RcsGroupChatParticipant;
import oblafen.chat.RcsGroupChatService;
import oblafen.history.GroupChatEntry;
import oblafen.history.GroupChatParticipantEntry;
import oblafen.history.HistoryHandler;

public final class GroupChatBundle {
    public boolean ready;
    String sessionId;
    private String subject;
    /**
     * Null until initWithStartingValues, or until getParticipantList runs without a session id and
     * substitutes an empty list.
     */
    private ArrayList recipients;
    /**
     * Lazily filled by getGroupChatEntry. A failed lookup leaves it null, so the next call tries
     * again.
     */
    private GroupChatEntry cachedEntry;
    private ArrayList participantEntries;
    /**
     * Participant URIs used while a session id is set. The list is created non-null and rebuilt in
     * place by reloadParticipants.
     */
    ArrayList participants = new ArrayList();
    private final Context context;
    Conversation messageThread;
    boolean initialized;

    public GroupChatBundle(Context context) {
        this.context = context;
    }

    /**
     * initialized follows the conversation's own group flag. Each recipient's phone number is
     * turned into a URI by the client's formatter, in recipient order.
     */
    public GroupChatBundle(Context context, Conversation conversation) {
        this.context = context;
        this.messageThread = conversation;
        this.participants = new ArrayList();
        this.initialized = this.messageThread.isGroupChat();
        Iterator<Recipient> i = conversation.getRecipients().iterator();
        while (i.hasNext()) {
            Recipient r = i.next();
            this.participants.add(new Uri(OblafenController.getOblafenClient().formatUriFromPhoneNumber(r.getNumber())));
        }
    }

    public boolean hasSessionId() {
        return this.sessionId != null;
    }

    /**
     * sessionId must be set before the cache reload and the participant reload, because both do
     * nothing or return null without it. The cache is cleared first so the entry for the new id is
     * fetched.
     */
    public void initWithSessionId(String sessionId) {
        Log.logDebug("ChatActivity: initWithSessionId: sessionId=", sessionId);
        this.initialized = true;
        this.sessionId = sessionId;
        this.cachedEntry = null;
        this.cachedEntry = this.getGroupChatEntry();
        this.reloadParticipants();
    }

    public void initWithStartingValues(String initialSubject, ArrayList recipients) {
        Log.logDebug("ChatActivity: initWithStartingValues: initialSubject=", initialSubject);
        this.initialized = true;
        this.subject = initialSubject;
        this.recipients = recipients;
    }

    /**
     * recipients must already be non-null, which initWithStartingValues or an earlier
     * getParticipantList without a session id ensures.
     */
    public void addRecipients(List newRecipients) {
        this.recipients.addAll(newRecipients);
    }

    /**
     * Matching uses Uri.isSameUser rather than string equality. It returns the first matching
     * index, or -1 when either input is null or no participant matches.
     */
    public int indexOfParticipant(String uriString) {
        List participants = this.getParticipantList();
        if (participants == null || uriString == null) {
            return -1;
        }
        Uri uri = new Uri(uriString);
        int len = participants.size();
        for (int i = 0; i < len; ++i) {
            if (!Uri.isSameUser(uri, (Uri)participants.get(i))) continue;
            return i;
        }
        return -1;
    }

    /**
     * True when initialized but with neither a session id nor a conversation. For example, it is
     * true after the context-only constructor followed by initWithStartingValues.
     */
    public boolean isPendingNew() {
        return this.initialized && this.sessionId == null && this.messageThread == null;
    }

    public boolean isInitialized() {
        return this.initialized;
    }

    /**
     * A null on either side gives false, so two missing ids never count as a match.
     */
    public boolean matchesSessionId(String sessionId) {
        if (this.sessionId == null || sessionId == null) {
            return false;
        }
        return sessionId.equals(this.sessionId);
    }

    /**
     * Counts the conversation's recipients, not participants. Without a conversation, the result
     * is false.
     */
    public boolean hasMultipleParticipants() {
        return this.messageThread != null && this.messageThread.getRecipients().size() > 1;
    }

    public Conversation getMessageThread() {
        return this.messageThread;
    }

    public String getSubject() {
        String retstring;
        // With a session id, the subject comes from the stored history entry and is null if that
        // lookup failed. Otherwise, the starting subject is returned.
        if (this.hasSessionId()) {
            GroupChatEntry entry = this.getGroupChatEntry();
            retstring = entry == null ? null : entry.subject;
        } else {
            retstring = this.subject;
        }
        return retstring;
    }

    /**
     * Returns the live field, not a copy, and replaces null with an empty list so callers always
     * get a list.
     */
    public ArrayList getParticipantList() {
        ArrayList ret;
        if (this.hasSessionId()) {
            if (this.participants == null) {
                this.participants = new ArrayList(0);
            }
            ret = this.participants;
        } else {
            if (this.recipients == null) {
                this.recipients = new ArrayList(0);
            }
            ret = this.recipients;
        }
        return ret;
    }

    /**
     * Returns null, not an empty list, when RCS reports no participants. Otherwise, it keeps only
     * participants whose connectivityState is 2, so the result can still be empty.
     */
    public ArrayList getConnectedParticipants() {
        ArrayList result;
        ArrayList rcsParticipants = this.getRcsParticipants();
        if (rcsParticipants == null || rcsParticipants.size() == 0) {
            return null;
        }
        ArrayList participants = new ArrayList(rcsParticipants.size());
        for (RcsGroupChatParticipant p : (ArrayList<RcsGroupChatParticipant>) rcsParticipants) {
            if (p.connectivityState != 2) continue;
            participants.add(new Uri(p.uri, p.displayName));
        }
        result = participants;
        return result;
    }

    public ArrayList getRcsParticipants() {
        RcsGroupChatInfo info = this.getRcsGroupChatInfo();
        return info == null ? null : info.getParticipants();
    }

    public boolean isConnected() {
        RcsGroupChatInfo info = this.getRcsGroupChatInfo();
        return info != null && info.connectivityState == 2;
    }

    /**
     * Queries the service on every call without caching and logs the elapsed time. It returns null
     * without a session id or a service.
     */
    public RcsGroupChatInfo getRcsGroupChatInfo() {
        RcsGroupChatInfo caps = null;
        long start = System.currentTimeMillis();
        if (this.hasSessionId()) {
            RcsGroupChatService gcs = OblafenController.getInstance().getGroupChatService();
            if (gcs != null) {
                caps = gcs.getGroupChatInfo(this.getSessionId());
            }
        }
        long elapsed = System.currentTimeMillis() - start;
        Log.logDebug("ChatActivity; getRcsGroupChatInfo: [PERF] duration: ", elapsed);
        return caps;
    }

    public int getParticipantCount() {
        List list = this.getParticipantList();
        return list == null ? 0 : list.size();
    }

    /**
     * Performs the same test as isConnected, through its own service query and without the timing
     * log.
     */
    public boolean isGroupConnected() {
        boolean retval = false;
        if (this.hasSessionId()) {
            RcsGroupChatService gcs = OblafenController.getInstance().getGroupChatService();
            if (gcs != null) {
                RcsGroupChatInfo groupChatInfo = gcs.getGroupChatInfo(this.getSessionId());
                retval = groupChatInfo != null && groupChatInfo.connectivityState == 2;
            }
        }
        return retval;
    }

    /**
     * Without a session id, the list is left as it is. Otherwise, it is rebuilt: history rows come
     * first and keep their names, then RCS participants not yet listed are added without a name.
     * tmp tracks the URI strings already seen. For example, history a, b, a and RCS b, c give a,
     * b, c, with c unnamed.
     */
    public void reloadParticipants() {
        if (this.hasSessionId()) {
            this.participantEntries = HistoryHandler.getGroupParticipants(this.context.getContentResolver(), this.getSessionId());
            this.participants.clear();
            ArrayList tmp = new ArrayList();
            Iterator<GroupChatParticipantEntry> i = this.participantEntries.iterator();
            while (i.hasNext()) {
                GroupChatParticipantEntry entry = i.next();
                if (tmp.contains(entry.participantUri)) continue;
                tmp.add(entry.participantUri);
                this.participants.add(new Uri(entry.participantUri, entry.participantName));
            }
            ArrayList rcsParticipants = this.getRcsParticipants();
            if (rcsParticipants != null) {
                int len = rcsParticipants.size();
                for (int index = 0; index < len; ++index) {
                    RcsGroupChatParticipant rgcp = (RcsGroupChatParticipant)rcsParticipants.get(index);
                    if (tmp.contains(rgcp.uri)) continue;
                    tmp.add(rgcp.uri);
                    this.participants.add(new Uri(rgcp.uri));
                }
            }
        }
    }

    /**
     * The local user's URI and the session id together select the stored entry.
     */
    public GroupChatEntry getGroupChatEntry() {
        if (this.cachedEntry == null && this.sessionId != null) {
            try {
                Context context = UIController.getAppContext();
                String localLoginID = OblafenController.getInstance().getLocalUserUri();
                this.cachedEntry = HistoryHandler.getGroupChatEntry(context.getContentResolver(), localLoginID, this.sessionId);
            }
            catch (Exception exception) {
                exception.printStackTrace();
            }
        }
        return this.cachedEntry;
    }

    public String getSessionId() {
        return this.sessionId;
    }

    public boolean isEnded() {
        boolean ended = false;
        // The entry's state value of 1 is what this method reports as ended. With no entry, the
        // result is false.
        GroupChatEntry entry = this.getGroupChatEntry();
        if (entry != null) {
            ended = entry.state == 1;
            entry.logDetails();
        }
        Log.logDebug("ChatActivity: groupbundle: isEnded=", ended);
        return ended;
    }

    public void refresh() {
        // Clearing the cache forces the next getGroupChatEntry call to read storage again.
        this.cachedEntry = null;
        this.getGroupChatEntry();
        Log.logDebug("ChatActivity: GroupChatBundle: refresh: entry=", this.cachedEntry);
        if (this.cachedEntry != null) {
            this.cachedEntry.logDetails();
        }
    }
}
