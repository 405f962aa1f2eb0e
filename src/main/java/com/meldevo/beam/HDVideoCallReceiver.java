/*
 * Forwards the incoming video call broadcast registered by the handler to acceptCall, without
 * reading the intent's contents.
 */
package com.meldevo.beam;

import static com.meldevo.utils.Log.log;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class HDVideoCallReceiver extends BroadcastReceiver {

    final HDVideoCallHandler handler;

    HDVideoCallReceiver(final HDVideoCallHandler handler) {
        this.handler = handler;
    }

    @Override
    public void onReceive(final Context ctx, final Intent intent) {
        log("HDVideoCallHandler: BroadcastReceiver: "); //NON-NLS
        handler.acceptCall();
    }
}
