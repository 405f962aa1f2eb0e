/*
 * Applies a layout change to a VideoCallActivity, chosen by the state passed in. State 3 refreshes
 * the layout; state 2 hands the active view over to the call controller and leaves video mode; any
 * other state does nothing.
 */
package com.oblafen.service.flootingwindow;

import android.view.View;

import oblafen.callsetup.OrientationListener;

class CallResumeTask extends com.meldevo.utils.SafeRunnable
{
    final int state;
    final VideoCallActivity videoCall;

    CallResumeTask(VideoCallActivity videoCall, int state)
    {
        this.videoCall = videoCall;
        this.state = state;
    }

    public void doRun()
    {
        if (this.state == 3)
        {
            this.videoCall.updateLayout(false, true);
            return;

        }

        if (this.state == 2)
        {
            // Hands the suspended state of the active view over to the controller
            OrientationListener orientationListener = this.videoCall.activeCallView.suspend();
            this.videoCall.activeCallView.setVisibility(View.GONE);
            this.videoCall.callController.resume(orientationListener);
            // The held view is hidden and the held session notified only after the controller has
            // resumed with the suspended listener.
            this.videoCall.heldCallView.setVisibility(View.GONE);
            this.videoCall.notifyHeldSession(false, true);
            this.videoCall.setVideoMode(false, false);
            return;
        }
    }
}
