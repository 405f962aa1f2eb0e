package com.oblafen.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;

import com.meldevo.utils.Log;

/**
 * Follows the battery level. Below LOW_LEVEL percent, and not charging, the battery counts as too
 * low for the service: the running service is told so once, and told again when the level is
 * sufficient.
 */
public class BatteryMonitor extends BroadcastReceiver {

    /** Percent at and below which the battery is too low. */
    static final int LOW_LEVEL = 5;

    private volatile boolean tooLow;

    public void register(Context context) {
        Intent sticky = context.registerReceiver(this, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        if (sticky != null) {
            tooLow = isTooLow(sticky);
        }
    }

    public void unregister(Context context) {
        try {
            context.unregisterReceiver(this);
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    public boolean isBatteryTooLow() {
        return tooLow;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (!Intent.ACTION_BATTERY_CHANGED.equals(intent.getAction())) {
            return;
        }
        boolean low = isTooLow(intent);
        if (low == tooLow) {
            return;
        }
        tooLow = low;
        Log.log("BatteryMonitor: onReceive: tooLow=", low);
        OblafenApiController controller = OblafenApiController.getInstance();
        if (controller != null) {
            if (low) {
                controller.notifyBatteryTooLow();
            }
            else {
                controller.onBatteryLevelSufficient();
            }
        }
    }

    static boolean isTooLow(Intent intent) {
        int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
        int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, 100);
        int plugged = intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, 0);
        if (level < 0 || scale <= 0 || plugged != 0) {
            return false;
        }
        return level * 100 / scale <= LOW_LEVEL;
    }
}
