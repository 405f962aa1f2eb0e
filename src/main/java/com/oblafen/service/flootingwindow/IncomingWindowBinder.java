/*
 * Binder whose only state is the FloatingIncomingEnrichedWindow passed to its constructor.
 */
package com.oblafen.service.flootingwindow;

import android.os.Binder;

public class IncomingWindowBinder extends Binder
{
    final FloatingIncomingEnrichedWindow window;

    public IncomingWindowBinder(FloatingIncomingEnrichedWindow window)
    {
        this.window = window;
    }
}
