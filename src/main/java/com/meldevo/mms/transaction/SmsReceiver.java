package com.meldevo.mms.transaction;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.meldevo.utils.Log;

/**
 * Takes the SMS the platform delivers to the default SMS app alone (SMS_DELIVER) and hands it to
 * SmsReceiverService, which files it in the phone's message store.
 */
public class SmsReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.logDebug("SmsReceiver: onReceive: action=", intent.getAction());
        context.startService(new Intent(intent).setClass(context, SmsReceiverService.class));
    }
}
