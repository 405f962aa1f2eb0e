/*
 * Orders HistoryEntry objects by ascending timestamp for ChatLoader.mergeHistory. compare casts
 * both arguments, so other element types throw ClassCastException.
 */
package com.meldevo.beam.chat;

import java.util.Comparator;

import oblafen.history.HistoryEntry;

class HistoryTimestampComparator implements Comparator {
    final ChatLoader chatLoader;

    HistoryTimestampComparator(ChatLoader chatLoader) {
        this.chatLoader = chatLoader;
    }

    @Override
    public int compare(Object obj1, Object obj2) {
        HistoryEntry entry = (HistoryEntry) obj1;
        HistoryEntry entry2 = (HistoryEntry) obj2;
        return compareEntries(entry, entry2);
    }

    public int compareEntries(HistoryEntry entry, HistoryEntry entry2) {
        // Explicit comparisons avoid the overflow that a long subtraction cast to int could
        // produce.
        if (entry.timestamp == entry2.timestamp) {
            return 0;
        } else if (entry.timestamp < entry2.timestamp) {
            return -1;
        } else {
            return 1;
        }
    }
}
