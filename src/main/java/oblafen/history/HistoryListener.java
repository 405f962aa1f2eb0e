package oblafen.history;

/**
 * Events of the history: new and updated entries.
 */
public interface HistoryListener
{
    /**
     * Called for each new entry. Returns true when the listener handled it.
     */
    boolean onNewHistoryEntry(HistoryEntry entry);

    void onHistoryEntryUpdated(HistoryEntry entry);

    void onGroupChatEntryUpdated(GroupChatEntry entry);
}
