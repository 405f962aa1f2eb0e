/*
 * Binder whose only state is the FloatingIncallEnrichedWindow passed to its constructor.
 */
package com.oblafen.service.flootingwindow;

import android.os.Binder;

public class IncallWindowBinder extends Binder
{
    final FloatingIncallEnrichedWindow window;

    public IncallWindowBinder(FloatingIncallEnrichedWindow window)
    {
        this.window = window;
    }
}
