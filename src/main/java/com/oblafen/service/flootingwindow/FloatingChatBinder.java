package com.oblafen.service.flootingwindow;

import android.os.Binder;

/**
 * Binder that holds the floating chat window it was created with and adds no methods.
 */
public class FloatingChatBinder extends Binder
{
    final FloatingChatWindow window;

    public FloatingChatBinder(FloatingChatWindow window)
    {
        this.window = window;
    }
}
