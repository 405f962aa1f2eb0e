package com.meldevo.mms.transaction;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.meldevo.service.mms.Message;
import com.meldevo.service.mms.MmsDecoder;
import com.meldevo.utils.Log;

/**
 * Takes the platform's WAP push of an MMS (delivered to the default SMS app only): its notice of
 * a new message (m-notification-ind) names the sender and where the message waits, and the
 * TransactionService downloads it.
 */
public class PushReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // the platform gives the push's PDU in the "data" extra
        MmsDecoder decoder = new MmsDecoder(intent.getByteArrayExtra("data"));
        decoder.parse();
        MmsDecoder.Headers headers = decoder.getHeaders();
        Log.log("PushReceiver: onReceive: type=", headers.getMessageType(), ", from=", headers.getFrom(),
                ", location=", headers.getContentLocation());
        if (headers.getMessageType() == Message.TYPE_NOTIFICATION_IND && headers.getContentLocation() != null) {
            Intent download = new Intent(context, TransactionService.class);
            download.putExtra(TransactionService.EXTRA_CONTENT_LOCATION, headers.getContentLocation());
            download.putExtra(TransactionService.EXTRA_FROM, headers.getFrom());
            download.putExtra(TransactionService.EXTRA_TRANSACTION_ID, headers.getTransactionId());
            context.startService(download);
        }
    }
}
