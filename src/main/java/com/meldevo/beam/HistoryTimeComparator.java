/*
 * Comparator over a mixed list of chat history rows, group chat entries and plain history entries.
 * Each side is first reduced to a single long timestamp, and the two timestamps are then compared
 * in descending order. Rows take their time from whichever source they wrap.
 */
package com.meldevo.beam;

import java.util.Comparator;

import oblafen.history.GroupChatEntry;
import oblafen.history.HistoryEntry;

/**
 * Orders history items newest first.
 */
class HistoryTimeComparator implements Comparator<Object>
{
    final ChatHistoryFragment fragment;


    HistoryTimeComparator(ChatHistoryFragment chatHistFr)
    {
        fragment = chatHistFr;
    }


    @Override
    public int compare(Object lhs, Object rhs)
    {
        long lhsTime;
        long rhsTime;

        // A row's source is checked in a fixed order: the MMS contact's last timestamp first, then
        // the group chat entry, then the plain history entry.
        if (lhs instanceof ChatHistoryItem)
        {
            ChatHistoryItem lhsItem = (ChatHistoryItem) lhs;
            if (lhsItem.fromMms)
                lhsTime = lhsItem.mmsContact.getLastTimestamp();
            else if (lhsItem.fromGroupChat)
                lhsTime = Long.valueOf(lhsItem.groupChatEntry.timestamp);
            else
                lhsTime = lhsItem.historyEntry.timestamp;
        }
        else if (lhs instanceof GroupChatEntry)
        {
            lhsTime = Long.valueOf(((GroupChatEntry) lhs).timestamp);
        }
        else
            lhsTime = ((HistoryEntry) lhs).timestamp;

        // The right-hand side goes through the same reduction. An object of any other type fails
        // the HistoryEntry cast with a ClassCastException.
        if (rhs instanceof ChatHistoryItem)
        {
            ChatHistoryItem rhsItem = (ChatHistoryItem) rhs;
            if (rhsItem.fromMms)
                rhsTime = rhsItem.mmsContact.getLastTimestamp();
            else if (rhsItem.fromGroupChat)
                rhsTime = Long.valueOf(rhsItem.groupChatEntry.timestamp);
            else
                rhsTime = rhsItem.historyEntry.timestamp;
        }
        else if (rhs instanceof GroupChatEntry)
        {
            rhsTime = Long.valueOf(((GroupChatEntry) rhs).timestamp);
        }
        else
            rhsTime = ((HistoryEntry) rhs).timestamp;

        // Example: lhs 200 and rhs 100 gives -1, so lhs sorts first; lhs 100 and rhs 200 gives 1;
        // equal times give 0.
        return lhsTime == rhsTime ? 0 : (lhsTime < rhsTime ? 1 : (lhsTime > rhsTime ? -1 : 0));
    }
}
