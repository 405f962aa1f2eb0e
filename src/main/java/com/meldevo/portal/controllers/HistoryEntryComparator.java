/*
 * Orders history entries newest first when built with SORT_ORDER_BY_DESCENDING_DATE. Any other
 * sort order returns 0 for every pair, so a stable sort keeps the input order.
 */
package com.meldevo.portal.controllers;

import java.io.Serializable;
import java.util.Comparator;

import oblafen.history.HistoryEntry;

public class HistoryEntryComparator implements Serializable, Comparator
{

  public static final int SORT_ORDER_BY_DESCENDING_DATE = 1;

  private final int sortOrder;

  
  @Override
  public int compare(Object object1, Object object2)
  {
    return compareEntries((HistoryEntry)object1, (HistoryEntry)object2);
  }


  public HistoryEntryComparator(int sortOrder)
  {
    this.sortOrder = sortOrder;
  }


  public int compareEntries(HistoryEntry historyEntry1, HistoryEntry historyEntry2)
  {
    int flag = 0;
    if (sortOrder == HistoryEntryComparator.SORT_ORDER_BY_DESCENDING_DATE)
    {
      long ts1 = historyEntry1.timestamp;
      long ts2 = historyEntry2.timestamp;
      // Timestamps are compared with < and > rather than subtracted, so the long values cannot
      // overflow an int result. Timestamps 100 and 200 give +1, which puts the entry with 200
      // first.
      if (ts1 != ts2)
      {
        // Return value: -1 = item1 goes first; +1 = item2 goes first  -- we want descending order    
        if (ts1 < ts2) flag = +1;
        if (ts1 > ts2) flag = -1;
      }
    }
    return flag;
  }
}
