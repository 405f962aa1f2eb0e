package com.oblafen.service.flootingwindow;

import com.meldevo.utils.Log;

/**
 * Plays the call of a simulated overlay: the call lasts until the overlay stops it, and the
 * buttons are refreshed every second meanwhile, as caps may arrive at any time.
 */
class SimulationTask implements Runnable
{
    static final long TICK = 1000L;

    final DialerNativeOverlayController controller;
    private volatile boolean running = true;

    SimulationTask(DialerNativeOverlayController controller)
    {
        this.controller = controller;
    }

    @Override
    public void run()
    {
        Log.logDebug("DialerNativeOverlayController: simulation started");
        while (running)
        {
            try
            {
                Thread.sleep(TICK);
            }
            catch (InterruptedException e)
            {
                break;
            }
            if (running)
            {
                controller.rootView.post(new DelayedRefreshRunnable(controller));
            }
        }
        Log.logDebug("DialerNativeOverlayController: simulation stopped");
    }

    void stop()
    {
        running = false;
    }
}
