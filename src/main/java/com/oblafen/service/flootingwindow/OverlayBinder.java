package com.oblafen.service.flootingwindow;

import android.os.Binder;

/**
 * Binder of the dialer overlay service; hands the bound caller the overlay window itself.
 */
public class OverlayBinder extends Binder
{
    final DialerNativeOverlayWindow window;

    public OverlayBinder(DialerNativeOverlayWindow window)
    {
        this.window = window;
    }

    public DialerNativeOverlayWindow getWindow()
    {
        return window;
    }
}
