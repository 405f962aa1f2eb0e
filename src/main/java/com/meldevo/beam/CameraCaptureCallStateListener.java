/*
 * Listens for phone state changes on the capture screen; on the idle state it posts a finish task
 * to the activity's handler, so finish runs on that handler's thread rather than inside the
 * telephony callback. Other states are only logged.
 */
package com.meldevo.beam;

import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import com.meldevo.utils.Log;

/**
 * Finishes the capture screen when the phone returns to the idle state.
 */
class CameraCaptureCallStateListener extends PhoneStateListener {
    final CameraCaptureActivity activity;

    CameraCaptureCallStateListener(CameraCaptureActivity activity) {
        this.activity = activity;

    }

    @Override
    public void onCallStateChanged(int state, String incomingNumber) {
        Log.log("CameraCaptureActivity: onCallStateChanged: state=",state);
        switch (state) {
            case TelephonyManager.CALL_STATE_IDLE:
                activity.handler.post(new CameraCaptureFinishTask(this));
                break;

        }
    }
}
