package com.meldevo.core;

import android.app.PendingIntent;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.provider.Telephony;
import android.provider.Telephony.Sms;
import android.telephony.SmsManager;
import android.text.TextUtils;

import com.meldevo.beam.receiver.SmsStatusReceiver;
import com.meldevo.oblafen.settings.PreferencesController;
import com.meldevo.portal.controllers.UIController;
import com.meldevo.utils.Log;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import oblafen.OblafenClient;
import oblafen.history.HistoryEntry;

public class SmsHelper {

    /**
     * Shared across all sends, so each PendingIntent gets its own request code; a send with
     * delivery reports uses two codes.
     */
    private static int requestCodeCounter = 0;

    /**
     * Collapses a provider status into three values. A message of failed type gives 2 whatever its
     * status. STATUS_NONE (-1) gives 0. Statuses below STATUS_FAILED (64) give 0 from
     * STATUS_PENDING (32) upward and 1 below it, so STATUS_COMPLETE (0) gives 1. Anything else,
     * such as 64 itself, keeps the initial 2. A null sms only skips the type check.
     */
    public static final int getStatusCode(SmsMessage2 sms, int originalSmsStatus) {

        int statusCode = 2;

        if ((sms != null) && (sms.type == Sms.MESSAGE_TYPE_FAILED)) {
            statusCode = 2;
        } else if (originalSmsStatus == Sms.STATUS_NONE) {
            statusCode = 0;
        } else if (originalSmsStatus < Sms.STATUS_FAILED) {
            statusCode = (originalSmsStatus >= Sms.STATUS_PENDING) ? 0 : 1;
        }

        return statusCode;
    }

    /**
     * Returns the message as stored in the provider, or a copy built locally when the inserted row
     * can't be read back. The row is written before the radio send, so its id exists in time to
     * label the status broadcasts.
     */
    public static SmsMessage2 sendSms(OblafenClient oblafenClient, Context context,
                                      String phoneNumber, String body,
                                      String threadId) {

        ContentResolver contentResolver = context.getContentResolver();

        // Without a thread id, one is taken or created for the number through SmsAddressCache, so
        // the insert below names a thread.
        if (TextUtils.isEmpty(threadId)) {
            threadId = SmsAddressCache.getInstance().getOrCreateThreadId(context, phoneNumber);
        }

        ThreadAddresses conversation = SmsAddressCache.getInstance().
                getThreadAddress(oblafenClient, contentResolver, threadId);

        String phoneNumberInThread = null;
        // Only a single-address thread supplies a stored number; for group threads
        // phoneNumberInThread stays null and the caller's number is used as given.
        if (conversation != null) {
            if (!conversation.hasMultipleAddresses()) {
                Log.logDebug("SmsHelper: sendSMS: conversation.isMultiRecipient=false, phoneNumber=",
                        phoneNumber, ", threadId=", threadId);
                phoneNumberInThread = conversation.getFirstAddress();
            }
        }

        Log.logDebug("SmsHelper: sendSMS: phoneNumber=", phoneNumber, ", threadId=", threadId, ", phoneNumberInThread=", phoneNumberInThread);

        // if the phone number in the thread is same as the phone number we want to send
        // we use the phone number as it saved in the thread.
        if (phoneNumberInThread != null && UIController.isSamePhoneNumber(phoneNumber, phoneNumberInThread)) {
            phoneNumber = phoneNumberInThread;
        }

        Uri uri = Uri.parse("content://sms/");
        ContentValues values = new ContentValues();
        values.put(Sms.ADDRESS, phoneNumber);

        boolean isSmsDeliveryPreferenceEnabled = PreferencesController.
                isSendSmsDeliveryReportEnabled(context);
        // The stored status follows the delivery report preference: STATUS_PENDING when reports
        // are wanted, STATUS_NONE otherwise; getStatusCode later maps both to 0.
        if (isSmsDeliveryPreferenceEnabled) {
            values.put(Sms.STATUS, Sms.STATUS_PENDING);
        } else {
            values.put(Sms.STATUS, Sms.STATUS_NONE);
        }

        values.put(Sms.READ, 0); // mark this message as unread
        values.put(Sms.TYPE, Sms.MESSAGE_TYPE_SENT);
        values.put(Sms.THREAD_ID, threadId);
        values.put(Sms.BODY, body);
        values.put(Sms.SEEN, 1);

        Uri smsUri = contentResolver.insert(uri, values);
        Log.logDebug("SmsHelper: sendSMS: SMS inserted at: ", smsUri);

        SmsMessage2 sms = null;
        // Reading the row back returns the provider's own values, such as its date, rather than
        // only what was inserted.
        Cursor cursor = contentResolver.query(smsUri, null, null, null, null);
        if (cursor != null) {
            try {
                if (cursor.moveToFirst()) {
                    sms = readSmsFromCursor(cursor);
                }
            } finally {
                cursor.close();
            }
        }

        long messageId;
        if (sms == null) {
            // take the row id from the last segment of the inserted uri
            List<String> pathSegments = smsUri.getPathSegments();
            int lastPos = pathSegments.size() - 1;
            messageId = Long.parseLong(pathSegments.get(lastPos));
        } else {
            messageId = Long.parseLong(sms.rowId);
        }

        // The local copy mirrors the inserted values and uses the current time as its date, since
        // no stored date was read.
        if (sms == null) {
            // build a dummy sms from the inserted values
            Log.logDebug("SmsHelper: sendSMS: use dummy sms");
            sms = new SmsMessage2();

            sms.rowId = String.valueOf(messageId);
            sms.address = phoneNumber;
            sms.date = String.valueOf(System.currentTimeMillis());
            sms.body = body;
            if (isSmsDeliveryPreferenceEnabled) {
                sms.status = Sms.STATUS_PENDING;
            } else {
                sms.status = Sms.STATUS_NONE;
            }
            sms.isSent = true;
            sms.type = Sms.MESSAGE_TYPE_SENT;
        }

        Log.logDebug(
                "SmsHelper: sendSMS: messageId: ", messageId,
                ", isSmsDeliveryPreferenceEnabled=", isSmsDeliveryPreferenceEnabled
        );

        PendingIntent deliveredIntent = null;
        PendingIntent sentIntent = null;

        // Status broadcasts are requested only when reports are enabled and the row id is
        // positive, because the receiver intents are keyed by that id; otherwise both intents stay
        // null and SmsManager sends without callbacks.
        if (isSmsDeliveryPreferenceEnabled && (messageId > 0)) {
            // 2147483637 is ten below Integer.MAX_VALUE, so the two increments of this send can't
            // overflow; after the reset, codes restart at 0.
            if (requestCodeCounter >= 2147483637) {
                // wrap around before the request code counter can overflow
                requestCodeCounter = 0;
            }
            Intent sentReceiverIntent = SmsStatusReceiver.createSentIntent(messageId);
            // Distinct request codes keep each PendingIntent separate, because intents that differ
            // only in extras would otherwise match an existing PendingIntent and reuse it.
            sentIntent = PendingIntent.getBroadcast(context, requestCodeCounter++, sentReceiverIntent, 0);

            Intent deliveredReceiverIntent = SmsStatusReceiver.createDeliveredIntent(messageId);
            deliveredIntent = PendingIntent.getBroadcast(context, requestCodeCounter++, deliveredReceiverIntent, 0);
        }
        SmsManager smsManager = SmsManager.getDefault();

        Log.logDebug("SmsHelper: sendSMS: sending message");
        smsManager.sendTextMessage(phoneNumber, null, body, sentIntent, deliveredIntent);
        return sms;
    }

    /**
     * Delete SMS from the DB
     *
     * @param contentResolver resolver used for the delete
     * @param rowId           id of the SMS row in the database
     * @return number of deleted rows
     */
    public static int deleteSms(ContentResolver contentResolver, long rowId) {
        // Deletes by primary key, so the count is 0 when the row is already gone and 1 when it
        // existed.
        String where = "_id=" + String.valueOf(rowId);
        Uri uri = Uri.parse("content://sms/");
        int deletedRowCount = contentResolver.delete(uri, where, null);

        Log.logDebug("SmsHelper: deleteSms: rowId=", rowId, ", deletedRowCount=", deletedRowCount);
        return deletedRowCount;
    }

    public static void setAllThreadMessageAsRead(ContentResolver contentResolver, String threadId) {
        // marks the unread inbox messages of the thread as read
        ContentValues values = new ContentValues();
        values.put(Sms.READ, "1");
        // The thread id is concatenated into the selection, so it must be a numeric id string; the
        // inbox URI limits the update to received messages.
        String where = "read=0 and thread_id=" + threadId;
        int updatedRows = contentResolver.
                update(Uri.parse("content://sms/inbox/"), values, where, null);
        Log.logDebug("SmsHelper: setAllThreadMessageAsRead: threadId=", threadId, ", updatedRows=", updatedRows);
    }

    /**
     * Returns the thread's messages oldest first, as SmsMessage2 objects in a raw ArrayList; a
     * null cursor or an empty thread gives an empty list rather than null.
     */
    public static ArrayList getSmsList(ContentResolver contentResolver, String threadId) {
        Log.log("SmsHelper: getSmsList: threadID = ", threadId);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            Log.log("SmsHelper: getSmsList: DEBUG: Uri outbox=", Telephony.Sms.Outbox.CONTENT_URI.toString());
        }

        Uri uri = Uri.parse("content://sms/");

        String where = "thread_id = " + threadId;
        Cursor cursor = contentResolver.query(uri,
                null,
                where,
                null,
                "date ASC");

        ArrayList smsList = new ArrayList();
        if (cursor != null) {
            try {
                // The count check guards the do-while, which reads the current row before moving,
                // so an empty cursor is never read.
                cursor.moveToFirst();
                int conversationCount = cursor.getCount();
                if (conversationCount > 0) {
                    do {
                        SmsMessage2 sms = readSmsFromCursor(cursor);
                        smsList.add(sms);
                    } while (cursor.moveToNext());
                }
            } finally {
                cursor.close();
            }
        }

        Log.log("SmsHelper: getSmsList: smsList = ", smsList.size());

        return smsList;
    }

    /**
     * Picks the row with the highest _id in the thread by putting LIMIT 1 into the sort order, and
     * returns null when the thread has no rows or the query returns no cursor.
     */
    public static SmsMessage2 getMostRecentSms(ContentResolver contentResolver, String phoneNumber, String threadId) {
        Log.log("SmsHelper", " getMostRecentSms: number=" + phoneNumber, ", threadID=" + threadId);
        String where = "thread_id = " + threadId;
        String sortOrder = "_id DESC LIMIT 1";
        Cursor cursor = contentResolver.query(Uri.parse("content://sms/"), null,
                where, null, sortOrder);

        SmsMessage2 sms = null;
        if (cursor != null) {
            try {
                cursor.moveToFirst();
                int count = cursor.getCount();
                if (count > 0) {
                    sms = readSmsFromCursor(cursor);
                }
            } finally {
                cursor.close();
            }
        }
        return sms;
    }


    /**
     * Column indexes are looked up by name on each call, so the cursor must include these columns,
     * as the null projections used here do.
     */
    private static SmsMessage2 readSmsFromCursor(Cursor cursor) {

        int indexCursorRowId = cursor.getColumnIndex(Sms._ID);
        int indexCursorPhoneNumber = cursor.getColumnIndex(Sms.ADDRESS);
        int indexCursorMessageType = cursor.getColumnIndex(Sms.TYPE);
        int indexCursorMessage = cursor.getColumnIndex(Sms.BODY);
        int indexCursorDate = cursor.getColumnIndex(Sms.DATE);
        int indexCursorProtocol = cursor.getColumnIndex(Sms.PROTOCOL);
        int indexCursorRead = cursor.getColumnIndex(Sms.READ);
        int indexCursorStatus = cursor.getColumnIndex(Sms.STATUS);
        int indexCursorThreadID = cursor.getColumnIndex(Sms.THREAD_ID);

        SmsMessage2 sms = new SmsMessage2();
        sms.rowId = cursor.getString(indexCursorRowId);
        sms.address = cursor.getString(indexCursorPhoneNumber);
        sms.date = cursor.getString(indexCursorDate);
        sms.body = cursor.getString(indexCursorMessage);
        sms.status = cursor.getInt(indexCursorStatus);
        // isSent is set for every row read, whatever its type; isOutgoing is the flag derived from
        // the type below.
        sms.isSent = true;
        sms.type = cursor.getInt(indexCursorMessageType);

        String threadId = cursor.getString(indexCursorThreadID);

        Log.log("SmsHelper: getSmsObjectFromCursor: type =", indexCursorMessageType, " sms.m_type = ", sms.type,
                ", status=", sms.status,
                ", threadId=", threadId,
                ", sms.m_rowId=", sms.rowId,
                ", m_date", sms.date,
                ", sms.m_message=", sms.body);

        // everything that is neither received nor of an unspecified type counts as outgoing
        if ((sms.type != Sms.MESSAGE_TYPE_INBOX) &&
                (sms.type != Sms.MESSAGE_TYPE_ALL)) {
            sms.isOutgoing = true;
        } else {
            sms.isOutgoing = false;
        }

        // The read column is compared as the string "1"; any other value, including 0, marks the
        // message unread.
        if (cursor.getString(indexCursorRead).equals("1")) {
            sms.isRead = true;
        } else {
            sms.isRead = false;
        }

        return sms;
    }


    /**
     * Returns the address of the oldest message in the thread, or null when the thread has none.
     */
    public static String getSmsRecipientFromThreadId(ContentResolver contentResolver, String threadID) {

        String phoneNumber = null;
        Log.log("SmsHelper", " getSmsReceipientFromConversationsID conversationID = " + threadID);

        String where = "thread_id = " + threadID;
        Cursor cursor = contentResolver.query(Uri.parse("content://sms/"), null,
                where, null, "date ASC");

        if (cursor != null) {
            try {
                cursor.moveToFirst();
                int conversationCount = cursor.getCount();
                if (conversationCount > 0) {
                    phoneNumber = cursor.getString(cursor.getColumnIndex(Sms.ADDRESS));
                }
            } finally {
                cursor.close();
            }
        }
        return phoneNumber;
    }

    /**
     * Parses rowId and date as longs, so both must hold numeric strings. The display name comes
     * from the given oblafen.Uri, extraFlags carries the 0, 1 or 2 from getStatusCode, and the
     * whole message is kept as payload.
     */
    public static HistoryEntry toHistoryEntry(SmsMessage2 message, oblafen.Uri uri) {
        HistoryEntry historyEntry = new HistoryEntry();
        historyEntry.rowId = Long.parseLong(message.rowId);
        historyEntry.type = HistoryEntry.TYPE_CALL;
        historyEntry.remoteUri = uri.getUri();
        historyEntry.remoteDisplayName = uri.displayName;
        historyEntry.content = message.body;
        historyEntry.isOutgoing = message.isOutgoing;
        historyEntry.isRead = message.isRead;
        historyEntry.timestamp = Long.parseLong(message.date);
        historyEntry.errorCode = 10;
        historyEntry.extraFlags = SmsHelper.getStatusCode(message, message.status);

        historyEntry.payload = message;

        return historyEntry;

    }

    /**
     * Returns the thread id of the oldest message stored with exactly this address, or null when
     * none matches; there is no number normalisation, so a differently formatted number finds
     * nothing.
     */
    public static String getThreadId(Context context, String phoneNumber) {

        String threadId = null;
        Log.log("SmsHelper: getThreadID: phoneNumber = ", phoneNumber);
        // the number is bound as an argument instead of being concatenated into the selection
        String where = "address = ?";
        String[] whereArgs = new String[]{phoneNumber};
        // A null can't be bound as a selection argument, so the query runs with no arguments.
        if (phoneNumber == null) {
            // a null address never matches
            where = "address = null";
            whereArgs = null;
        }

        Uri uri = Uri.parse("content://sms/");
        String[] projection = new String[]{Sms.THREAD_ID};
        Cursor cursor = context.getContentResolver().query(
                uri, projection, where, whereArgs, "date ASC");

        if (cursor != null) {
            try {
                cursor.moveToFirst();
                int conversationCount = cursor.getCount();
                if (conversationCount > 0) {
                    threadId = cursor.getString(cursor.getColumnIndex(Sms.THREAD_ID));
                }
            } finally {
                cursor.close();
            }
        }
        Log.log("SmsHelper: getThreadID: threadId = ", threadId);
        return threadId;
    }

    //returns -1 in case of a failure
    public static long getOrCreateThreadId(Context context, String phoneNumber) {
        long threadId = -1;
        try {
            String sThreadId = getThreadId(context, phoneNumber);
            Log.log("SmsHelper: getOrCreateThreadId: threadId = ", sThreadId, ", phoneNumber=", phoneNumber);
            if (TextUtils.isEmpty(sThreadId)) {
                Class<?> telephonyClass = Class.forName("android.provider.Telephony");
                final Class<?>[] declaredClasses = telephonyClass.getDeclaredClasses();
                for (final Class<?> cls : declaredClasses) {
                    if (cls.getName().equals("android.provider.Telephony$Threads")) {
                        final Method method = cls.getMethod("getOrCreateThreadId",
                                new Class[]{Context.class, String.class});
                        threadId = (Long) method.invoke(cls, context, phoneNumber);
                        break;
                    }
                }
            } else {
                threadId = Long.parseLong(sThreadId);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return threadId;
    }

    /**
     * Sets the status, and the sent time only when dateSent is positive, on the row with this id;
     * returns the provider's count of updated rows, which is 0 when nothing matched.
     */
    public static int updateSmsStatus(ContentResolver contentResolver, long smsId, int newStatus, long dateSent) {
        ContentValues values = new ContentValues();
        values.put(Sms.STATUS, newStatus);

        if (dateSent > 0) {
            values.put(Sms.DATE_SENT, dateSent);
        }
        String selection = "_id=" + String.valueOf(smsId);
        int updatedRows = contentResolver.
                update(Uri.parse("content://sms/inbox/"), values, selection, null);
        return updatedRows;
    }

    /**
     * Replaces the body of the row named by sms.rowId and returns the updated row count.
     */
    public static int updateSmsBody(ContentResolver contentResolver, SmsMessage2 sms, String newMessage) {
        ContentValues values = new ContentValues();
        values.put(Sms.BODY, newMessage);

        String selection = "_id=" + sms.rowId;
        int updatedRows = contentResolver.
                update(Uri.parse("content://sms/inbox/"), values, selection, null);
        return updatedRows;
    }

}
