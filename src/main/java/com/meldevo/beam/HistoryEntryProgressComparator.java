/*
 * Orders HistoryEntry objects by timestamp, larger first; the casts in compare throw
 * ClassCastException for any other type.
 */
package com.meldevo.beam;

import java.util.Comparator;

import oblafen.history.HistoryEntry;

final class HistoryEntryProgressComparator implements Comparator
{
    /**
     * Compares two objects
     */
    public int compare(Object obj1, Object obj2)
    {
        return compareTimestamps((HistoryEntry)obj1, (HistoryEntry)obj2);
    }

    /**
     * Compares two history entries, newest first
     */
    public int compareTimestamps(HistoryEntry entry1, HistoryEntry entry2)
    {
        long ts1 = entry1.timestamp;
        long ts2 = entry2.timestamp;
        // Swapping the arguments gives descending order: timestamps 5 and 9 yield Long.compare(9,
        // 5) = 1, so the 9 entry sorts first.
        return Long.compare(ts2, ts1);
    }
}
