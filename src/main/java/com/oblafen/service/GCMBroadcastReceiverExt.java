/*
 * Points the GCM broadcast receiver at a fixed intent service class name, which it uses for each
 * received message.
 */
package com.oblafen.service;

import android.content.Context;

import com.google.android.gcm.GCMBroadcastReceiver;

public class GCMBroadcastReceiverExt extends GCMBroadcastReceiver {

    @Override
    protected String getGCMIntentServiceClassName(Context context) {
        return "com.meldevo.beam.GCMIntentService";
    }
}
