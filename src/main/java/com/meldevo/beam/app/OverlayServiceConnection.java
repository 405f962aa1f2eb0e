/*
 * Keeps the overlay window returned by the bound service's binder so callers can ask whether it is
 * showing. Before connection and after disconnection the window is null and the answer is false.
 */
package com.meldevo.beam.app;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.oblafen.service.flootingwindow.DialerNativeOverlayWindow;
import com.oblafen.service.flootingwindow.OverlayBinder;

class OverlayServiceConnection implements ServiceConnection {
    private DialerNativeOverlayWindow overlayWindow;

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        OverlayBinder binder = (OverlayBinder)service;
        overlayWindow = binder.getWindow();
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        overlayWindow = null;
    }

    public boolean isOverlayShowing() {
        return overlayWindow != null ? overlayWindow.isShowing(3) : false;
    }
}
