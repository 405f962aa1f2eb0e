package com.oblafen.service.flootingwindow;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.meldevo.utils.Log;

/**
 * Closes the dialer overlay when the screen turns off. Other broadcast actions are only logged.
 */
class ScreenOffReceiver extends BroadcastReceiver
{
    final DialerNativeOverlayController controller;

    ScreenOffReceiver(DialerNativeOverlayController controller)
    {
        this.controller = controller;
    }

    @Override
    public void onReceive(Context context, Intent intent)
    {
        String action = intent.getAction();
        Log.logDebug("DialerNativeOverlayController: onReceive: action=", action);
        if (Intent.ACTION_SCREEN_OFF.equals(action))
        {
            controller.callback.close();
        }
    }
}
