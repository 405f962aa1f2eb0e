/*
 * Dialog cancel handler that rejects the incoming call, but only while the activity's ringing flag
 * is still set.
 */
package com.meldevo.beam;

import android.content.DialogInterface;

class CallCancelListener implements DialogInterface.OnCancelListener
{
    CallCancelListener(IncomingCallWhileOnCSActivity activity) {
        this.activity = activity;
    }

    public void onCancel(DialogInterface dialog) {
        if (this.activity.ringing) {
            this.activity.rejectCall();
        }
    }

    final IncomingCallWhileOnCSActivity activity;
}
