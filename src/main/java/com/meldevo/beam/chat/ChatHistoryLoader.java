/*
 * Builds the inbox conversation list by combining chat preview entries from HistoryHandler with
 * SMS/MMS conversation entries. loadConfig must run first, because it caches the local user URI
 * and the RCS flag that the list builders read. getChatMode turns the inbox setting into a mode
 * number. getAllHistory then dispatches on that number, either to a direct HistoryHandler query or
 * to one of three builder methods. The two merging builders match entries across sources by
 * remoteUri and keep the side with the later timestamp for each conversation; when a chat entry is
 * chosen, it takes over the SMS entry's rowId.
 */
package com.meldevo.beam.chat;

import android.content.ContentResolver;
import android.content.Context;
import android.os.Build;

import com.meldevo.beam.ChatActivity;
import com.meldevo.beam.TimeFormatter;
import com.meldevo.beam.app.BeamApp;
import com.meldevo.core.MmsSmsHelper;
import com.meldevo.portal.controllers.ContactHelper;
import com.meldevo.portal.controllers.OblafenController;
import com.meldevo.service.mms.MessagingManager;
import com.meldevo.utils.Log;

import java.util.ArrayList;
import java.util.List;

import oblafen.Uri;
import oblafen.history.HistoryEntry;
import oblafen.history.HistoryHandler;

public class ChatHistoryLoader {

    @Deprecated
    public static boolean useLegacyHistory = false;

    /**
     * Set only once a non-null local user URI has been read. Until then, every loadConfig call
     * re-reads both config flags and the URI.
     */
    private boolean myselfLoaded;
    /**
     * Local user URI passed to each HistoryHandler query in this class; it stays null until
     * loadConfig succeeds.
     */
    private String myself;
    /**
     * When false, getSmsWithRcsHistory skips the chat preview query and returns SMS entries only.
     */
    private boolean rcsEnabled;
    private boolean mmsEnabled;

    public void loadConfig() {
        if (!myselfLoaded) {
            mmsEnabled = BeamApp.getConfig().mmsEnabled;
            rcsEnabled = BeamApp.getConfig().rcsEnabled;
            myself = OblafenController.getInstance().getLocalUserUri();
            if (myself != null) {
                myselfLoaded = true;
            }
        }
    }

    /**
     * Maps the inbox mode to a chat mode for getAllHistory: inbox mode 1 gives 2, inbox mode 2
     * gives 4, and any other value, including 0 or a negative one, gives 1.
     */
    public static int getChatMode() {
        int inboxMode = TimeFormatter.getInboxMode();
        if (inboxMode == 1) {
            return 2;
        } else if (inboxMode == 2) {
            return 4;
        }
        return 1;
    }

    /**
     * Returns the preview list for the given mode; any mode other than 1, 2, 3 or 4 throws
     * IllegalArgumentException. The finally block logs the elapsed time whether the load returns
     * or throws.
     */
    public List getAllHistory(Context context, int chatMode) {
        Log.info("ChatHistoryLoader: getAllHistory: mode=", chatMode);
        long t0 = System.currentTimeMillis();
        try {
            ContentResolver contentResolver = context.getContentResolver();
            // Every mode except 1 reads SMS/MMS data, so the conversation cache is refreshed
            // first. An unknown mode still triggers the refresh before it throws.
            if (chatMode != 1) {
                MessagingManager.refreshConversationCache(context);
            }
            if (chatMode == 1) {
                return HistoryHandler.loadPreviewHistoryByFlag(contentResolver, myself, false);
            } else if (chatMode == 3) {
                return getSmsWithRcsHistory(contentResolver);
            } else if (chatMode == 2) {
                return getRcsSmsCombinedHistory(contentResolver);
            } else if (chatMode == 4) {
                return getRcsThenSmsHistory(contentResolver);
            } else {
                throw new IllegalArgumentException("unknown mode: " + chatMode);
            }
        } finally {
            Log.info("ChatHistoryLoader: getAllHistory: [PERF] duration=", (System.currentTimeMillis() - t0));
        }
    }

    /**
     * Walks the SMS conversations in their given order and, for each one, looks for the chat
     * preview entry with the same remoteUri. The later timestamp wins and a tie keeps the SMS
     * entry. For example, an SMS at 1000 with rowId 7 against a chat entry at 1500 yields the chat
     * entry carrying rowId 7. Chat entries with no SMS counterpart are appended afterwards with
     * rowId -1, and every output entry gets errorCode 10.
     */
    private List getSmsWithRcsHistory(ContentResolver contentResolver) {
        List smsList = getSmsHistory(contentResolver);
        // The list is null when RCS is off; findEntryByNumber then returns null for every number
        // and the leftover loop below is skipped.
        List rcsList = (rcsEnabled) ? HistoryHandler.loadHistoryPreviewLite(contentResolver, myself, 2) : null;
        List mergedList = new ArrayList(smsList.size());
        for (HistoryEntry smsEntry : (List<HistoryEntry>) smsList) {
            boolean useSms = true;
            HistoryEntry rcsEntry = findEntryByNumber(rcsList, smsEntry.remoteUri);
            if (rcsEntry != null) {
                // Removing the match keeps it out of the leftover loop. A second SMS entry with
                // the same URI then matches the next chat entry with that URI, if there is one.
                rcsList.remove(rcsEntry);
                if (rcsEntry.timestamp > smsEntry.timestamp) {
                    // The chat entry takes over the SMS entry's rowId in place of its own.
                    rcsEntry.rowId = smsEntry.rowId;
                    useSms = false;
                }
            }
            if (useSms) {
                smsEntry.errorCode = 10;
                mergedList.add(smsEntry);
            } else {
                rcsEntry.errorCode = 10;
                mergedList.add(rcsEntry);
            }
        }
        if (rcsList != null) {
            for (HistoryEntry rcsEntry : (List<HistoryEntry>) rcsList) {
                rcsEntry.errorCode = 10;
                rcsEntry.rowId = -1;
                mergedList.add(rcsEntry);
            }
        }
        return mergedList;
    }

    /**
     * Lists every chat preview entry first, then appends the result of getSmsWithRcsHistory. The
     * two lists are concatenated without matching or sorting, so the output is a chat block
     * followed by an SMS block.
     */
    private List getRcsThenSmsHistory(ContentResolver contentResolver) {
        List rcsList = HistoryHandler.loadPreviewHistoryByFlag(contentResolver, myself, false);
        List smsList = getSmsWithRcsHistory(contentResolver);
        List activeList = new ArrayList(rcsList.size() + smsList.size());
        HistoryEntry rcsEntry;
        for (HistoryEntry rcs : (List<HistoryEntry>) rcsList) {
            rcsEntry = rcs;
            activeList.add(rcsEntry);
        }
        for (HistoryEntry smsEntry : (List<HistoryEntry>) smsList) {
            smsEntry.errorCode = 10;
            activeList.add(smsEntry);
        }
        return activeList;
    }

    /**
     * Linear scan that returns the first entry whose remoteUri equals number; returns null when
     * number or list is null, or when the list is empty.
     */
    private HistoryEntry findEntryByNumber(List list, String number) {
        if (number != null && list != null && list.size() > 0) {
            for (HistoryEntry entry : (List<HistoryEntry>) list) {
                if (number.equals(entry.remoteUri)) {
                    return entry;
                }
            }
        }
        return null;
    }

    /**
     * Loads all SMS/MMS conversations and rewrites the tel: URIs of call-type entries into SIP
     * form; for example, tel:123 becomes formatToSipUri("123"). Any entry whose processing throws,
     * such as a non-HistoryEntry element or a call entry with a null remoteUri, is removed. The
     * same list object is returned.
     */
    private List getSmsHistory(ContentResolver contentResolver) {
        ArrayList mmssmsEntries = MmsSmsHelper.getAllConversations(OblafenController.getOblafenClient(), contentResolver);
        final int l = mmssmsEntries.size();
        Log.info("ChatHistoryLoader: getSmsHistory: size=", l);
        // Iterating from the end lets remove(i) drop an entry without shifting the indices still
        // to be visited.
        for (int i = l - 1; i > -1; i--) {
            try {
                HistoryEntry mmssmsEntry = (HistoryEntry) mmssmsEntries.get(i);
                Log.info("ChatHistoryLoader: getSmsHistory: mmssmsEntry entry: ", mmssmsEntry.remoteUri, ", entry.content=", mmssmsEntry.content);
                if (mmssmsEntry.type == oblafen.history.HistoryEntry.TYPE_CALL) {
                    if (mmssmsEntry.remoteUri.startsWith("tel:")) {
                        mmssmsEntry.remoteUri = ContactHelper.formatToSipUri(mmssmsEntry.remoteUri.substring(4));
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
                mmssmsEntries.remove(i);
            }
        }
        return mmssmsEntries;
    }

    /**
     * Merges chat previews with one-to-one SMS conversations. Each chat entry is matched to the
     * first SMS entry with an equal remoteUri, the later timestamp wins, and the matched SMS entry
     * is removed. Unmatched chat entries keep rowId 0. SMS entries left over are appended after
     * all chat-derived entries, so the result is not sorted by time.
     */
    private List getRcsSmsCombinedHistory(ContentResolver contentResolver) {
        ArrayList mergedList = new ArrayList();

        List chatEntries = HistoryHandler.loadPreviewHistory(contentResolver, myself);
        for (HistoryEntry entry : (List<HistoryEntry>) chatEntries) {
            Log.info("ChatHistoryLoader: compareHistoryEntryTimestamp: chat entry: ",
                    entry.remoteUri, ", entry.content=", entry.content,
                    ", entry.content2=", entry.content2,
                    ", entry.msgType=", entry.type,
                    " chatEntry=", chatEntries);
        }

        Log.info("ChatHistoryLoader: compareHistoryEntryTimestamp:------------");

        ArrayList mmssmsEntries;
        // From KitKat on, one-to-one conversations come from MessagingManager; older releases read
        // all conversations through MmsSmsHelper.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            mmssmsEntries = MessagingManager.peekInstance().get1To1SmsConversations();
        } else {
            mmssmsEntries = MmsSmsHelper.getAllConversations(OblafenController.getOblafenClient(), contentResolver);
        }
        final int l = mmssmsEntries.size();
        for (int i = l - 1; i > -1; i--) {
            try {
                HistoryEntry mmssmsEntry =  (HistoryEntry) mmssmsEntries.get(i);
                Log.info("ChatHistoryLoader: compareHistoryEntryTimestamp: mmssmsEntry entry: ", mmssmsEntry.remoteUri, ", entry.content=", mmssmsEntry.content);
                // Every tel: URI is converted here, not only those of call entries as in
                // getSmsHistory, because the equals check in the merge loop compares these URIs
                // with the chat entries' remoteUri.
                if (mmssmsEntry.remoteUri.startsWith("tel:")) {
                    try {
                        // A null or invalid result, or any exception from conversion or
                        // validation, leaves the entry in the list with remoteUri tel:invalid.
                        // Only failures outside this inner try remove the entry.
                        mmssmsEntry.remoteUri = ContactHelper.formatToSipUri(mmssmsEntry.remoteUri.substring(4));

                        // check is valid number
                        if (mmssmsEntry.remoteUri == null || !ChatActivity.isValidNumber(new Uri(mmssmsEntry.remoteUri))) {
                            mmssmsEntry.remoteUri = "tel:invalid";
                        }

                    } catch (Exception e) {
                        mmssmsEntry.remoteUri = "tel:invalid";
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
                mmssmsEntries.remove(i);
            }
        }

        if (chatEntries != null) {
            for (HistoryEntry chatEntry : (List<HistoryEntry>) chatEntries) {
                // Reset first so that a chat entry with no SMS match reaches the list with rowId
                // 0.
                chatEntry.rowId = 0;
                boolean found = false;
                for (HistoryEntry mmssmsEntry : (List<HistoryEntry>) mmssmsEntries) {
                    Log.info("ChatHistoryLoader: compareHistoryEntryTimestamp: entry.timestamp : ", chatEntry.timestamp, " entry2.timestamp : ", mmssmsEntry.timestamp);
                    Log.info("ChatHistoryLoader: compareHistoryEntryTimestamp: entry.remoteDisplayName : ", chatEntry.remoteDisplayName);
                    if (chatEntry.remoteUri != null && mmssmsEntry.remoteUri != null && chatEntry.remoteUri.equals(mmssmsEntry.remoteUri)) {
                        // Equal timestamps favour the SMS entry.
                        if (chatEntry.timestamp > mmssmsEntry.timestamp) {
                            //uri matched AND has rcs history
                            chatEntry.rowId = mmssmsEntry.rowId;
                            Log.debug("ChatHhistoryLoader: getRcsSmsCombinedHistory: chatMsg=", chatEntry);
                            mergedList.add(chatEntry);
                        } else {
                            mergedList.add(mmssmsEntry);
                        }
                        // The break right after this removal ends the for-each before its iterator
                        // advances again, so no ConcurrentModificationException arises. The
                        // removal also keeps the matched SMS entry out of the trailing append.
                        mmssmsEntries.remove(mmssmsEntry);
                        found = true;
                        break;
                    }
                }
                if (!found) {
                    mergedList.add(chatEntry); //use rcs message
                }
            }
        }
        // Only SMS conversations that matched no chat entry remain at this point.
        for (HistoryEntry mmsSmsLastEntry : (List<HistoryEntry>) mmssmsEntries) {
            mergedList.add(mmsSmsLastEntry); //use sms message
        }

        return mergedList;
    }
}
