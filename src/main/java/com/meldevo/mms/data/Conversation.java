package com.meldevo.mms.data;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.Telephony;
import android.telephony.SmsManager;
import android.telephony.SmsMessage;
import android.text.TextUtils;

import com.meldevo.service.mms.MmsCaches;
import com.meldevo.utils.Log;

import java.util.HashSet;
import java.util.Set;

/**
 * One SMS/MMS thread of the telephony provider: its recipients, thread id, message count, last
 * date and snippet. Conversations read from the provider are kept in the conversation cache by
 * thread id.
 */
public class Conversation {
    /** All threads, without their messages. */
    public static final Uri CONTENT_URI = Telephony.Threads.CONTENT_URI.buildUpon()
            .appendQueryParameter("simple", "true").build();

    private static Context appContext;

    private final Context context;
    private ConversationIdResolver recipients;
    private long threadId;
    private int messageCount;
    private long lastTimestamp;
    private String snippet;
    private boolean hasAttachment;
    private MessageComposer composer;

    private Conversation(Context context, long threadId, ConversationIdResolver recipients) {
        this.context = context;
        this.threadId = threadId;
        this.recipients = recipients != null ? recipients : new ConversationIdResolver();
    }

    public static void init(Context context) {
        appContext = context.getApplicationContext();
    }

    /** Drops every cached conversation; they are read again on next use. */
    public static void refreshCache(Context context) {
        init(context);
        MmsCaches.getConversationCache().clear();
    }

    /** The messages of one thread, SMS and MMS together, each with its transport_type. */
    public static Uri threadUri(long threadId) {
        return ContentUris.withAppendedId(Telephony.Threads.CONTENT_URI, threadId);
    }

    /** The conversation of a thread; with allowQuery it is read from the provider if not cached. */
    public static Conversation getForThread(Context context, long threadId, boolean allowQuery) {
        Conversation conv = (Conversation) MmsCaches.getConversationCache().get(threadId);
        if (conv != null || !allowQuery) {
            return conv != null ? conv : new Conversation(context, threadId, null);
        }
        conv = new Conversation(context, threadId, null);
        conv.load();
        MmsCaches.getConversationCache().put(threadId, conv);
        return conv;
    }

    /** The conversation with exactly these recipients; its thread is made on first send. */
    public static Conversation getForRecipients(Context context, ConversationIdResolver recipients, boolean allowQuery) {
        Conversation conv = new Conversation(context, 0, recipients);
        if (allowQuery && recipients.size() > 0) {
            conv.findThread();
        }
        return conv;
    }

    private void load() {
        Cursor c = null;
        try {
            c = context.getContentResolver().query(CONTENT_URI,
                    new String[]{"_id", "date", "message_count", "recipient_ids", "snippet", "has_attachment"},
                    "_id = ?", new String[]{String.valueOf(threadId)}, null);
            if (c != null && c.moveToFirst()) {
                lastTimestamp = c.getLong(1);
                messageCount = c.getInt(2);
                recipients = ConversationIdResolver.fromAddresses(addressesOf(c.getString(3)), true);
                snippet = c.getString(4);
                hasAttachment = c.getInt(5) == 1;
            }
        } catch (RuntimeException e) {
            Log.logStackTrace(e, "Conversation: load: thread ", String.valueOf(threadId));
        } finally {
            if (c != null) {
                c.close();
            }
        }
    }

    /** Resolves space-separated canonical address ids into addresses. */
    private Set<String> addressesOf(String recipientIds) {
        Set<String> addresses = new HashSet<String>();
        if (TextUtils.isEmpty(recipientIds)) {
            return addresses;
        }
        for (String id : recipientIds.trim().split(" ")) {
            Cursor c = context.getContentResolver().query(
                    Uri.parse("content://mms-sms/canonical-address/" + id), null, null, null, null);
            if (c == null) {
                continue;
            }
            try {
                if (c.moveToFirst()) {
                    addresses.add(c.getString(c.getColumnIndex("address")));
                }
            } finally {
                c.close();
            }
        }
        return addresses;
    }

    private void findThread() {
        try {
            threadId = Telephony.Threads.getOrCreateThreadId(context, addressSet());
        } catch (RuntimeException e) {
            Log.logStackTrace(e, "Conversation: no thread for ", String.valueOf(recipients));
            threadId = 0;
        }
    }

    private Set<String> addressSet() {
        Set<String> set = new HashSet<String>();
        for (Recipient r : recipients) {
            set.add(r.getAddress());
        }
        return set;
    }

    /** Makes sure the conversation has a thread in the provider. */
    public synchronized long ensureThread() {
        if (threadId <= 0) {
            findThread();
        }
        return threadId;
    }

    void setComposer(MessageComposer composer) {
        this.composer = composer;
    }

    /**
     * Sends the composed text, if any, as an SMS to each recipient and files it in the sent box;
     * then counts the message in the conversation.
     */
    public void send() {
        ensureThread();
        long now = System.currentTimeMillis();
        if (composer != null && !TextUtils.isEmpty(composer.getText())) {
            String text = composer.getText();
            String[] addresses = composer.getAddresses() != null ? composer.getAddresses() : recipients.getAddresses();
            SmsManager smsManager = SmsManager.getDefault();
            for (String address : addresses) {
                if (SmsMessage.calculateLength(text, false)[0] > 1) {
                    smsManager.sendMultipartTextMessage(address, null, smsManager.divideMessage(text), null, null);
                } else {
                    smsManager.sendTextMessage(address, null, text, null, null);
                }
                ContentValues values = new ContentValues();
                values.put("address", address);
                values.put("body", text);
                values.put("date", now);
                values.put("read", 1);
                values.put("type", 2);
                if (threadId > 0) {
                    values.put("thread_id", threadId);
                }
                context.getContentResolver().insert(Telephony.Sms.Sent.CONTENT_URI, values);
            }
            snippet = text;
            composer = null;
        }
        messageCount++;
        lastTimestamp = now;
        MmsCaches.getSnippetCache().setInvalid(threadId);
    }

    /** Marks every unread message of the thread as read. */
    public void markAsRead() {
        if (threadId <= 0) {
            return;
        }
        ContentValues values = new ContentValues();
        values.put("read", 1);
        values.put("seen", 1);
        context.getContentResolver().update(threadUri(threadId), values, "read = 0", null);
        MmsCaches.getUnreadCountCache().setInvalid(threadId);
    }

    public ConversationIdResolver getRecipients() {
        return recipients;
    }

    public long getThreadId() {
        return threadId;
    }

    public boolean isGroupChat() {
        return recipients.size() > 1;
    }

    public int getMessageCount() {
        return messageCount;
    }

    public long getLastTimestamp() {
        return lastTimestamp;
    }

    public String getSnippet() {
        return snippet;
    }

    public void setSnippet(String snippet) {
        this.snippet = snippet;
    }

    public boolean hasMms() {
        return hasAttachment;
    }

    @Override
    public String toString() {
        return "Conversation[thread=" + threadId + ", recipients=" + recipients + ", count=" + messageCount + "]";
    }
}
