/*
 * Click handler that rejects the incoming call on the given activity each time its view is tapped.
 */
package com.meldevo.beam;

import android.view.View;

class CallActionClickListener implements View.OnClickListener
{
    CallActionClickListener(IncomingCallWhileOnCSActivity activity) {
        this.activity = activity;
    }

    public void onClick(View v) {
        activity.rejectCall();
    }

    final IncomingCallWhileOnCSActivity activity;
}
