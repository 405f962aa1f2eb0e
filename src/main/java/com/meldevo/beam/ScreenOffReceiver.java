/*
 * Broadcast receiver that finishes the overlay activity when the screen turns off; any other
 * action is only logged.
 */
package com.meldevo.beam;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.meldevo.utils.Log;

class ScreenOffReceiver extends BroadcastReceiver {

    final DialerNativeOverlayActivity activity;

    ScreenOffReceiver(DialerNativeOverlayActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            String action = intent.getAction();
            Log.logDebug("DialerNativeOverlayActivity: onReceive: action=", action);
            // Comparing from the constant side handles a null action without throwing, and any
            // error while finishing is printed and ignored.
            if (Intent.ACTION_SCREEN_OFF.equals(action)) {
                activity.finish();
          }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
