/*
 * Orders HistoryEntry objects newest first by timestamp, for the Collections.sort calls that merge
 * call histories.
 */
package com.meldevo.beam.calllog;

import java.util.Comparator;

import oblafen.history.HistoryEntry;

class HistoryEntryComparator implements Comparator
{
    @Override
    public int compare(Object obj1, Object obj2)
    {
        return compareTimestamps((HistoryEntry) obj1, (HistoryEntry) obj2);
    }

    /**
     * Compares rather than subtracts, since a long difference can overflow int.
     */
    public int compareTimestamps(HistoryEntry entry1, HistoryEntry entry2)
    {
        //Reverse Chronological order
        return entry1.timestamp == entry2.timestamp
                ? 0
                : entry1.timestamp > entry2.timestamp
                        ? -1
                        : 1;
    }
}
