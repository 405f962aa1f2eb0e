package com.oblafen.service.flootingwindow;

import android.os.Binder;

/**
 * Binder that holds the back-to-call window it was created with and adds no methods.
 */
public class BackToCallBinder extends Binder
{
    final BackToCallWindow window;

    public BackToCallBinder(BackToCallWindow window)
    {
        this.window = window;
    }
}
