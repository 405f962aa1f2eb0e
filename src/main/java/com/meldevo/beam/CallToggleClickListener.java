/*
 * Click handler that branches on the activity's isVideo flag. For video it shows the wait dialog;
 * otherwise it enters the call directly.
 */
package com.meldevo.beam;

import android.view.View;

class CallToggleClickListener implements View.OnClickListener
{
    CallToggleClickListener(IncomingCallWhileOnCSActivity activity) {
        this.activity = activity;
    }

    public void onClick(View v) {
        if (this.activity.isVideo) {
            this.activity.showWaitDialog();
        }
        else {
            this.activity.enterInCall();
        }
    }

    final IncomingCallWhileOnCSActivity activity;
}
