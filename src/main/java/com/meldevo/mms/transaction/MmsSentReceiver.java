package com.meldevo.mms.transaction;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.Telephony;

import com.meldevo.utils.Log;

import java.io.File;

/**
 * The platform's sent notice of an MMS that SendTransaction handed it: a message sent is moved
 * from the outbox to the sent box; one that failed stays in the outbox.
 */
public class MmsSentReceiver extends BroadcastReceiver {
    static final String ACTION_SENT = "com.meldevo.mms.transaction.MMS_SENT";
    static final String EXTRA_MESSAGE = "message";
    static final String EXTRA_THREAD_ID = "threadId";
    static final String EXTRA_FILE = "file";

    @Override
    public void onReceive(Context context, Intent intent) {
        Uri message = Uri.parse(intent.getStringExtra(EXTRA_MESSAGE));
        Log.log("MmsSentReceiver: sent: result=", getResultCode(), ", message=", message);
        if (getResultCode() == Activity.RESULT_OK) {
            ContentValues values = new ContentValues();
            values.put("msg_box", Telephony.Mms.MESSAGE_BOX_SENT);
            values.put("thread_id", intent.getLongExtra(EXTRA_THREAD_ID, 0));
            context.getContentResolver().update(message, values, null, null);
        }
        new File(intent.getStringExtra(EXTRA_FILE)).delete();
    }
}
