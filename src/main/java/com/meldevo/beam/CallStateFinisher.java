/*
 * Phone state listener that finishes the overlay activity once the call state returns to idle;
 * ringing and off-hook changes are ignored.
 */
package com.meldevo.beam;

import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import com.meldevo.utils.Log;

class CallStateFinisher extends PhoneStateListener {

    final DialerNativeOverlayActivity activity;
    CallStateFinisher(DialerNativeOverlayActivity activity) {
        this.activity = activity;
    }


    @Override
    public void onCallStateChanged(int state, String incomingNumber) {
        if(state == TelephonyManager.CALL_STATE_IDLE) {
            Log.logDebug("DialerNativeOverlayActivity: call over, finish");
            activity.finish();
            // Passing 0 for both animations removes the exit transition; it is called right after
            // finish so that it applies to this close.
            activity.overridePendingTransition(0, 0);
        }
    }
}
