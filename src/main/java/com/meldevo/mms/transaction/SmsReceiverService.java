package com.meldevo.mms.transaction;

import android.app.IntentService;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.provider.Telephony;
import android.telephony.SmsMessage;

import com.meldevo.utils.Log;

/**
 * Files an SMS delivered to the default SMS app in the phone's inbox, its parts joined in one
 * message of the sender's thread. The notification comes from the service's SMS_RECEIVED path.
 */
public class SmsReceiverService extends IntentService {

    public SmsReceiverService() {
        super("SmsReceiverService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent == null) {
            return;
        }
        SmsMessage[] parts = Telephony.Sms.Intents.getMessagesFromIntent(intent);
        if (parts == null || parts.length == 0) {
            return;
        }
        StringBuilder body = new StringBuilder();
        for (SmsMessage part : parts) {
            body.append(part.getMessageBody());
        }
        String address = parts[0].getOriginatingAddress();
        ContentValues values = new ContentValues();
        values.put(Telephony.Sms.THREAD_ID, Telephony.Threads.getOrCreateThreadId(this, address));
        values.put(Telephony.Sms.ADDRESS, address);
        values.put(Telephony.Sms.BODY, body.toString());
        values.put(Telephony.Sms.DATE, System.currentTimeMillis());
        values.put(Telephony.Sms.READ, 0);
        values.put(Telephony.Sms.TYPE, Telephony.Sms.MESSAGE_TYPE_INBOX);
        Uri row = getContentResolver().insert(Telephony.Sms.Inbox.CONTENT_URI, values);
        Log.log("SmsReceiverService: filed ", row, " from ", address);
    }
}
