/*
 * Orders HistoryEntry objects: sort mode 1 sorts by ascending rowId, and any other mode treats all
 * entries as equal, so a stable sort keeps their order.
 */
package com.meldevo.beam.views;

import java.util.Comparator;

import oblafen.history.HistoryEntry;

public class BeamHistoryEntryComparator implements Comparator {
	
	private final int sortMode;

	@Override
	public int compare(Object a, Object b) {
		// Both arguments must be HistoryEntry; anything else fails the cast with
		// ClassCastException.
		return compareEntries((HistoryEntry) a, (HistoryEntry) b);
	}
	public BeamHistoryEntryComparator(int sortMode){
		this.sortMode = sortMode;
	}
	
	/**
	 * In mode 1, rowIds 5 and 9 give -1 and 9 and 5 give 1; comparing instead of subtracting
	 * avoids overflow on far-apart ids.
	 */
	public int compareEntries(HistoryEntry first, HistoryEntry second) {
		// Only sort mode 1 orders entries, by ascending row id
		return (sortMode != 1) ? 0 : (((first).rowId != (second).rowId) ? ((first.rowId < second.rowId) ? -1 : 1 ) : 0);
	}

}
