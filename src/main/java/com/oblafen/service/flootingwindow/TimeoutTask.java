package com.oblafen.service.flootingwindow;

import java.util.TimerTask;

/**
 * Fires when the discovery time of the call is over; the refresh it posts then moves the overlay
 * out of the discovering state.
 */
class TimeoutTask extends TimerTask
{
    final DialerNativeOverlayController controller;

    TimeoutTask(DialerNativeOverlayController controller)
    {
        this.controller = controller;
    }

    @Override
    public void run()
    {
        // Runs on the timer thread; the views are refreshed on the thread of the overlay.
        try
        {
            controller.rootView.post(new DelayedRefreshRunnable(controller));
        }
        catch (Throwable t)
        {
            t.printStackTrace();
        }
    }
}
