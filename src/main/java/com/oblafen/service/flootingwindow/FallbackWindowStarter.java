/*
 * Runs after the 500 ms delay and hides the incoming window, via the static hideWindow and the
 * application context, unless some updater has set initialized.
 */
package com.oblafen.service.flootingwindow;

class FallbackWindowStarter implements java.lang.Runnable
{
    final EnrichedCallInfoRefresher refresher;

    FallbackWindowStarter(EnrichedCallInfoRefresher refresher)
    {
        this.refresher = refresher;
    }

    public void run()
    {
        if (!this.refresher.window.initialized)
            FloatingIncomingEnrichedWindow.hideWindow(this.refresher.window.getApplicationContext());
    }
}
