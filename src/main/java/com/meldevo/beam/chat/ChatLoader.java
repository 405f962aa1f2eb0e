/*
 * Loads the message history of one conversation and sends SMS into it. The constructor resolves
 * the SMS thread id when needed and registers a content observer, which onStop removes again.
 * setRemoteUri must be called before loadHistory or sendSms, because both read the remoteUri field
 * and the constructor does not set it. loadHistory always takes chat entries from HistoryHandler,
 * though none in mode 2. In the one-to-one modes 1 and 2 it also adds SMS and MMS messages
 * converted to HistoryEntry and sorts the union by timestamp.
 */
package com.meldevo.beam.chat;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.provider.Telephony;
import android.text.TextUtils;

import com.meldevo.beam.TimeFormatter;
import com.meldevo.core.MmsHelper;
import com.meldevo.core.SmsAddressCache;
import com.meldevo.core.SmsHelper;
import com.meldevo.core.SmsMessage2;
import com.meldevo.mms.config.MmsCapabilities;
import com.meldevo.portal.controllers.OblafenController;
import com.meldevo.portal.controllers.UIController;
import com.meldevo.service.mms.Content;
import com.meldevo.service.mms.Message;
import com.meldevo.service.mms.MessagingManager;
import com.meldevo.utils.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;

import oblafen.OblafenClient;
import oblafen.Uri;
import oblafen.history.HistoryEntry;
import oblafen.history.HistoryHandler;

public class ChatLoader {

    /**
     * Non-null only while registered; unregisterMmsObserver clears it, so a repeated
     * unregistration does nothing.
     */
    private MmsObserver mmsObserver;

    private final Context context;
    /**
     * Modes 1 and 2 count as one-to-one. Modes 0 and 2 also change which chat entries
     * loadRcsHistory returns, and mode 2 alone enables loadJoynHistory.
     */
    private final int chatMode;
    private final ChatLoaderListener listener;

    /**
     * When true, loadRcsHistory passes limit -1 instead of 100.
     */
    private boolean loadAll;
    /**
     * SMS thread id, resolved from remoteUri when missing. While it is null, SMS loading and
     * native MMS loading are skipped.
     */
    private String threadId;
    private SmsMessage2 sentSmsMessage;
    /**
     * Set by loadSmsHistory to the draft found in the thread, or cleared to null when an outgoing
     * message follows that draft.
     */
    private SmsMessage2 draftSmsMessage;
    private Uri remoteUri;
    /**
     * Passed to getChatHistoryForUser as its timestamp bound; it is 0 until setMaxTimestamp is
     * called.
     */
    private long maxTimestamp;

    /**
     * Only the one-to-one modes look up a thread id here, and only when none was passed in. The
     * remoteUri argument is used for that lookup but is not stored in the field, so setRemoteUri
     * still has to be called.
     */
    public ChatLoader(Context context, int chatMode, ChatLoaderListener listener, final Uri remoteUri, String threadId) {
        Log.debug("ChatLoader", " :  ChatLoader: remoteUri=", (remoteUri == null ? null : remoteUri.getUri()), ", threadID=", threadId, ", chatMode=", chatMode);

        this.context = context;
        this.chatMode = chatMode;
        this.listener = listener;
        if (isOneToOne() && remoteUri != null && TextUtils.isEmpty(threadId)) {
            OblafenClient oblafen = OblafenController.getOblafenClient();
            String uri = remoteUri.getUri();
            this.threadId = SmsAddressCache.getInstance().getThreadIdFromUri(oblafen, context.getContentResolver(), uri);
        } else {
            this.threadId = threadId;
        }

        // Any previous observer of this instance is removed before the new one is registered.
        registerMmsObserver(context);
    }

    public boolean isOneToOne() {
        return chatMode == 1 || chatMode == 2;
    }

    /**
     * Balances the registration made in the constructor; without this call the observer stays
     * registered with the ContentResolver.
     */
    public void onStop() {
        Log.debug("ChatLoader", ": onStop");
        unregisterObservers(context);
    }

    public void setRemoteUri(Uri uri) {
        Log.debug("ChatLoader", ": setRemoteUri : remoteUri.getUsername() = ", uri.getUsername());
        remoteUri = uri;
    }

    public void setMaxTimestamp(long maxTimestamp) {
        this.maxTimestamp = maxTimestamp;
    }

    public SmsMessage2 getDraftSms() {
        return draftSmsMessage;
    }

    /**
     * Chat entries load first. In the one-to-one modes the thread id is resolved if it is still
     * empty, then SMS and MMS entries are loaded and merged with the chat entries into one list
     * sorted by time. Other modes return the chat entries alone, in the order loadRcsHistory gives
     * them.
     */
    public ArrayList loadHistory() {
        long t0 = System.currentTimeMillis();

        ArrayList rcsHistory = null;
        ArrayList smsHistory;
        ArrayList mmsHistory;

        try {
            rcsHistory = loadRcsHistory();

            if (isOneToOne()) {

                ContentResolver cr;
                // Retries the lookup, using the remoteUri field, when the constructor had no
                // thread id or found none.
                if (TextUtils.isEmpty(threadId)) {
                    OblafenClient oblafenClient = OblafenController.getOblafenClient();
                    cr = context.getContentResolver();
                    threadId = SmsAddressCache.getInstance().getThreadIdFromUri(oblafenClient, cr, remoteUri.getUri());
                }
                smsHistory = loadSmsHistory();
                Log.debug("ChatLoader: loadHistory1To1: smsHistory = ", (smsHistory == null ?0 : smsHistory.size()));
                // The thread is marked read only after its SMS list has been read, so the loaded
                // entries still carry their earlier read flags.
                SmsHelper.setAllThreadMessageAsRead(context.getContentResolver(), threadId);

                mmsHistory = loadMmsHistory();
                Log.debug("ChatLoader: loadHistory1To1: mmsHistory = ", (mmsHistory == null ?0 : mmsHistory.size()));

                ArrayList mergedHistory = mergeHistory(rcsHistory, smsHistory, mmsHistory);
                Log.debug("ChatLoader: loadHistory1To1: mergedList = ", (mergedHistory == null ? 0 : mergedHistory.size()));
                return mergedHistory;
            } else {
                Log.debug("ChatLoader: loadHistory1To1: rcsHistory = ", (rcsHistory == null ? 0 : rcsHistory.size()));
            }
        } finally {
            Log.info("ChatLoader: loadHistory1To1: PERF: ", System.currentTimeMillis() - t0);
        }
        return rcsHistory;
    }

    /**
     * Concatenates the chat, SMS and MMS lists, skipping any that are null, and sorts the result
     * by ascending timestamp. Collections.sort is stable, so entries with equal timestamps keep
     * the chat, SMS, MMS order; for example, a chat entry and an SMS entry both at 5000 stay in
     * that order.
     */
    private ArrayList mergeHistory(ArrayList rcsHistory, ArrayList smsHistory, ArrayList mmsHistory) {
        Log.debug("ChatLoader"," mergedHistory ");
        ArrayList mergedHistory = new ArrayList();

        if (rcsHistory != null) {
            mergedHistory.addAll(rcsHistory);
        }
        if (smsHistory != null) {
            mergedHistory.addAll(smsHistory);
        }
        if (mmsHistory != null) {
            mergedHistory.addAll(mmsHistory);
        }
        if (mergedHistory != null) {
            Collections.sort(mergedHistory, new HistoryTimestampComparator(this));
        }

        return mergedHistory;
    }

    /**
     * Mode 2 gets no chat entries at all. Otherwise it fetches up to 100 entries for remoteUri, or
     * all of them when loadAll is set, bounded by maxTimestamp. It then drops stickers via
     * TimeFormatter and reverses the order HistoryHandler returned.
     */
    public ArrayList loadRcsHistory() {
        if (chatMode == 2) {
            return new ArrayList(0);
        }
        int limit = loadAll ? -1 : 100;

        String myselfUri = OblafenController.getInstance().getLocalUserUri();

        ArrayList fullList;
        fullList = HistoryHandler.getChatHistoryForUser(
                context.getContentResolver(),
                remoteUri.getUri(),
                myselfUri,
                maxTimestamp,
                limit
        );
        Log.debug("ChatLoader", " loadRCSHistory: fullList = " + fullList.size());
        Log.debug("ChatLoader", " loadRCSHistory: remoteUri = " + remoteUri.getUri());
        Log.debug("ChatLoader", " loadRCSHistory: myselfUri = " + myselfUri);
        Log.debug("ChatLoader", " loadRCSHistory: maxTimestamp = " + maxTimestamp);
        Log.debug("ChatLoader", " loadRCSHistory: limit = " + limit);

        // chat mode 0: drop file transfer entries with error code 10
        if (chatMode == 0) {
            // The backward loop ensures that remove(i) does not skip the element that would slide
            // into position i.
            for (int i = fullList.size() - 1; i > -1; i--) {
                HistoryEntry entry = (HistoryEntry) fullList.get(i);
                if (entry.type == HistoryEntry.TYPE_FILE_TRANSFER && entry.errorCode == 10) {
                    fullList.remove(i);
                }
            }
        }

        ArrayList filteredList1To1 = TimeFormatter.filterOutStickers(fullList);
        // The reversal sets the final order in the non-one-to-one modes; in the one-to-one modes,
        // mergeHistory re-sorts the list anyway.
        Collections.reverse(filteredList1To1);
        return filteredList1To1;
    }

    /**
     * Returns null when no thread id is known, which mergeHistory ignores. Otherwise it converts
     * each SMS of the thread into a HistoryEntry, keeping drafts out of the list.
     */
    private ArrayList loadSmsHistory() {
        ArrayList historyEntry = new ArrayList();
        Log.debug("ChatLoader: loadSmsHistory: threadID = ", threadId);

        ArrayList smsList = null;

        if (threadId != null) {
            ContentResolver cr = context.getContentResolver();
            smsList = SmsHelper.getSmsList(cr, threadId);
            int size = (smsList == null) ? 0 : smsList.size();
            if (size <= 0) {
                // nothing found: rebuild the thread cache and retry
                OblafenClient oblafenClient = OblafenController.getOblafenClient();
                SmsAddressCache.getInstance().reset(oblafenClient, context.getContentResolver());
                // Only one retry is made, with the same threadId; if the second query is also
                // empty, an empty list results.
                smsList = SmsHelper.getSmsList(cr, threadId);
            }
            Log.debug("ChatLoader: loadSmsHistory: smsList = ", (smsList == null ? 0 : smsList.size()));
            Iterator i = smsList.iterator();
            while (i.hasNext()) {
                SmsMessage2 smsMessage2 = (SmsMessage2) i.next();

                // An outgoing type-3 message is held as the draft instead of being listed. In the
                // order draft then sent, the sent message clears the draft; in the order sent then
                // draft, the draft stays set.
                if (smsMessage2.isOutgoing && smsMessage2.type == 3) {
                    this.draftSmsMessage = smsMessage2;
                } else {
                    // an outgoing message clears any earlier draft
                    if (smsMessage2.isOutgoing) {
                        this.draftSmsMessage = null;
                    }
                    HistoryEntry smsToHistroyEntry = SmsHelper.toHistoryEntry(smsMessage2, remoteUri);
                    historyEntry.add(smsToHistroyEntry);
                }
            }
            Log.debug("ChatLoader: loadSmsHistory: historyEntry = ", historyEntry == null ? 0 : historyEntry.size());
        } else {
            historyEntry = null;
        }

        return historyEntry;
    }

    /**
     * Each native MMS of the thread has its parts loaded and is kept only when it has presentable
     * content or extra flags 8, and only when toHistoryEntry gave it non-null content. Entries
     * from loadJoynHistory are appended afterwards, including when threadId is null.
     */
    private ArrayList loadMmsHistory() {
        Log.debug("ChatLoader", " loadMmsHistory");
        ArrayList historyEntry = new ArrayList();
        Log.debug("ChatLoader", " loadMmsHistory: threadID=", threadId);


        if (threadId != null) {
            ArrayList mmsList = null;
            mmsList = MmsHelper.getMmsList(context, threadId);
            Iterator i = mmsList.iterator();
            while (i.hasNext()) {
                Message message = (Message) i.next();
                message.loadParts();
                if (message.hasPresentableContent() || message.getExtraFlags() == 8) {
                    HistoryEntry mmsHistoryEntry = toHistoryEntry(message, remoteUri);
                    if (mmsHistoryEntry.content != null) {
                        historyEntry.add(mmsHistoryEntry);
                    } else {
                        Log.debug("ChatLoader", " loadMmsHistory: ignore MMS, content==null");
                    }
                } else {
                    Log.debug("ChatLoader", " loadMmsHistory: ignore MMS, no presentable content");
                }
            }
        }

        ArrayList mmsHistoryFromJoyn = loadJoynHistory();
        Log.debug("ChatLoader", " loadMmsHistory: MMS sent from joyn: ",
                (mmsHistoryFromJoyn == null) ? "0" : mmsHistoryFromJoyn.size(),
                ", chatMode=", chatMode);
        historyEntry.addAll(mmsHistoryFromJoyn);
        return historyEntry;
    }

    /**
     * Only mode 2 yields entries here: file-transfer history for remoteUri that has errorCode 10.
     * Other modes get an empty list.
     */
    private ArrayList loadJoynHistory(){
        ArrayList mmsHistoryFromJoyn;
        if (chatMode == 2) {
            mmsHistoryFromJoyn = HistoryHandler.getHistoryByType(context.getContentResolver(),
                    remoteUri.getUri(),
                    HistoryEntry.TYPE_FILE_TRANSFER,
                    null
            );
            // Walking backwards means each remove(i) leaves the unvisited lower indices unchanged.
            for (int i = mmsHistoryFromJoyn.size()-1; i > -1; i--) {
                if (((HistoryEntry) mmsHistoryFromJoyn.get(i)).errorCode != 10) {
                    mmsHistoryFromJoyn.remove(i);
                }
            }
        } else {
            mmsHistoryFromJoyn = new ArrayList(0);
        }
        return mmsHistoryFromJoyn;
    }

    /**
     * Builds a file-transfer HistoryEntry from a native MMS. For media, it picks the first present
     * of image, video, audio and vCard, and stores that URI in content along with a short mime
     * type. Message text goes to resumeToken rather than content, and it is discarded for a vCard.
     * With no media, content is set only when isDownloaded returns false and auto-download is off;
     * otherwise it stays null and loadMmsHistory drops the entry.
     */
    public HistoryEntry toHistoryEntry(Message message, Uri remoteUri) {
        Log.debug("MMS loadUsingMessageFromNative");
        HistoryEntry historyEntry = new HistoryEntry();
        Content content = message.getMediaContent();
        Content textContent = message.getTextContent();

        if (content != null) {
            if (content.getImageUri() != null) {
                historyEntry.content = content.getImageUri().toString();
                historyEntry.mimeType = "image";
            } else if (content.getVideoUri() != null) {
                historyEntry.content = content.getVideoUri().toString();
                historyEntry.mimeType = "video";
            } else if (content.getAudioUri() != null) {
                historyEntry.content = content.getAudioUri().toString();
                historyEntry.mimeType = "audio";
            } else if (content.getVCardUri() != null){
                Log.debug("MMS loadUsingMessageFromNative: VCard");
                historyEntry.content = content.getVCardUri().toString();
                historyEntry.mimeType = "text/x-vcard";
                textContent = null;
            }
        }
        else {
            // not yet downloaded: point the entry at the MMS row
            if (!isDownloaded(message.getMessageType()) && !MmsCapabilities.getInstance().isAutoDownloadEnabled())
            {
                // Points content at the message's own row; for example, id 42 gives
                // Telephony.Mms.CONTENT_URI with /42 appended.
                historyEntry.content = ContentUris.withAppendedId(
                        Telephony.Mms.CONTENT_URI,
                        message.getId()
                ).toString();
            }
        }

        Log.debug("MMS loadUsingMessageFromNative: textContent = ", textContent, ", historyEntry.content = ", historyEntry.content);
        if (textContent != null && (content == null || content.getVCardUri() == null)) {
            historyEntry.resumeToken = textContent.getText();
        }
        // TYPE_FILE_TRANSFER with errorCode 10 is the same combination that loadJoynHistory keeps
        // from the chat-side history.
        historyEntry.type = HistoryEntry.TYPE_FILE_TRANSFER;
        historyEntry.remoteUri = remoteUri.getUri();
        historyEntry.remoteDisplayName = remoteUri.displayName;
        historyEntry.isOutgoing = message.isOutgoing();
        historyEntry.isRead = message.isRead();
        // Milliseconds: mergeHistory sorts on this value directly against RCS and SMS timestamps,
        // so all sources must share one scale.
        historyEntry.timestamp = message.getDate().getTime();
        historyEntry.errorCode = 10;
        historyEntry.payload = message;
        historyEntry.extraFlags = message.getExtraFlags();
        return historyEntry;
    }

    /**
     * Compares hex strings and returns false when the hexadecimal form of the argument ends with
     * that of 130, which is "82". So 130 and 386 (hex 182) give false, while 128 (hex 80) gives
     * true.
     */
    public static boolean isDownloaded(final int seenByCount) {
        boolean n = Integer.toHexString(seenByCount).endsWith(Integer.toHexString(130)) == false;
        Log.debug("ChatLoader", " isDownloaded:" + n);
        return n;
    }

    /**
     * The no-argument Handler binds to the Looper of the calling thread. Any exception from that
     * or from registration is printed and swallowed, and the loader then continues without a
     * registered observer.
     */
    private void registerMmsObserver(Context context) {
        Log.debug("ChatLoader", "registerMmsObserver : content://mms");
        try {
            unregisterMmsObserver(context);
            mmsObserver = new MmsObserver(this, new Handler(), listener);
            android.net.Uri mmsAndSmsUri = android.net.Uri.parse("content://mms-sms/conversations?simple=true");
            // Passing notifyForDescendants as true also reports changes to URIs below the
            // conversations URI.
            context.getContentResolver().registerContentObserver(mmsAndSmsUri, true, mmsObserver);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private void unregisterObservers(Context context) {
        Log.debug("ChatLoader", " unregisterObservers");
        unregisterMmsObserver(context);
    }

    private void unregisterMmsObserver(Context context) {
        Log.debug("ChatLoader", " unregisterMmsObserver");
        try {
            if (mmsObserver != null) {
                context.getContentResolver().unregisterContentObserver(mmsObserver);
                mmsObserver = null;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Returns false when the sent message was converted and passed to the listener's
     * onNewHistoryEntry. Returns true when no message object came back or when that step threw. A
     * missing thread id first triggers an address cache reset and a fresh lookup from remoteUri.
     * remoteUri must already be set, because its username is read unconditionally.
     */
    public boolean sendSms(Context context, String messageString) {
        Log.info("ChatLoader: sendSms: smsMsg=", messageString, ", before");

        if (threadId == null) {
            OblafenClient oblafenClient = OblafenController.getOblafenClient();
            SmsAddressCache.getInstance().reset(oblafenClient, context.getContentResolver());
            if (remoteUri != null) {
                String uri = remoteUri.getUri();
                threadId = SmsAddressCache.getInstance().getThreadIdFromUri(oblafenClient, context.getContentResolver(), uri);
            }
        }
        String phoneNumber = UIController.formatNumberForSms(context, this.remoteUri.getUsername());

        Log.info("ChatLoader: sendSms: phoneNumber=", phoneNumber, ", threadID=", threadId);
        // From KitKat on, the SMS goes out through MessagingManager and a SmsMessage2 describing
        // it is built locally, with rowId "0", the thread id stored in protocol, and the current
        // time in milliseconds as date. Older releases use the message returned by
        // SmsHelper.sendSms, which is checked for null below.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            ArrayList<String> numbers = new ArrayList<String>(1);
            numbers.add(phoneNumber);
            MessagingManager.peekInstance().sendSms(numbers, null, messageString);
            sentSmsMessage = new SmsMessage2();
            sentSmsMessage.rowId = "0";
            sentSmsMessage.isOutgoing = true;
            sentSmsMessage.body = messageString;
            sentSmsMessage.protocol = threadId;
            sentSmsMessage.isSent = true;
            sentSmsMessage.isRead = true;
            sentSmsMessage.date = String.valueOf(System.currentTimeMillis());
            sentSmsMessage.status = -1;
        } else {
            sentSmsMessage = SmsHelper.sendSms(OblafenController.getOblafenClient(), context.getApplicationContext(), phoneNumber, messageString, threadId);
        }
        Log.info("ChatLoader: sendSms: after: lastSentSms=", sentSmsMessage);

        if (sentSmsMessage != null) {
            try {
                HistoryEntry mmssmsEntry = SmsHelper.toHistoryEntry(sentSmsMessage, remoteUri);
                OblafenController.getInstance().getListener().onNewHistoryEntry(mmssmsEntry);
                return false;
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        return true;

    }

}
