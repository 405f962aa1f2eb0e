package com.oblafen.service.flootingwindow;

import android.os.Binder;

/**
 * Binder that holds the floating video call window it was created with and adds no methods.
 */
public class WindowBinder extends Binder
{
    final SmartVideoWindow window;

    public WindowBinder(SmartVideoWindow window)
    {
        this.window = window;
    }
}
