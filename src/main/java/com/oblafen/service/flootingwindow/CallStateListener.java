package com.oblafen.service.flootingwindow;

import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import com.meldevo.utils.Log;

/**
 * Closes the dialer overlay when the call is over.
 */
class CallStateListener extends PhoneStateListener
{
    final DialerNativeOverlayController controller;

    CallStateListener(DialerNativeOverlayController paramController)
    {
        this.controller = paramController;
    }

    @Override
    public void onCallStateChanged(int state, String incomingNumber)
    {
        if (state == TelephonyManager.CALL_STATE_IDLE)
        {
            Log.logDebug("DialerNativeOverlayController: call over, close");
            controller.callback.close();
        }
    }
}
