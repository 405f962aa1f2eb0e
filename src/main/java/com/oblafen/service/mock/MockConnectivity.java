package com.oblafen.service.mock;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;

import com.oblafen.service.controller.OblafenController;
import com.meldevo.oblafen.OblafenClientImpl;
import com.meldevo.utils.Log;

/**
 * With mock connectivity on in the config, the network the client sees is the one set by the
 * "com.oblafen.service.mock.CONNECTIVITY" broadcast: its "technology" (WiFi, LTE, 3G, ...) and
 * "roaming" extras are stored in the MockConnectivity preferences the client reads, and the
 * client is told that the connection changed.
 */
public class MockConnectivity extends BroadcastReceiver {

    public static final String ACTION = "com.oblafen.service.mock.CONNECTIVITY";

    public void register(Context context) {
        context.registerReceiver(this, new IntentFilter(ACTION));
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (!ACTION.equals(intent.getAction())) {
            return;
        }
        SharedPreferences.Editor editor = context.getSharedPreferences("MockConnectivity", Context.MODE_PRIVATE).edit();
        if (intent.hasExtra("technology")) {
            editor.putString("Technology", intent.getStringExtra("technology"));
        }
        if (intent.hasExtra("roaming")) {
            editor.putBoolean("Roaming", intent.getBooleanExtra("roaming", false));
        }
        editor.commit();
        Log.logDebug("MockConnectivity: onReceive: technology=", intent.getStringExtra("technology"),
                ", roaming=", intent.getBooleanExtra("roaming", false));
        OblafenClientImpl client = OblafenController.getClientImpl();
        if (client != null) {
            client.notifyConnectionChanged(-1);
        }
    }
}
