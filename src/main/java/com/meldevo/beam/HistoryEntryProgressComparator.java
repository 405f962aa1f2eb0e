package com.meldevo.beam;

import java.util.Comparator;

import oblafen.history.HistoryEntry;

final class HistoryEntryProgressComparator implements Comparator
{
    /**
     * Compares two objects
     */
    public int compare(Object arg0, Object arg1)
    {
        return compareProgress((HistoryEntry)arg0, (HistoryEntry)arg1);
    }

    /**
     * Compares two history entries, newest first
     */
    public int compareProgress(HistoryEntry arg0, HistoryEntry arg1)
    {
        long ts1 = arg0.timestamp;
        long ts2 = arg1.timestamp;
        // Arguments are swapped to put the newest first: timestamps 200 and 100 give -1, so 200
        // sorts ahead.
        return Long.compare(ts2, ts1);
    }
}
