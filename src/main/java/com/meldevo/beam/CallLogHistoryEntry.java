/*
 * Wraps a HistoryEntry as one call-log row: a plain call, a day-group header (grouped) or a
 * load-more placeholder, optionally owning a list of child calls and enriched-call data. It is
 * Parcelable, so a whole entry, child calls included, can be passed between activities;
 * writeToParcel and the Parcel constructor must handle the same fields in the same order.
 */
package com.meldevo.beam;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import oblafen.history.EnrichedCallTable;
import oblafen.history.HistoryEntry;

public class CallLogHistoryEntry  implements Parcelable{

  public final HistoryEntry historyEntry;
  /**
   * Child calls: a LinkedList from the regular constructors, an ArrayList after unparcelling.
   */
  private List calls;
  private boolean isChildEntry = false;
  public boolean isLoadMore = false;
  private boolean grouped = false;
  public EnrichedCallTable.EnrichedCallInfo.EnrichedCallObject enrichedCallObject = null;
 


  public CallLogHistoryEntry(HistoryEntry historyEntry) {
    super();
    calls = new LinkedList();
    this.historyEntry = historyEntry;
  }
  
  public CallLogHistoryEntry(HistoryEntry historyEntry,  EnrichedCallTable.EnrichedCallInfo.EnrichedCallObject enrichedCall) {
	    super();
	    calls = new LinkedList();
	    this.historyEntry = historyEntry;
	    this.enrichedCallObject = enrichedCall;
	  }
  
  public CallLogHistoryEntry(Parcel in){
	  super();
	    calls = new LinkedList();
	    
	    // Read order mirrors writeToParcel: three flags as ints, the history entry, the child
	    // array, then the enriched-call object.
	    isChildEntry = in.readInt() == 1 ? true : false;
	    isLoadMore = in.readInt() == 1 ? true : false;
	    grouped = in.readInt() == 1 ? true : false;
	    historyEntry = in.readParcelable(HistoryEntry.class.getClassLoader());
	    Parcelable[] array;
	    array = in.readParcelableArray(CallLogHistoryEntry.class.getClassLoader());
	    calls = new ArrayList();
	    // Each element is cast back to CallLogHistoryEntry, matching the array type writeToParcel
	    // writes.
	    for(Parcelable parcelable : array){
	    	calls.add((CallLogHistoryEntry)parcelable);
	    }
	    
	    this.enrichedCallObject = in.readParcelable(EnrichedCallTable.EnrichedCallInfo.EnrichedCallObject.class.getClassLoader());
	    
}


  /**
   * Creates a header row that shares the given HistoryEntry and has no child calls.
   */
  public static  CallLogHistoryEntry createGrouped(
		  HistoryEntry key, EnrichedCallTable.EnrichedCallInfo.EnrichedCallObject enrichedCallObject) {
	  CallLogHistoryEntry entry = new CallLogHistoryEntry(key);
	  entry.grouped = true;
	  entry.enrichedCallObject = enrichedCallObject;
	  return entry;
	  }

  public boolean isGrouped() {
    return grouped;
  }

  public List getCalls() {
    return calls;
  }

  public void addCall(CallLogHistoryEntry entry) {
    // Children are flagged as child entries, and the flag is carried through parcelling.
    entry.isChildEntry = true;
    calls.add(entry);
  }

  public int getCallCount() {
    // Counts this entry plus its children: an entry with two added calls reports 3.
    return calls == null ? 0 : calls.size() + 1;
  }

  /**
   * Returns the history entry of the last call in the calls list,
   * or this entry's own history entry if there are no calls.
   */
  public HistoryEntry getLatestHistoryEntry() {
    if (calls == null || calls.size() == 0) {
      return historyEntry;
    }
    CallLogHistoryEntry current = (CallLogHistoryEntry) calls.get(calls.size() - 1);
    return current.historyEntry;
  }

  @Override
  public String toString() {
    return "[CallLogHistoryEntry: entry = " + historyEntry
        + ", calls = " + (calls == null ? 0 : calls.size())
        + ", mEnrichedCallObject = " + enrichedCallObject;
  }

@Override
public int describeContents() {
	return 0;
}

@Override
public void writeToParcel(Parcel out, int flags) {
	
	out.writeInt(isChildEntry ? 1 : 0);
	out.writeInt(isLoadMore ? 1 : 0);
	out.writeInt(grouped ?  1 : 0);
	out.writeParcelable(historyEntry, 0);
	
	// Children are copied into a CallLogHistoryEntry array, so every element of calls must be of
	// that type.
	out.writeParcelableArray((Parcelable[])calls.toArray(new CallLogHistoryEntry[calls.size()]), 0);
	out.writeParcelable(enrichedCallObject, 0);
	
	
}
    /**
     * Android looks up this static CREATOR field to rebuild entries from a Parcel.
     */
    public static final Parcelable.Creator CREATOR = new CallLogHistoryEntryCreator();


}
