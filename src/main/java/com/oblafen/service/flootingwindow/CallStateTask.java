/*
 * Applies a call-state change to a VideoCallActivity. State 0 refreshes the layout; state 2 hides
 * the active view, notifies the held session and leaves video mode; any other state does nothing.
 */
package com.oblafen.service.flootingwindow;

import android.view.View;

class CallStateTask extends com.meldevo.utils.SafeRunnable
{
    final int state;
    final VideoCallActivity videoCall;

    CallStateTask(VideoCallActivity videoCall, int state)
    {
        this.videoCall = videoCall;
        this.state = state;
    }

    public void doRun()
    {
        if (this.state == 0)
        {
            this.videoCall.updateLayout(false, true);
            return;
        }

        if (this.state == 2)
        {
            this.videoCall.activeCallView.setVisibility(View.GONE);
            this.videoCall.notifyHeldSession(false, false);
            this.videoCall.setVideoMode(false, false);
            return;
        }
    }
}
