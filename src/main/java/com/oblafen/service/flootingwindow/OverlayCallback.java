package com.oblafen.service.flootingwindow;

/**
 * What the dialer overlay controller asks of the window that hosts it.
 */
public interface OverlayCallback
{
    /** The overlay has nothing more to show: its window is to be closed. */
    void close();
}
