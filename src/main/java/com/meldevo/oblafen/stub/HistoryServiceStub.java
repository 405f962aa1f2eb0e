/*
 * Keeps an in-memory history in one list in insertion order and answers queries over it by remote
 * URI, entry type and read flag. Entries take ids from getNewHistoryEntry, a class-wide counter,
 * and are stored through addEntry, which then notifies the registered listeners. Access to the
 * history and listener lists is synchronized on the instance, except where a method here is
 * declared without it. Listener callbacks run outside that lock on a copied array. terminate
 * empties the history but keeps the listeners and the id counter.
 */
package com.meldevo.oblafen.stub;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import oblafen.ft2.LocationShareInfo;
import oblafen.history.HistoryEntry;
import oblafen.history.HistoryListener;
import oblafen.history.HistoryService;

// <debug>
public class HistoryServiceStub implements HistoryService {

    /**
     * Shared by every instance and advanced only under the class lock in getNewHistoryEntry, so
     * ids run 0, 1, 2 and so on without repeats.
     */
    private static int entryRowId;
    private final ArrayList listeners = new ArrayList(3);
    private final ArrayList history = new ArrayList(100);

    static {
        entryRowId = 0;
    }

    /**
     * Fills in only rowId and timestamp. The caller sets the URI, type, content and flags before
     * passing the entry to addEntry.
     */
    static synchronized HistoryEntry getNewHistoryEntry() {
        HistoryEntry entry = new HistoryEntry();
        entry.rowId = entryRowId++;
        entry.timestamp = System.currentTimeMillis();
        return entry;
    }

    void addEntry(HistoryEntry entry) {
        synchronized (this) {
            history.add(entry);
        }
        // The snapshot is taken after the history lock is released, so listeners run without this
        // object's monitor. They may add or remove listeners during the callback without
        // disturbing the loop.
        HistoryListener snapshot[] = getListeners();
        for (int x = 0; x < snapshot.length; x++) {
            snapshot[x].onNewHistoryEntry(entry);
        }
    }

    private synchronized HistoryListener[] getListeners() {
        return (HistoryListener[]) listeners.toArray(new HistoryListener[listeners.size()]);
    }

    public synchronized void addListener(HistoryListener listener) {
        // Duplicates are ignored, so a listener registered twice is notified once.
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public synchronized void deleteHistory(String remoteUri) {
        // Walks from the end so each removal does not shift indices still to be checked. For
        // example, URIs [A, B, A] with remoteUri A remove index 2, then index 0, leaving [B].
        for (int x = history.size() - 1; x > -1; x--) {
            if (!((HistoryEntry) history.get(x)).remoteUri.equals(remoteUri)) {
                continue;
            }
            history.remove(x);
        }

    }

    public synchronized List getAllHistory(String remoteUri, int type) {
        ArrayList arrayList = new ArrayList(20);
        for (int x = 0; x < history.size(); x++) {
            HistoryEntry entry = (HistoryEntry) history.get(x);
            if (entry.remoteUri.equals(remoteUri) && entry.type == type) {
                arrayList.add(entry);
            }
        }

        return arrayList;
    }

    /**
     * Returns the backing list itself rather than a copy, and without taking the lock, so later
     * additions and removals show through it.
     */
    public List getAllHistory() {
        return history;
    }

    public synchronized List getAllHistory(String remoteUri) {
        ArrayList arrayList = new ArrayList(20);
        for (int x = 0; x < history.size(); x++) {
            HistoryEntry entry = (HistoryEntry) history.get(x);
            if (entry.remoteUri.equals(remoteUri)) {
                arrayList.add(entry);
            }
        }

        return arrayList;
    }

    public synchronized List getCallHistory() {
        ArrayList callHistory = new ArrayList(20);

        HistoryEntry entry;
        for (Iterator iterator = history.iterator(); iterator.hasNext(); ) {
            entry = (HistoryEntry) iterator.next();
            // Collects MMS, group and SMS entries in insertion order. TYPE_CALL entries are left
            // out.
            if (entry.type == HistoryEntry.TYPE_MMS
                    || entry.type == HistoryEntry.TYPE_GROUP
                    || entry.type == HistoryEntry.TYPE_SMS) {
                callHistory.add(entry);
            }


        }
        return callHistory;
    }

    /**
     * Linear search that returns null when no entry has the id.
     */
    public synchronized HistoryEntry getHistoryEntry(long rowId) {
        for (Iterator iterator = history.iterator(); iterator.hasNext(); ) {
            HistoryEntry entry = (HistoryEntry) iterator.next();
            if (entry.rowId == rowId) {
                return entry;
            }
        }
        return null;
    }

    public ArrayList getAllGroupHistory(String sessionId) {
        return null;
    }

    public List getGroupHistoryPreview() {
        return null;
    }

    public synchronized List getHistoryPreview() {
        ArrayList seenUris = new ArrayList(10);
        ArrayList latestEntries = new ArrayList(10);
        // Scans newest to oldest and keeps the first TYPE_CALL entry seen for each remote URI, so
        // each URI appears once with its latest entry. For example, [A1, B1, A2] gives [A2, B1].
        for (int x = history.size() - 1; x > -1; x--) {
            HistoryEntry entry = (HistoryEntry) history.get(x);
            if (entry.type == HistoryEntry.TYPE_CALL && !seenUris.contains(entry.remoteUri)) {
                seenUris.add(entry.remoteUri);
                latestEntries.add(entry);
            }
        }

        return latestEntries;
    }

    public List getRecents() {
        return new ArrayList(0);
    }

    public int getMissedCallCount() {
        int numMissedCalls = 0;
        // getCallHistory returns a fresh list, so this loop needs no lock. It counts unread
        // entries for which hasExtraFlags(4) is true.
        List entries = getCallHistory();
        Iterator iterator = entries.iterator();
        do {
            if (!iterator.hasNext()) {
                break;
            }
            HistoryEntry entry = (HistoryEntry) iterator.next();
            if (!entry.isRead && entry.hasExtraFlags(4)) {
                numMissedCalls++;
            }
        } while (true);
        return numMissedCalls;
    }

    public synchronized List getRecentConversations(long timeframe) {
        ArrayList conversations = new ArrayList(10);
        // timeframe is in milliseconds and is compared against entry timestamps. The result holds
        // distinct remote URI strings, not entries. With 60000, an entry stamped 30 s ago counts
        // and one stamped 90 s ago does not.
        long now = System.currentTimeMillis();
        Iterator iterator = history.iterator();
        do {
            if (!iterator.hasNext()) {
                break;
            }
            HistoryEntry entry = (HistoryEntry) iterator.next();
            if (now - entry.timestamp < timeframe && !conversations.contains(entry.remoteUri)) {
                conversations.add(entry.remoteUri);
            }
        } while (true);
        return conversations;
    }

    public synchronized int getUnreadMsgsCount() {
        int count = 0;
        int x = 0;
        do {
            if (x >= history.size()) {
                break;
            }
            HistoryEntry entry = (HistoryEntry) history.get(x);
            // Only unread TYPE_CALL entries count. That is the type the messaging stub's
            // addToHistory assigns.
            if (entry.type == HistoryEntry.TYPE_CALL && !entry.isRead) {
                count++;
            }
            x++;
        } while (true);
        return count;
    }

    public synchronized int getUnreadMsgsCount(String remoteUri) {
        int count = 0;
        int x = 0;
        do {
            if (x >= history.size()) {
                break;
            }
            HistoryEntry entry = (HistoryEntry) history.get(x);
            if (entry.type == HistoryEntry.TYPE_CALL && !entry.isRead && entry.remoteUri.equals(remoteUri)) {
                count++;
            }
            x++;
        } while (true);
        return count;
    }

    public synchronized List getUsersWithUnreadMsgs() {
        ArrayList users = new ArrayList(10);
        int x = 0;
        do {
            if (x >= history.size()) {
                break;
            }
            HistoryEntry entry = (HistoryEntry) history.get(x);
            // Each URI is returned once, in the order of its first unread TYPE_CALL entry.
            if (!entry.isRead && entry.type == HistoryEntry.TYPE_CALL && !users.contains(entry.remoteUri)) {
                users.add(entry.remoteUri);
            }
            x++;
        } while (true);
        return users;
    }

    public synchronized void markAllMsgsAsRead(String remoteUri) {
        int x = 0;
        do {
            if (x >= history.size()) {
                break;
            }
            HistoryEntry entry = (HistoryEntry) history.get(x);
            // Unlike the counters, this marks entries of every type as read for the URI.
            if (!entry.isRead && entry.remoteUri.equals(remoteUri)) {
                entry.isRead = true;
            }
            x++;
        } while (true);
    }

    public void markAsRead(HistoryEntry entry, boolean read) {
        entry.isRead = read;
        // The stored entry is found by rowId, so both the caller's object and the list's entry get
        // the new flag.
        HistoryEntry localEntry = getHistoryEntry(entry.rowId);
        localEntry.isRead = read;
    }

    public void addLocationToHistory(LocationShareInfo location, HistoryEntry entry) {
    }

    public synchronized void removeListener(HistoryListener listener) {
        listeners.remove(listener);
    }

    public String getName() {
        return "history";
    }

    public int getState() {
        return 4;
    }

    public synchronized void terminate() {
        history.clear();
    }
}
// </debug>
