package oblafen.history;

import java.util.ArrayList;
import java.util.List;

import oblafen.OblafenSession;

/**
 * Interface to persist the call logs and chat conversations made by
 * the client.
 */
public interface HistoryService extends OblafenSession {

    /**
     * Get the history entry of the specified row id.
     *
     * @param rowId Row id of the entry in the database.
     */
    public HistoryEntry getHistoryEntry(long rowId);

    /**
     * Get the history of a given contact.
     *
     * @param remoteUri Remote user uri.
     */
    public List getAllHistory(String remoteUri);
    /**
     * Get the history of a given contact with limit.
     *
     * @param remoteUri Remote user uri.
     * @param  limit The max number of records.
     *
     */
    public List getAllHistory(String remoteUri, int limit);

    /**
     * Get the whole history.
     */
    public List getAllHistory();

    /**
     * Get each history entry corresponding to the last call/chat event
     * done by a contact.
     */
    public List getHistoryPreview();

    /**
     * Get the history entries of the given uri.
     */
    public ArrayList getAllGroupHistory(String remoteUri);

    /**
     * Get each history entry corresponding to the last call/chat event
     * done by a contact, grouped by group uri.
     */
    public List getGroupHistoryPreview();

    /**
     * Get the list of calls in the history. Items are of
     * type HistoryEntry.
     */
    public List getCallHistory();

    /**
     * Delete all the entries of a specific user.
     *
     * @param remoteUri Remote user uri.
     */
    public void deleteHistory(String remoteUri);

    /**
     * Get the number of missed calls.
     */
    public int getMissedCallCount();

    /**
     * Mark a history entry as read or unread.
     */
    public void markAsRead(HistoryEntry entry, boolean isRead);

    /**
     * Returns the recent conversations.
     *
     * @param olderThan Date before the
     *                  returned conversations should happened.
     */
    public List getRecentConversations(long olderThan);

    /**
     * Get the last recents conversations
     */
    public List getRecents();

    /**
     * Get the number of unread messages regardless of the remote user.
     */
    public int getUnreadMsgsCount();

    /**
     * Get the nubmer of unread messages from a specific user.
     *
     * @param remoteUri Remote user uri.
     */
    public int getUnreadMsgsCount(String remoteUri);

    /**
     * Get a list of remote users that have unread messages in their conversation.
     */
    public List getUsersWithUnreadMsgs();

    /**
     * Mark all msgs from a remote user as read.
     *
     * @param remoteUri Remote user uri.
     */
    public void markAllMsgsAsRead(String remoteUri);

    /**
     * Add a HistoryListener to listen for events done in the list of conversations.
     */
    public void addListener(HistoryListener listener);

}
