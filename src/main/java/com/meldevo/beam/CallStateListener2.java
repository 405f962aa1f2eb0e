/*
 * Phone state listener that closes the overlay once the call state is anything other than 1, which
 * is TelephonyManager.CALL_STATE_RINGING.
 */
package com.meldevo.beam;

import android.telephony.PhoneStateListener;

class CallStateListener2 extends PhoneStateListener
{
    CallStateListener2(IncomingCallOverlayActivity activity) {
        this.activity = activity;
    }

    public void onCallStateChanged(int state, String incomingNumber) {
       if (state != 1) {
           activity.finish();
       }
    }

    final IncomingCallOverlayActivity activity;
}
