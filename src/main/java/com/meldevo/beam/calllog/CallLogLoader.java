/*
 * Builds a paged, newest-first call history by merging native call-log records with joyn history
 * entries and folding runs of calls into display groups. getCallLogHistory takes the latest entry
 * of the last cached group as the paging bound and asks getCallHistoryFragment for the merged,
 * sorted calls at that bound. It then attaches enriched-call data, groups the calls, appends the
 * groups to the caller's list and records in hasMore whether another page may follow. getCallLogs
 * and getLastCallEntry reuse the same msgId-based merge, one for a timestamp filter and one for
 * the single newest call.
 */
package com.meldevo.beam.calllog;

import android.content.ContentResolver;
import android.text.TextUtils;

import com.meldevo.beam.CallLogHistoryEntry;
import com.meldevo.portal.controllers.UIController;
import com.meldevo.utils.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import oblafen.history.EnrichedCallTable.EnrichedCallInfo;
import oblafen.history.EnrichedCallTable.EnrichedCallInfo.EnrichedCallObject;
import oblafen.history.HistoryEntry;
import oblafen.history.HistoryHandler;
import oblafen.history.CallLogReader;
import oblafen.history.CallLogRecord;

public class CallLogLoader
{
    private static final String TAG = CallLogLoader.class.getSimpleName();
    /**
     * Set by each call to getCallLogHistory; an empty fetch clears it.
     */
    private boolean hasMore = false;
    
    /**
     * Appends up to 50 new display groups to memCachedHistoryEntries and returns that same list.
     * The next page starts at the timestamp of the last cached group's oldest call.
     */
    public List getCallLogHistory(ContentResolver cr, String userID, List memCachedHistoryEntries)
    {
        // Stays null on the first page, so getCallHistoryFragment falls back to the current time
        // as its bound.
        HistoryEntry lastHistoryEntry = null;
        if (memCachedHistoryEntries != null && !memCachedHistoryEntries.isEmpty()) {
            CallLogHistoryEntry lastCallLogHistoryEntry = (CallLogHistoryEntry)memCachedHistoryEntries.get(memCachedHistoryEntries.size() - 1);
            lastHistoryEntry = lastCallLogHistoryEntry.getLatestHistoryEntry();
        }
        ArrayList<HistoryEntry> allCallLogs = getCallHistoryFragment(cr, userID, lastHistoryEntry);
        if (allCallLogs != null && allCallLogs.size() > 0)
        {
            Map enrichedCallObjectMapTemp = new HashMap();
            // One map serves both lookups below, keyed by remoteUri or by msgId, and is read once
            // per page.
            Map<String, EnrichedCallObject> enrichedCallObjectMap = EnrichedCallInfo.getEnrichedCallObjectMap(UIController.getAppContext());
            List<CallLogHistoryEntry> tempDisplayFinalList = new ArrayList<CallLogHistoryEntry>();
            CallLogHistoryEntry tempCombinedEntry = null;
            HistoryEntry tempEntry;
            EnrichedCallObject currentEnrichedCallObject;
            int tempCount = 0;

            int all_call_log_count = allCallLogs.size();
            int loop_count = 0;

            Log.log("CallLogLoader: getCallLogHistory: enrichedCallObjectMap = ", enrichedCallObjectMap.size());

            // Consecutive entries for the same remoteUri fold into one group. A new group
            // starts on an address change, when either side is an incoming entry with extraFlags
            // bit 4 set, or when only one side is native.
            for (int icount = 0; icount < all_call_log_count; icount++)
            {
                loop_count++;

                tempEntry = allCallLogs.get(icount);

                currentEnrichedCallObject = null;
                // remoteUri is tried first and msgId only when that finds nothing; an object found
                // but marked invalid is treated as no enriched data.
                if(!TextUtils.isEmpty(tempEntry.remoteUri))
                {
                    // lets try with the remote URI
                    currentEnrichedCallObject = enrichedCallObjectMap.get(tempEntry.remoteUri);
                }
                if(currentEnrichedCallObject == null)
                {
                    if(!TextUtils.isEmpty(tempEntry.msgId))
                    {
                        // lets try with MsgId
                        currentEnrichedCallObject = enrichedCallObjectMap.get(tempEntry.msgId);
                    }
                }

                if(currentEnrichedCallObject != null && currentEnrichedCallObject.isInvalid())
                {
                    currentEnrichedCallObject = null;
                }

                Log.log("CallLogLoader: getCallLogHistory: currentEntry = ", tempEntry, ", currentEnrichedCallObject = ", currentEnrichedCallObject);

                // stringsEqual is false when either side is null, so the first entry (no group
                // yet) and any entry without a remoteUri always start a new group; it also means
                // tempCombinedEntry is non-null inside this branch.
                if(stringsEqual((tempCombinedEntry == null ? null : tempCombinedEntry.historyEntry.remoteUri), tempEntry.remoteUri))
                {
                    // The group side of the ICTC test reads its latest entry, while the native
                    // test below reads the group's historyEntry field.
                    boolean isCurrentEntryICTC = !tempEntry.isOutgoing && ((tempEntry.extraFlags & 4) != 0);
                    boolean combinedEntryICTC = !tempCombinedEntry.getLatestHistoryEntry().isOutgoing && ((tempCombinedEntry.getLatestHistoryEntry().extraFlags & 4) != 0);
                    boolean isCurrentEntryFromNE = isNativeEntry(tempEntry);
                    boolean combineEntryFromNE = isNativeEntry(tempCombinedEntry.historyEntry);

                    if (neitherFlag(isCurrentEntryICTC, combinedEntryICTC) && sameFlag(isCurrentEntryFromNE, combineEntryFromNE))
                    {
                        // Folding into the current group does not count against the 50-group
                        // limit, so a page can hold more than 50 calls. Example: remote URIs A, A,
                        // B, A with matching flags give three groups, [A, A], [B], [A], and
                        // tempCount 3.
                        tempCombinedEntry.addCall(new CallLogHistoryEntry(tempEntry, currentEnrichedCallObject));
                    }
                    else
                    {
                        // tempCount counts groups; the 51st group start breaks out before that
                        // group is created, leaving that entry and every later one off this page.
                        tempCount++;
                        //MAX_RETRIEVE_COUNT
                        if(tempCount > 50)
                        {
                            break;
                        }
                        else
                        {
                            tempCombinedEntry = new CallLogHistoryEntry(tempEntry, currentEnrichedCallObject);
                            tempDisplayFinalList.add(tempCombinedEntry);
                        }
                    }
                }
                else
                {
                    // Same group limit as above, here for a group started by an address change.
                    tempCount++;
                    //MAX_RETRIEVE_COUNT
                    if(tempCount > 50)
                    {
                        break;
                    }
                    else
                    {
                        tempCombinedEntry = new CallLogHistoryEntry(tempEntry, currentEnrichedCallObject);
                        tempDisplayFinalList.add(tempCombinedEntry);
                    }
                }

            }

            // The caller's list is extended in place and returned as the same object.
            memCachedHistoryEntries.addAll(tempDisplayFinalList);
            // More pages may exist when the loop broke on the page's limit or the fragment reached
            // a source's fetch limit.
            if(tempCount > 50 || all_call_log_count >= 100){
            	hasMore = true;
            }else{
            	hasMore = false;
            }
            Log.log("CallLogLoader : getCallLogHistory allCallLogs.size()=", allCallLogs.size(), ", INITIAL_LIMIT=", 100);
        }
        else
        {
            // A null or empty fetch adds nothing to the list and ends paging.
            hasMore = false;
        }
		return memCachedHistoryEntries;
    }
    
    /**
     * Reflects only the most recent getCallLogHistory call; false before the first call.
     */
    public boolean getHasMore(){
    	return hasMore;
    }
    
    /**
     * Carrier records are keyed by the Long value of msgId; a joyn entry whose msgId matches
     * replaces that carrier record and takes over its timestamp, while unmatched joyn entries are
     * left out. A msgId that Long.valueOf cannot parse throws out of this method.
     */
    public static ArrayList getCallLogs(ContentResolver cr, String userID, String lastTimestampStr)
    {
        Map carrierCallLogs = CallLogReader.getCallsForNumber(cr, lastTimestampStr);
        ArrayList joynCallHistory = HistoryHandler.getCallHistoryForUser(cr, userID, lastTimestampStr);
        ArrayList allCallLogs = new ArrayList();
        
        if (joynCallHistory != null && joynCallHistory.size() > 0) {
            for (Object joynCallHistoryObj : joynCallHistory) {
                HistoryEntry joynHistoryEntry = (HistoryEntry)joynCallHistoryObj;
                if (!TextUtils.isEmpty(joynHistoryEntry.msgId)) {
                    Long mMsgID = Long.valueOf(joynHistoryEntry.msgId);
                    if (carrierCallLogs.containsKey(mMsgID)) {
                        HistoryEntry carrierHistoryEntry = (HistoryEntry)carrierCallLogs.get(mMsgID);
                        joynHistoryEntry.timestamp = carrierHistoryEntry.timestamp;
                        carrierCallLogs.put(mMsgID, joynHistoryEntry);
                    }
                }
            }
        }
        
        for (Object o : carrierCallLogs.values())
        {
            HistoryEntry entry = (HistoryEntry)o;
            allCallLogs.add(entry);
        }
        // Newest first, by HistoryEntryComparator.
        Collections.sort(allCallLogs, new HistoryEntryComparator());
        return allCallLogs;
    }

    /**
     * This method will fetch sent/recd/missed calls
     * to provide us a merged/mixed Call Log similar
     * to what the Device stores.
     * 
     * @param cr
     * @param loggedInUserId
     * @param lastEntryLoad
     * @return An ArrayList<HistoryEntry> of call sorted
     *         by timestamp
     */
    public static ArrayList getCallHistoryFragment(ContentResolver cr,
            String loggedInUserId, HistoryEntry lastEntryLoad)
    {
        Log.log(new Object[]{"CallLogLoader : getCallHistoryFragment: lastEntryLoad = " + lastEntryLoad});
        // Timestamps here are in microseconds, hence current millis times 1000; with a previous
        // entry, its stored timestamp becomes the bound instead.
        long timeStamp = System.currentTimeMillis() * 1000; //microsecond
        if (lastEntryLoad != null) {
            timeStamp = lastEntryLoad.timestamp;
        }
        // Both sources get a limit of 100, the same value getCallLogHistory compares the merged
        // size against for hasMore.
        Map nativeCsCallLogs = CallLogReader.getRecentCalls(cr, 100, timeStamp);
        ArrayList joynCallHistory = HistoryHandler.getCallHistory(cr, loggedInUserId, timeStamp, 100);
        ArrayList allCallHistory = new ArrayList();
        Log.log("CallLogLoader : getCallHistoryFragment: nativeCsCallLogs.size() =", nativeCsCallLogs.size(), ", joynCallHistory.size()=", joynCallHistory.size());
        List allFinalCallHistory = new ArrayList();
        // With no native records, every joyn entry is kept as is; otherwise only joyn entries
        // whose numeric msgId matches a native record are kept, with the native date as timestamp.
        boolean noCsCalls_HistoryOnly = (nativeCsCallLogs.size() == 0)?true:false;
        if (joynCallHistory != null && joynCallHistory.size() > 0) {
            HistoryEntry joynEntry;
            for (Object obj1 : joynCallHistory) {
                try {
                    joynEntry = (HistoryEntry)obj1;
                    if (noCsCalls_HistoryOnly) {
                        allCallHistory.add(joynEntry);
                    } else {
                        if (!TextUtils.isEmpty(joynEntry.msgId)) {
                            Long mMsgID = Long.valueOf(joynEntry.msgId);
                            if (nativeCsCallLogs.containsKey(mMsgID)) {
                                CallLogRecord cEntry = (CallLogRecord) nativeCsCallLogs.get(mMsgID);
                                joynEntry.timestamp = cEntry.date;
                                // Removing the matched native record stops the loop below from
                                // adding the same call a second time.
                                nativeCsCallLogs.remove(mMsgID);
                                allCallHistory.add(joynEntry);
                            }
                        }
                    }
                } catch(Exception e) {
                    e.printStackTrace();
                }
            }
        }
        
        if (nativeCsCallLogs != null && nativeCsCallLogs.size() > 0) {
            Iterator fetchHistoryIter = nativeCsCallLogs.keySet().iterator();
            while (fetchHistoryIter.hasNext()) {
                Long entryKey = (Long)fetchHistoryIter.next();
                CallLogRecord entry = (CallLogRecord)nativeCsCallLogs.get(entryKey);
                // Native records whose conversion returns null are dropped.
                HistoryEntry convertedEntry = entry.toHistoryEntry();
                if (convertedEntry != null) {
                    allCallHistory.add(convertedEntry);
                }
            }
        }
        Log.log("CallLogLoader : getCallHistoryFragment nativeCsCallLogs.size() =", allCallHistory.size());
        Collections.sort(allCallHistory, new HistoryEntryComparator());
        return allCallHistory;
    }

    /**
     * Runs the fragment merge with a limit of 1 per source from the current time and returns the
     * newest result, or defaultEntry when none remains. There is no history-only case here, so
     * with no native record the joyn entry is not kept and defaultEntry is returned.
     */
    public static HistoryEntry getLastCallEntry(ContentResolver cr, String myUserid, HistoryEntry defaultEntry)
    {
        HistoryEntry result = null;
        long timeStamp = System.currentTimeMillis() * 1000; //microsecond
        Map nativeCsCallLogs = CallLogReader.getRecentCalls(cr, 1/*limit*/, timeStamp);
        ArrayList joynCallHistory = HistoryHandler.getCallHistory(cr, myUserid, timeStamp, 1/*limit*/);
        ArrayList allCallHistory = new ArrayList();
        Log.log("CallLogLoader : getLastCallEntry nativeCsCallLogs.size() =", nativeCsCallLogs.size(), ", joynCallHistory.size()=", joynCallHistory.size());
        List allFinalCallHistory = new ArrayList();
        if (joynCallHistory != null && joynCallHistory.size() > 0) {
            HistoryEntry joynEntry;
            for (Object obj1 : joynCallHistory) {
                try {
                    joynEntry = (HistoryEntry)obj1;
                    if (!TextUtils.isEmpty(joynEntry.msgId)) {
                        Long mMsgID = Long.valueOf(joynEntry.msgId);
                        if (nativeCsCallLogs.containsKey(mMsgID)) {
                            CallLogRecord cEntry = (CallLogRecord) nativeCsCallLogs.get(mMsgID);
                            joynEntry.timestamp = cEntry.date;
                            nativeCsCallLogs.remove(mMsgID);
                            allCallHistory.add(joynEntry);
                        }
                    }
                } catch(Exception e) {
                    e.printStackTrace();
                }
            }
        }
        
        if (nativeCsCallLogs != null && nativeCsCallLogs.size() > 0) {
            Iterator fetchHistoryIter = nativeCsCallLogs.keySet().iterator();
            while (fetchHistoryIter.hasNext()) {
                Long entryKey = (Long)fetchHistoryIter.next();
                CallLogRecord entry = (CallLogRecord)nativeCsCallLogs.get(entryKey);
                HistoryEntry convertedEntry = entry.toHistoryEntry();
                if (convertedEntry != null) {
                    Log.log("CallLogLoader : getLastCallEntry convertedEntry.remoteUri =", convertedEntry.remoteUri);
                    allCallHistory.add(convertedEntry);
                }
            }
        }
        Log.log("CallLogLoader : getLastCallEntry nativeCsCallLogs.size() =", allCallHistory.size());
        Collections.sort(allCallHistory, new HistoryEntryComparator());
        // Index 0 is the newest call after the descending sort.
        result = allCallHistory.size() > 0 ? (HistoryEntry)allCallHistory.get(0) : defaultEntry;
        Log.log(new Object[]{"CallLogLoader : getLastCallEntry : lastEntryLoad = " + result});
        return result;
    }
    
    /**
     * Two nulls count as unequal, so entries without a remoteUri never share a group.
     */
    private static boolean stringsEqual(String s1, String s2) {
        return s1 != null && s2 != null ? s1.equals(s2) : false;
    }

    /**
     * Entries of type TYPE_MMS or TYPE_GROUP count as native; grouping never mixes them with other
     * types.
     */
    private static boolean isNativeEntry(HistoryEntry entry) {
        return entry.type == HistoryEntry.TYPE_MMS || entry.type == HistoryEntry.TYPE_GROUP;
    }
    
    /**
     * Boolean equality: true when both flags match.
     */
    private static boolean sameFlag(boolean flag1, boolean flag2) {
        return (flag1 && flag2) || (!flag1 && !flag2);
    }

    // True only when both flags are false
    private static boolean neitherFlag(boolean flag1, boolean flag2) {
        return (!flag1 || !flag2) && (!flag1 || flag2) && (flag1 || !flag2);
    }

}
