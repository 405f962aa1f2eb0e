package com.oblafen.service.flootingwindow;

import com.meldevo.utils.Log;

/**
 * Closes the dialer overlay window when its controller asks for it. The close goes through a
 * finish request, so it also works while the window is still being built.
 */
class DialerNativeOverlayCallbacks implements OverlayCallback
{
    final DialerNativeOverlayWindow window;

    DialerNativeOverlayCallbacks(DialerNativeOverlayWindow window)
    {
        this.window = window;
    }

    @Override
    public void close()
    {
        Log.log("DialerNativeOverlayCallbacks: close");
        DialerNativeOverlayWindow.finish(window);
    }
}
