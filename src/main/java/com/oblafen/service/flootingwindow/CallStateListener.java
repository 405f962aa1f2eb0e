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

    CallStateListener(DialerNativeOverlayController controller)
    {
        this.controller = controller;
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
