package com.meldevo.mms.transaction;

import android.app.PendingIntent;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.content.FileProvider;
import android.telephony.SmsManager;

import com.meldevo.utils.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Hands a stored outbox MMS to the platform for sending: the platform reads the encoded message
 * (the m-send-req PDU) from a file through the app's file provider, and its sent notice goes to
 * MmsSentReceiver, which files the message in the sent box.
 */
public class SendTransaction extends Transaction {
    private final byte[] pdu;

    public SendTransaction(Context context, Uri messageUri, byte[] pdu, int subscriptionId) {
        super(context, messageUri, subscriptionId);
        this.pdu = pdu;
    }

    @Override
    public boolean process(long threadId) {
        if (messageUri == null || pdu == null) {
            return false;
        }
        long id = ContentUris.parseId(messageUri);
        File file = new File(context.getCacheDir(), "mms/send-" + id + ".pdu");
        file.getParentFile().mkdirs();
        try {
            FileOutputStream out = new FileOutputStream(file);
            try {
                out.write(pdu);
            } finally {
                out.close();
            }
        } catch (IOException e) {
            Log.log("SendTransaction: cannot write ", file, ": ", e);
            return false;
        }
        Intent sent = new Intent(MmsSentReceiver.ACTION_SENT).setClass(context, MmsSentReceiver.class)
                .putExtra(MmsSentReceiver.EXTRA_MESSAGE, messageUri.toString())
                .putExtra(MmsSentReceiver.EXTRA_THREAD_ID, threadId)
                .putExtra(MmsSentReceiver.EXTRA_FILE, file.getPath());
        PendingIntent sentIntent = PendingIntent.getBroadcast(context, (int) id, sent, PendingIntent.FLAG_UPDATE_CURRENT);
        SmsManager manager = subscriptionId >= 0
                ? SmsManager.getSmsManagerForSubscriptionId(subscriptionId) : SmsManager.getDefault();
        manager.sendMultimediaMessage(context, FileProvider.getUriForFile(context, TransactionService.FILES, file), null, null, sentIntent);
        Log.log("SendTransaction: sending ", messageUri, " thread ", threadId);
        return true;
    }
}
