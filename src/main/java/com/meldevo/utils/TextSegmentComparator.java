package com.meldevo.utils;

import java.util.Comparator;

/**
 * Orders text segments by their order field, lowest first.
 */
public class TextSegmentComparator implements Comparator {

	@Override
	public int compare(Object lhs, Object rhs) {
		int a = ((TextSegment) lhs).order;
		int b = ((TextSegment) rhs).order;
		return a < b ? -1 : (a == b ? 0 : 1);
	}
}
