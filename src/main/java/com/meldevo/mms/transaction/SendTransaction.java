package com.meldevo.mms.transaction;

import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.provider.Telephony;
import android.telephony.SmsManager;

import com.meldevo.utils.Log;

/**
 * Hands a stored outbox MMS to the platform for sending and files it in the sent box.
 */
public class SendTransaction extends Transaction {

    public SendTransaction(Context context, Uri messageUri, int subscriptionId) {
        super(context, messageUri, subscriptionId);
    }

    @Override
    public boolean process(long threadId) {
        if (messageUri == null) {
            return false;
        }
        SmsManager manager = subscriptionId >= 0
                ? SmsManager.getSmsManagerForSubscriptionId(subscriptionId) : SmsManager.getDefault();
        manager.sendMultimediaMessage(context, messageUri, null, null, null);
        ContentValues values = new ContentValues();
        values.put("msg_box", Telephony.Mms.MESSAGE_BOX_SENT);
        values.put("thread_id", threadId);
        context.getContentResolver().update(messageUri, values, null, null);
        Log.log("SendTransaction: sent ", messageUri, " thread ", threadId);
        return true;
    }
}
